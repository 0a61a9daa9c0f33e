/*
 * Lets the user edit a gradient as a line drawn inside an area of gradientWidth by gradientHeight
 * pixels. The line's endpoints are stored as fractions of that area in gradientPoint1 and
 * gradientPoint2. A middle anchor (xm, ym) sits on the line, and its relative position sets the
 * two gradientInterval weights. setGradientBounds or setDefault must run first to scale the
 * fractions into the pixel line; until then line is null, paint draws nothing and getPaint returns
 * white. A press calls select, which records which handle was hit, and later drag deltas go to
 * move, which edits the line or the anchor according to that choice. After each edit, the line
 * coefficients, the middle anchor and the fractional parameters are recomputed from one another.
 */
package ch.valsatra.allenium.client.organizer.module.studio.dialog.modal.gradientselector;

import ch.valsatra.piccolo.PColor;
import ch.valsatra.util.graphics.GradientPaintExt;
import ch.valsatra.util.graphics.RadialGradientPaintExt;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class GradientLine {
	
	/**
	 * Tells move what a drag will change; it is one of the SELECT_ constants below and is reset to
	 * SELECT_NONE whenever the line is rebuilt.
	 */
	private int select;
	public static final int SELECT_NONE = 0;
	public static final int SELECT_OBJECT = 1;
	public static final int SELECT_P1 = 2;
	public static final int SELECT_P2 = 3;
	public static final int SELECT_PM = 4;
	
	private int type;
	private boolean cyclic;
	private Color gradientColor[];
	private float gradientInterval[];
	private Point2D gradientPoint1, gradientPoint2;
	
	private double gradientWidth;
	private double gradientHeight;
	
	/**
	 * Size in pixels of the middle handle, the width of the outline stroke and the tolerance used
	 * by contains.
	 */
	private double anchorWidth = 5;
	
	private Line2D.Double line;
	
	/**
	 * Middle anchor in the same pixel coordinates as line.
	 */
	private double xm, ym;
	/**
	 * When true, the line is described as y = a*x + b; otherwise as x = c*y + d, with the unused
	 * pair left at zero.
	 */
	private boolean useX;
	private double c, d;
	private double a, b;
	
	public GradientLine(PColor aGradientColor) {
		// Reads all values from a clone of the passed color rather than from the argument itself.
		PColor pc = (PColor)aGradientColor.clone();
		gradientColor = pc.getGradientColor();
		gradientInterval = pc.getGradientInterval();
		gradientPoint1 = pc.getGradientPoint1();
		gradientPoint2 = pc.getGradientPoint2();
		
		// A zero weight would put the middle anchor on an endpoint, so both weights are reset to
		// an even split, which places the anchor halfway (h = 0.5 / 1.0).
		if ((gradientInterval[0] == 0) || (gradientInterval[1] == 0)) {
			gradientInterval[0] = 0.5f;
			gradientInterval[1] = 0.5f;
		}
		
		type = pc.getType();
		cyclic = pc.isCyclic();
	}
	
	/**
	 * Set the gradient to be cyclic or acyclic
	 * @param aFlag
	 */
	public void setGradientCyclic(boolean aFlag) {
		cyclic = aFlag;
	}
	
	/**
	 * set a color interpolation for the gradient
	 * @param aColor1 color at beginning
	 * @param aColor2 color at the middle
	 * @param aColor3 color at the end
	 */
	public void setGradientColors(Color aColor1, Color aColor2, Color aColor3) {
		gradientColor[0] = aColor1;
		gradientColor[1] = aColor2;
		gradientColor[2] = aColor3;
	}
	
	/**
	 * Set to default color
	 */
	public void setDefault(double aWidth, double aHeight) {
		// Rebuilds the colours, interval, points, type and cyclic flag from PColor's default for
		// the current three colours and the given size. The line is then rescaled with the stored
		// area size, so if this runs before setGradientBounds, every coordinate is multiplied by
		// zero.
		PColor pc = new PColor();
		pc.setDefaultBorderColor(gradientColor[0], gradientColor[1], gradientColor[2], aWidth, aHeight);
		gradientColor = pc.getGradientColor();
		gradientInterval = pc.getGradientInterval();
		gradientPoint1 = pc.getGradientPoint1();
		gradientPoint2 = pc.getGradientPoint2();
		
		if ((gradientInterval[0] == 0) || (gradientInterval[1] == 0)) {
			gradientInterval[0] = 0.5f;
			gradientInterval[1] = 0.5f;
		}
		
		type = pc.getType();
		cyclic = pc.isCyclic();
		
		double x1 = gradientWidth * gradientPoint1.getX();
		double x2 = gradientWidth * gradientPoint2.getX();
		double y1 = gradientHeight * gradientPoint1.getY();
		double y2 = gradientHeight * gradientPoint2.getY();
		line = new Line2D.Double(x1, y1, x2, y2);
		
		computeLinearCoeff();
		recomputeMiddleAnchor();
		select = SELECT_NONE;
	}
	
	/**
	 * Define the size of the gradient place
	 * @param aWidth
	 * @param aHeight
	 */
	public void setGradientBounds(double aWidth, double aHeight) {
		gradientWidth = aWidth;
		gradientHeight = aHeight;
		
		// Scales the fractional points into pixels; for example, point (0.25, 1.0) in a 200 by 80
		// area becomes (50, 80).
		double x1 = aWidth * gradientPoint1.getX();
		double x2 = aWidth * gradientPoint2.getX();
		double y1 = aHeight * gradientPoint1.getY();
		double y2 = aHeight * gradientPoint2.getY();
		line = new Line2D.Double(x1, y1, x2, y2);
		
		computeLinearCoeff();
		recomputeMiddleAnchor();
		select = SELECT_NONE;
	}
	
	/**
	 * Move the gradient
	 * @param x
	 * @param y
	 * @return
	 */
	public boolean move(double x, double y) {
		// Moving one endpoint keeps the interval weights, so the middle anchor is placed again at
		// the same proportion of the new line.
		if (select == SELECT_P1) {
			line.setLine(line.x1 + x, line.y1 + y, line.x2, line.y2);
			computeGradientPointParam();
			computeLinearCoeff();
			recomputeMiddleAnchor();
			return true;
		} else if (select == SELECT_P2) {
			line.setLine(line.x1, line.y1, line.x2 + x, line.y2 + y);
			computeGradientPointParam();
			computeLinearCoeff();
			recomputeMiddleAnchor();
			return true;
		} else if (select == SELECT_PM) {
			// The middle anchor slides along the line on its dominant axis. For example, with
			// useX, a = 0.5, b = 10 and xm = 20, a drag of x = 4 gives xm = 24 and ym = 22.
			double oldxm = xm;
			double oldym = ym;
			if (useX) {
				xm += x;
				ym = a * xm + b;
			} else {
				ym += y;
				xm = c * ym + d;
			}
			
			double xmin = Math.min(line.x1, line.x2);
			double xmax = Math.max(line.x1, line.x2);
			double ymin = Math.min(line.y1, line.y2);
			double ymax = Math.max(line.y1, line.y2);
			// A step that would leave the bounding box of the two endpoints is undone, which keeps
			// the anchor between them and the interval weights valid.
			if ((xm < xmin) || (xm > xmax) || (ym < ymin) || (ym > ymax)) {
				xm = oldxm;
				ym = oldym;
			} else {
				computeIntervalParam();
			}
			
			return true;
		} else if (select == SELECT_OBJECT) {
			// Translates both endpoints and the anchor by the same delta, so the anchor keeps its
			// relative place and the interval is recomputed to the same split.
			line.setLine(line.x1 + x, line.y1 + y, line.x2 + x, line.y2 + y);
			xm += x;
			ym += y;
			computeGradientParam();
			computeLinearCoeff();
			return true;
		}
		
		return false;
	}
	
	/**
	 * Select the anchor
	 * @param x (x coordinate)
	 * @param y (y coordinate)
	 * @return
	 */
	public boolean select(double x, double y) {
		// The middle anchor is tested first, so it wins where it overlaps an endpoint handle. It
		// uses a 5 px box, while the endpoints use 11 px boxes (anchorWidth + 6), and the band
		// around the line is tested last.
		select = SELECT_NONE;
		double w2 = anchorWidth / 2;
		
		Rectangle2D r = new Rectangle2D.Double();
		r.setRect(xm - w2, ym - w2, anchorWidth, anchorWidth);
		if (r.contains(x, y)) {
			select = SELECT_PM;
			return true;
		}
		
		r.setRect(line.x1 - w2 - 3, line.y1 - w2 - 3, anchorWidth + 6, anchorWidth + 6);
		if (r.contains(x, y)) {
			select = SELECT_P1;
			return true;
		}
		
		r.setRect(line.x2 - w2 - 3, line.y2 - w2 - 3, anchorWidth + 6, anchorWidth + 6);
		if (r.contains(x, y)) {
			select = SELECT_P2;
			return true;
		}

		if (contains(x, y)) {
			select = SELECT_OBJECT;
			return true;
		}
		
		return false;
	}
	
	/**
	 * paint the gradient
	 * @param g
	 */
	public void paint(Graphics g) {
		if (line != null) {
			Graphics2D g2d = (Graphics2D)g;
			g2d.setColor(Color.black);
			// A thick black stroke drawn under a 1 px white one keeps the line visible on light
			// and dark gradients alike.
			g2d.setStroke(new BasicStroke((float)anchorWidth));
			g2d.draw(line);
			g2d.setColor(Color.white);
			g2d.setStroke(new BasicStroke(1f));
			g2d.draw(line);
			
			Rectangle2D r = new Rectangle2D.Double();
			double w2 = anchorWidth / 2;
			// Endpoint handles are 9 px black squares (anchorWidth + 4) with a 5 px white centre;
			// the middle anchor is 7 px black with a 5 px red centre.
			r.setRect(line.x1 - w2 - 2, line.y1 - w2 - 2, anchorWidth + 4, anchorWidth + 4);
			g2d.setColor(Color.black);
			g2d.fill(r);
			r.setRect(r.getX() + 2, r.getY() + 2, r.getWidth() - 4, r.getHeight() - 4);
			g2d.setColor(Color.white);
			g2d.fill(r);

			g2d.setColor(Color.black);
			r.setRect(line.x2 - w2 - 2, line.y2 - w2 - 2, anchorWidth + 4, anchorWidth + 4);
			g2d.fill(r);
			r.setRect(r.getX() + 2, r.getY() + 2, r.getWidth() - 4, r.getHeight() - 4);
			g2d.setColor(Color.white);
			g2d.fill(r);		

			g2d.setColor(Color.black);
			r.setRect(xm - w2 - 1, ym - w2 - 1, anchorWidth + 2, anchorWidth + 2);
			g2d.fill(r);
			r.setRect(r.getX() + 1, r.getY() + 1, r.getWidth() - 2, r.getHeight() - 2);
			g2d.setColor(Color.red);
			g2d.fill(r);		
		}
	}
	
	/**
	 * Is this a point in the object selection area ?
	 * @param aX
	 * @param aY
	 * @return
	 */
	public boolean contains(double aX, double aY) {
		// Measures the distance along the minor axis to the unbounded line through both endpoints,
		// so points beyond the ends on its extension also count.
		if (useX) {
			double ym = a * aX + b;
			if (Math.abs(aY - ym) <= anchorWidth) {
				return true;
			}
		} else {
			double xm = c * aY + d;
			if (Math.abs(aX - xm) <= anchorWidth) {
				return true;
			}			
		}
		return false;
	}
	
	/**
	 * Compute the linear coefficients
	 */
	private void computeLinearCoeff() {
		// Picks the axis with the larger extent, so the slope's magnitude is at most 1. For
		// example, (0,0)-(100,20) gives useX, a = 0.2 and b = 0.
		if (Math.abs(line.x2 - line.x1) >= Math.abs(line.y2 - line.y1)) {
			useX = true;
			a = (line.y1 - line.y2) / (line.x1 - line.x2);
			b = line.y1 - line.x1 * a;
			c = 0;
			d = 0;
		} else {
			useX = false;
			a = 0;
			b = 0;
			c = (line.x1 - line.x2) / (line.y1 - line.y2);
			d = line.x1 - line.y1 * c;
		}
	}
	
	/**
	 * compute the middle anchor position
	 */
	private void recomputeMiddleAnchor() {
		double x1 = line.x1;
		double x2 = line.x2;
		double y1 = line.y1;
		double y2 = line.y2;
		double dx = x2 - x1;
		double dy = y2 - y1;

		// h is the share of the first weight; for example, {0.3, 0.7} gives h = 0.3, which on
		// (0,0)-(100,20) puts the anchor at (30, 6).
		double h = gradientInterval[0] / (gradientInterval[0] + gradientInterval[1]);
	
		// Lines within 2 px of vertical or horizontal pin one coordinate to the first endpoint
		// instead of using the fitted equation.
		if (Math.abs(dx) < 2) {
			xm = x1;
			ym = y1 + dy * h;
		} else if (Math.abs(dy) < 2) {
			ym = y1;
			xm = x1 + dx * h;
		} else if (useX) {
			xm = x1 + dx * h;
			ym = a * xm + b;
		} else {
			ym = y1 + dy * h;
			xm = c * ym + d;			
		}
	}
	
	private void computeGradientParam() {
		computeGradientPointParam();
		computeIntervalParam();
	}
	
	private void computeGradientPointParam() {
		// Inverse of the scaling in setGradientBounds: pixel coordinates divided by the area size
		// give the fractions again.
		gradientPoint1.setLocation(line.x1 / gradientWidth, line.y1 / gradientHeight);
		gradientPoint2.setLocation(line.x2 / gradientWidth, line.y2 / gradientHeight);
	}
	
	private void computeIntervalParam() {
		double dx = line.x2 - line.x1;
		double dy = line.y2 - line.y1;
		double dmx = xm - line.x1;
		double dmy = ym - line.y1;
		// Ratio of the start-to-anchor distance to the line length, kept within 0.05 to 0.95. For
		// example, an anchor at (30, 6) on (0,0)-(100,20) gives sqrt(936 / 10400) = 0.3, so the
		// weights become {0.3, 0.7}. A zero-length line yields 0.
		float d0 = (float)((dx == 0) && (dy == 0) ? 0 : Math.max(0.05, Math.sqrt( (dmx * dmx + dmy * dmy) / (dx * dx + dy * dy) )));
		d0 = Math.min(0.95f, d0);
		gradientInterval[0] = d0;
		gradientInterval[1] = 1 - d0;
	}
	
	public Point2D getGradientPoint() {
		// Returns a copy, so callers cannot move the internal point.
		return (Point2D)gradientPoint1.clone();
	}
	
	public Point2D getGradientSize() {
		// Vector from the first point to the second, in fractions of the area.
		return new Point2D.Double(gradientPoint2.getX() - gradientPoint1.getX(),
						   	      gradientPoint2.getY() - gradientPoint1.getY());
	}
	
	public float[] getGradientInterval() {
		// Array clone, so the caller gets its own copy of the weights.
		return (float[])gradientInterval.clone();
	}
	
	public Paint getPaint() {
		if (line != null) {
			// type 2 is a linear gradient, anything else is painted radial
			if (type == 2) {
				return new GradientPaintExt(
						new Point2D.Double(line.x1, line.y1),
						new Point2D.Double(line.x2, line.y2),
						gradientInterval,
						gradientColor, cyclic);
			} else {
				// The rectangle starts at the first endpoint and spans the difference to the
				// second endpoint.
				return new RadialGradientPaintExt(
						new Rectangle2D.Double(line.x1, line.y1, line.x2 - line.x1, line.y2 - line.y1),
						gradientColor, gradientInterval);
			}
		}
		return Color.white;
	}

}
