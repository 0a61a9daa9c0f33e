package ch.valsatra.allenium.media.pslide.util;

import ch.valsatra.piccolo.PColor;
import ch.valsatra.svg.SVGDiagram;
import ch.valsatra.svg.SVGException;
import ch.valsatra.util.Deallocate;
import ch.valsatra.util.Logging;
import ch.valsatra.util.RenderingHintManager;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * Class for scaling and rendering drawings in svg format.
 */
public class SvgPainter implements Deallocate {
	/** Deallocate flag. */
	private transient boolean deallocated;

	private SVGDiagram drawing; // the drawing
	/**
	 * Added to the translation in paint, and used as the corner of the background rectangle.
	 */
	private double sx = 0, sy = 0; // location of the drawing
	private PColor foreground; // the color which must be used to render the drawing
	private PColor background; // the color to clear the rectangle
	/**
	 * Uses the same codes as SlideUtility.stringToPictureAdjust; the default 0 paints without
	 * scaling.
	 */
	private int adjust; // type of stretch
	/**
	 * Variables for alignment.
	 */
	private int horizontalAlignment = 0;

	/**
	 * In paint, horizontal 2 aligns to the left edge and 4 to the right; vertical 1 aligns to the
	 * top and 3 to the bottom. Any other value centres the drawing.
	 */
	private int verticalAlignment = 0;

	/**
	 * Construct a new svg painter.
	 * 
	 * @param aDrawing drawing to paint
	 */
	public SvgPainter(SVGDiagram aDrawing) {
		drawing = aDrawing;
		foreground = new PColor(Color.black);
	}

	/**
	 * Deallocate all resources.
	 */
	@Override
	public void _deallocate() {
		if (!deallocated) {
			deallocated = true;
		}
	}

	/**
	 * Finalize.
	 */
	@Override
	protected void finalize() {
		_deallocate();
		try {
			super.finalize();
		} catch (Throwable e) {
			// Nothing
		}
	}

	/**
	 * Set the color which must be used to paint the drawing.
	 */
	public void setForeground(PColor aColor) {
		foreground = aColor;
	}

	/**
	 * Set the background color which must used to fill the background before painting the drawing.
	 */
	public void setBackground(PColor aColor) {
		background = aColor;
	}

	/**
	 * Set the horizontal alignment of the svg shape within the available bounds.
	 */
	public void setHorizontalAlignment(int aAlignment) {
		horizontalAlignment = aAlignment;
	}

	/**
	 * Set the vertical alignment of the svg shape within the available bounds.
	 */
	public void setVerticalAlignment(int aAlignment) {
		verticalAlignment = aAlignment;
	}

	/**
	 * Set the adjust of the svg shape if the svg shape doesn't fit into the available bounds.
	 */
	public void setAdjust(int aAdjust) {
		adjust = aAdjust;
	}

	/**
	 * Move the drawing location.
	 */
	public void setLocation(double aX, double aY) {
		sx = aX;
		sy = aY;
	}

	/**
	 * Return the rounded width of the drawing.
	 */
	public int getShapeWidth() {
		return Math.round(drawing.getWidth());
	}

	/**
	 * Return the rounded height of the drawing.
	 */
	public int getShapeHeight() {
		return Math.round(drawing.getHeight());
	}

	/**
	 * Paint the shape into the specified graphics object. Before the shape is painted, then the rectangle is filled with the background color.
	 * 
	 * @param aGraphics reference to graphics object
	 * @param width width of painting area
	 * @param height height of the painting area
	 */
	public void paint(Graphics2D aGraphics, double width, double height) {
		// set the render options
		aGraphics.setRenderingHints(RenderingHintManager.getQualityRenderingHints());

		Rectangle2D boundsReference = new Rectangle2D.Double(sx, sy, width, height);
		Rectangle2D viewBox = drawing.getViewBox();
		// Without a viewBox, the diagram size from the origin is used. If that fails, the area
		// size is used, which makes stretch and zoom scale by 1.
		if (viewBox == null) {
			try {
				viewBox = new Rectangle2D.Double(0, 0, drawing.getWidth(), drawing.getHeight());
			} catch (Throwable ex) {
				Logging.logException(ex);
				viewBox = new Rectangle2D.Double(0, 0, width, height);
			}
		}

		double svgwidth = viewBox.getWidth();
		double svgheight = viewBox.getHeight();
		double svgx = viewBox.getX();
		double svgy = viewBox.getY();

		// Paint the background of the drawing
		if (background != null && background.getType() != 0) {
			aGraphics.setPaint(background.getPaint(boundsReference));
			aGraphics.fill(boundsReference);
		}

		// now paint the image
		AffineTransform oldTransform = aGraphics.getTransform();
		Shape oldClip = aGraphics.getClip();
		AffineTransform transform = new AffineTransform();
		// The transform starts as a copy of the caller's transform, so the translation and scale
		// add to it. The caller's transform is restored at the end.
		transform.setTransform(oldTransform);
		double translateX = 0;
		double translateY = 0;
		double zoomX = 1;
		double zoomY = 1;

		// compute translation and scale for the adjust mode
		switch (adjust) {
		case 0: {
			// No scaling in this mode. The max with 0 keeps a drawing larger than the area at the
			// left or top edge, and the clip cuts off the rest. For example, an area 100 wide with
			// a drawing 60 wide, centred, gives 20.
			switch (horizontalAlignment) {
			case 2: {
				translateX = 0;
				break;
			}
			case 4: {
				translateX = Math.max(0, width - svgwidth);
				break;
			}
			default:
				translateX = Math.max(0, (width - svgwidth) / 2);
				break;
			}
			switch (verticalAlignment) {
			case 1: {
				translateY = 0;
				break;
			}
			case 3: {
				translateY = Math.max(0, height - svgheight);
				break;
			}
			default:
				translateY = Math.max(0, (height - svgheight) / 2);
				break;
			}
			break;
		}
		// Independent factors can distort the drawing; a 100x100 viewBox in a 200x100 area gives
		// factors of 2 and 1. A zero-sized viewBox gives infinite or NaN factors.
		case 2: {
			// only stretch the image if the sizes are not already equal
			if (width != svgwidth || height != svgheight) {
				// calculate the scale factors
				zoomX = width / svgwidth;
				zoomY = height / svgheight;
			}
			break;
		}
		case 3: {
			// only zoom the image if the sizes are not already equal
			if (width == svgwidth && height == svgheight) {
				// do a normal paint since there is no difference
			} else {
				// calculate the scale factors
				zoomX = width / svgwidth;
				zoomY = height / svgheight;
				// Taking the smaller factor keeps the whole drawing inside the area with its
				// proportions. For example, 100x100 in 200x100 gives 1, centred at translateX 50.
				zoomX = zoomY = Math.min(zoomX, zoomY);
				switch (horizontalAlignment) {
				case 2: {
					translateX = 0;
					break;
				}
				case 4: {
					translateX = width - zoomX * svgwidth;
					break;
				}
				default:
					translateX = (width - zoomX * svgwidth) / 2;
					break;
				}
				switch (verticalAlignment) {
				case 1: {
					translateY = 0;
					break;
				}
				case 3: {
					translateY = height - zoomY * svgheight;
					break;
				}
				default:
					translateY = (height - zoomY * svgheight) / 2;
					break;
				}
			}
			break;
		}
		}

		// apply the transforms
		translateX += sx;
		translateY += sy;
		Rectangle2D paintRect = new Rectangle2D.Double(translateX, translateY, svgwidth, svgheight); // target painting rect
		// The clip covers the smaller of the area and the scaled drawing.
		Rectangle2D clip = new Rectangle2D.Double(translateX, translateY, Math.min(width, svgwidth * zoomX), Math.min(height, svgheight * zoomY)); // clip set

		// set the new clip set
		aGraphics.setClip(clip);
		// The clip was set while the caller's transform was active, so it is in the caller's
		// coordinates; the translation and scale are applied only afterwards.
		transform.translate(translateX - svgx * zoomX, translateY - svgy * zoomY);
		transform.scale(zoomX, zoomY);

		// paint the svg shape
		aGraphics.setTransform(transform); // apply the complete transform
		AffineTransform svgTransform = new AffineTransform();
		svgTransform.scale(zoomX, zoomY);
		paintShape(aGraphics, svgTransform, paintRect, translateX, translateY);

		// need we to paint the tile
		if (adjust == 1) {
			// size of one tile
			double shapeWidth = Math.min(width, svgwidth * zoomX);
			double shapeHeight = Math.min(height, svgheight * zoomY);

			// setup the transform for the tile without clipping
			aGraphics.setTransform(oldTransform);
			// With the caller's transform back in place, the clip now spans the whole area from
			// the first tile's corner; the drawing transform is reapplied on the next line.
			aGraphics.setClip(new Rectangle2D.Double(translateX, translateY, width, height));
			aGraphics.setTransform(transform);

			// paint the other tiles starting with the top left tile
			double x0 = shapeWidth;
			for (double yi = 0; yi < height && shapeHeight > 0; yi += shapeHeight) {
				for (double xi = x0; xi < width && shapeWidth > 0; xi += shapeWidth) {
					double x1 = translateX + xi;
					double y1 = translateY + yi;
					paintRect = new Rectangle2D.Double(x1, y1, svgwidth, svgheight); // target painting rect
					// Each tile shifts the graphics and then undoes the shift, so every tile
					// starts from the same transform.
					aGraphics.translate(xi, yi); // apply the translation
					paintShape(aGraphics, svgTransform, paintRect, xi, yi);
					aGraphics.translate(-xi, -yi); // undo the translation
				}
				x0 = 0;
			}
		}

		// restore the graphics configuration
		aGraphics.setTransform(oldTransform);
		aGraphics.setClip(oldClip);
	}

	/**
	 * Paint the shape with the foreground color if one is set.
	 */
	private void paintShape(Graphics2D g2d, AffineTransform aTransform, Rectangle2D aRect, double x0, double y0) {
		// set the painting color if needed
		boolean setColor = foreground != null && foreground.getType() != 0;
		// The drawing's fill colour is set on every paint, and set to null when no foreground
		// applies, so it never keeps a colour from an earlier paint.
		if (setColor) {
			drawing.setSingleFillColor(foreground);
		} else {
			drawing.setSingleFillColor(null);
		}

		// paint drawing
		try {
			drawing.renderWithTransform(g2d, aTransform, aRect);
		} catch (SVGException e) {
			// A render failure is only logged, so the remaining tiles are still painted.
			Logging.logException(e);
		}
	}

}
