package ch.valsatra.allenium.media.pslide.component;

import ch.valsatra.allenium.media.pslide.SlideAnchorInterface;
import ch.valsatra.allenium.media.pslide.SlideArcInterface;
import ch.valsatra.allenium.media.pslide.SlideStrokeInterface;
import ch.valsatra.allenium.media.pslide.util.SlideStroke;
import ch.valsatra.util.Logging;
import ch.valsatra.util.SystemUtility;

import edu.umd.cs.piccolo.util.PPaintContext;

import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Pie slice drawn inside the bounds: start and arc angle are in degrees, counter-clockwise as in
 * Arc2D. The two anchors sit at the two ends of the arc on the ellipse inscribed in the bounds.
 */
public class PSlidePie extends PSlideComponent
	implements SlideAnchorInterface, SlideArcInterface, SlideStrokeInterface {

	private static final long serialVersionUID = 3381725948524800902L;

	/**
	 * Integer degrees. The setters store values as given, with no range check and no repaint.
	 */
	private int startAngle = 0;
	private int arcAngle = 270;

	private SlideStroke stroke = new SlideStroke();

	/**
	 * Constructs a new pie instance.
	 */
	public PSlidePie() {
		super();
	}

	/**
	 * Get the component running name. This name is the key to get an instance of this component.
	 * @return The coomponent name used by the timeline, data model and by Java in general.
	 */
	public String getComponentName() {
		return "COMP_PIE";
	}

	/**
	 * Anchor 0 is at the start angle, and any other index is at start + arc. y is subtracted
	 * because screen y grows downward. Example: bounds 0,0,100,50 with start 0 gives (100,25);
	 * start 90 gives (50,0).
	 */
	public Point2D getAnchorPoint(int aIndex) {
		Rectangle2D rc = (Rectangle2D)getBoundsReference();
		double x = rc.getX()+rc.getWidth()/2;
		double y = rc.getY()+rc.getHeight()/2;
		// Degrees to radians.
		double a = ((aIndex == 0?getStartAngle():getStartAngle() + getArcAngle())/180d) * Math.PI;
		return new Point2D.Double(
			x + (rc.getWidth()/2) * Math.cos(a)
			, y - (rc.getHeight()/2) * Math.sin(a)
		);
	}
	
	/**
	 * Return the absolute position on the x-axis of the anchor with the given id.
	 * @param aIndex The id of the anchor.
	 * @return The absolute x position of the anchor or 0 if there is no such anchor with the id.
	 */
	public double getAnchorX(int aIndex) {
		Rectangle2D rc = (Rectangle2D)getBoundsReference();
		double x = rc.getX() + rc.getWidth() / 2;
		double a = (aIndex == 0?getStartAngle():getStartAngle() + getArcAngle()) / 180d * Math.PI;
		return x  + rc.getWidth() / 2 * Math.cos(a);
	}

	/**
	 * Return the absolute position on the y-axis of the anchor with the given id.
	 * @param aIndex The id of the anchor.
	 * @return The absolute y position of the anchor or 0 if there is no such anchor with the id.
	 */
	public double getAnchorY(int aIndex) {
		Rectangle2D rc = (Rectangle2D)getBoundsReference();
		double y = rc.getY() + rc.getHeight() / 2;
		double a = (aIndex == 0?getStartAngle():getStartAngle() + getArcAngle()) / 180d * Math.PI;
		return y - rc.getHeight() / 2 * Math.sin(a);
	}

	/**
	 * Get the number of anchors this component is using for it to represent it in the designer.
	 * If the component does not use anchoring points the result is 0.
	 * @return The number of anchors or 0 if the component does not have any.
	 */
	public int getAnchorCount() {
		return 2;
	}
	
	/**
	 * Change the anchor point with the given id to the given position.
	 * @param i The anchor to modify.
	 * @param x The new absolute position on the x-axis.
	 * @param y The new absolute position on the y-axis.
	 */
	public void modifyAnchor(int i, double x, double y) {
		// Turns the dragged point into an angle around the bounds' center, then moves either the
		// start or the end while the other end stays fixed.
		int a;
		Rectangle2D r = (Rectangle2D)getBoundsReference();
		x -= r.getX();
		y -= r.getY();
		
		double ptx = r.getWidth()/2;
		double pty = r.getHeight()/2;
		// Directly above or below the center, x - ptx is about 0 and would divide by zero, so the
		// angle is set to 90 above and 270 below.
		if (SystemUtility.equalFloat(x,ptx)) {
			a = y < pty?90:270;
		}
		else {
			// The slope is scaled by width/height so the angle matches the ellipse's parameter,
			// not the screen angle. Example: bounds 100x50, point at relative (100,0): 25/50*2 =
			// 1, which gives 45.
			a = (int)Math.round(Math.atan((pty-y)/(x-ptx)*r.getWidth()/r.getHeight()) * 180 / Math.PI);
		}

		// atan only covers -90..90, so points left of the center are moved to the opposite half;
		// the next line brings the result into 0..359.
		if (x < ptx) a+=180;
		if (a < 0) a+=360;
		
		int startAngle = getStartAngle();
		int arcAngle = getArcAngle();
		
		// Start anchor: the new arc runs from a to the old end. Example: start 0, arc 270, a 90
		// gives start 90, arc 180. If the old end is below a, 360 is added: start 0, arc 90, a 180
		// gives arc 270.
		if (i == 0) {
			//anchor is the start of the arc
			if (startAngle + arcAngle >= a) {
				setStartAngle(a);
				setArcAngle((startAngle+arcAngle-a) % 360);
			}
			else {
				setStartAngle(a);
				setArcAngle((startAngle+arcAngle-a + 360));
			}
		}
		else {
			//anchor is the end of the arc
			if (a < startAngle) a +=360;
			// End anchor: a is unwrapped past the start first. Example: start 300, a 30 gives 390
			// - 300 = 90. An end dropped exactly on the start yields an arc of 0.
			setArcAngle((a-startAngle) % 360);
		}
		// The angle setters do not repaint, so this call is needed.
		repaint();
	}
	
	/**
	 * Remove the anchor with the given id. The next index to receive this id is the one you removed.
	 * If the component does not support to remove an anchor point, this method does nothing.
	 * @param i The anchor to remove.
	 */
	public void removeAnchor(int i) {}

	/**
	 * Insert a new anchor position at the point (x,y) of the component. All points of the component
	 * will be slightly altered.
	 * @param i The new anchor id.
	 * @param x The position on the x-axis for the new anchor.
	 * @param y The position on the y-axis for the new anchor.
	 */
	public void insertAnchor(int i, double x, double y) {}

	/**
	 * Get the widget's entire arc angle in degrees
	 * @return The arc's angle
	 */
	public int getArcAngle() {
		return arcAngle;
	}

	/**
	 * Return the angle in degrees at which the arc starts.
	 * @return The arc's starting angle
	 */
	public int getStartAngle() {
		return startAngle;
	}

	/**
	 * Sets the widget's entire arc angle
	 * 
	 * @param newArcAngle to set
	 */
	public void setArcAngle(int newArcAngle) {
		arcAngle = newArcAngle;
	}

	/**
	 * Sets the widget's start angle
	 * 
	 * @param newStartAngle to set
	 */
	public void setStartAngle(int newStartAngle) {
		startAngle = newStartAngle;
	}

	public SlideStroke getStroke() {
		return stroke;
	}
	
	public void setStroke(SlideStroke aStroke) {
		stroke = aStroke;
	}

	public boolean canHaveNoStroke() {
		return true;
	}

    /**
     * Skipped when there is no model or painting is disabled.
     */
    protected void paint(PPaintContext paintContext) {
        if (model == null || !model.isPaintingEnabled()) return;

        try {
        	Graphics2D g2d = paintContext.getGraphics();
        	double st = 0;
        	double st2 = 0;
        	if (stroke != null) {
        		st = stroke.getStrokeThickness();
        		st2 = st / 2;
        	}
        	// Inset by half the stroke thickness on every side, because the stroke is centered on
        	// the outline. Example: width 100, thickness 4 gives the arc at x+2 with width 96, and
        	// the drawn stroke spans x..x+100.
        	Arc2D a2d = new Arc2D.Double(getX() + st2, getY()+st2, getWidth()-st, getHeight()-st, startAngle, arcAngle, Arc2D.PIE);
        	
            // A background type of 0 skips the fill.
            if (background != null && background.getType() != 0) {
                g2d.setPaint(background.getPaint(a2d.getBounds2D()));
                g2d.fill(a2d);
            }
            // The outline is drawn after the fill so it lies on top.
            if (stroke != null && foreground.getType() != 0) {
                g2d.setPaint(foreground.getPaint(a2d.getBounds2D()));
                g2d.setStroke(stroke.createStroke());
                g2d.draw(a2d);
            }
        }
        catch (Throwable ex) {
   			// Any failure while painting is logged as a warning and the frame carries on.
   			Logging.logWarning(ex);
        }
    }

}
