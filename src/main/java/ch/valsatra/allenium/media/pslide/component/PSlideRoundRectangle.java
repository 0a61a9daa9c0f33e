package ch.valsatra.allenium.media.pslide.component;

import ch.valsatra.allenium.media.pslide.SlideAnchorInterface;
import ch.valsatra.allenium.media.pslide.SlideStrokeInterface;
import ch.valsatra.allenium.media.pslide.util.SlideStroke;
import ch.valsatra.util.Logging;

import edu.umd.cs.piccolo.util.PPaintContext;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;

/**
 * Rounded rectangle with one anchor at the center of the top-left corner arc; dragging that anchor
 * sets the corner size.
 */
public class PSlideRoundRectangle extends PSlideComponent
	implements SlideAnchorInterface, SlideStrokeInterface {

	private static final long serialVersionUID = -8001247646547239936L;

	private SlideStroke stroke = null;
	/**
	 * Full width and height of the corner ellipse, as RoundRectangle2D expects, not radii.
	 */
	private double arcWidth = 10;
	private double arcHeight = 10;

	/**
	 * Constructor
	 */
	public PSlideRoundRectangle() {
		super();
		stroke = new SlideStroke();
	}

	/**
	 * Sets the bounds and limits the arc size to the new width and height.
	 */
	public boolean setBounds(double x, double y, double width, double height) {
		// The arc is clamped only when the superclass accepts the new bounds, so the corners never
		// exceed the rectangle.
		if (super.setBounds(x, y, width, height)) {
			//keep arcWidth and arcHeight within the new size
			arcWidth = Math.min(arcWidth, width);
			arcHeight = Math.min(arcHeight, height);
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the name of the component the way it is used in the whole world.
	 * 
	 * @return The component's name
	 */
	public String getComponentName() {
		return "COMP_ROUND_RECTANGLE";
	}
	
	/**
	 * Return the anchor point with the given index number.
	 * @param aIndex The number of the anchor point
	 * @return The Java2D Point2D at this anchor.
	 */
	public Point2D getAnchorPoint(int aIndex) {	
		// The index is ignored. Example: x 0 with arc width 10 gives anchor x 5.
		return new Point2D.Double(getX() + getArcWidth()/2, getY() + getArcHeight()/2);
	}

	/**
	 * Return the absolute position on the x-axis of the anchor with the given id.
	 * @param aIndex The id of the anchor.
	 * @return The absolute x position of the anchor or 0 if there is no such anchor with the id.
	 */
	public double getAnchorX(int aIndex) {
		return getX() + getArcWidth()/2;
	}

	/**
	 * Return the absolute position on the y-axis of the anchor with the given id.
	 * @param aIndex The id of the anchor.
	 * @return The absolute y position of the anchor or 0 if there is no such anchor with the id.
	 */
	public double getAnchorY(int aIndex) {
		return getY() + getArcHeight()/2;
	}

	/**
	 * Get the number of anchors this component is using for it to represent it in the designer.
	 * If the component does not use anchoring points the result is 0.
	 * @return The number of anchors or 0 if the component does not have any.
	 */
	public int getAnchorCount() {
		return 1;
	}
	
	/**
	 * Change the anchor point with the given id to the given position.
	 * @param i The anchor to modify.
	 * @param x The new absolute position on the x-axis.
	 * @param y The new absolute position on the y-axis.
	 */
	public void modifyAnchor(int i, double x, double y) {
		// Doubles the distance because the anchor sits at half the arc size. Example: dragging to
		// x+8 gives arc width 16. Each axis is applied on its own, and a value the setter rejects
		// leaves that axis unchanged.
		setArcWidth(Math.abs(x - getX())*2);
		setArcHeight(Math.abs(y - getY())*2);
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
     * Returns the height of an oval corner
     * 
     * @return The height
     */
    public double getArcHeight() {
        return arcHeight;
    }

    /**
     * Returns the width of an oval corner
     * @return The width
     */
    public double getArcWidth() {
        return arcWidth;
    }

    /**
     * Sets the height of an oval corner
     * @param newArcHeight The new height
     */
    public void setArcHeight(double newArcHeight) {
        // Values larger than the height are silently ignored.
        if (newArcHeight <= getHeight())
            arcHeight = newArcHeight;
    }

    /**
     * Sets the width of an oval corner
     * @param newArcWidth Must not be larger than the width of the rectangle. 
     */
    public void setArcWidth(double newArcWidth) {
        // Values larger than the width are silently ignored.
        if (newArcWidth <= getWidth())
            arcWidth = newArcWidth;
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


    protected void paint(PPaintContext paintContext) {
        if (model != null && !model.isPaintingEnabled()) return;

        try {
        	Graphics2D g2d = paintContext.getGraphics();
        	double x = getX();
        	double y = getY();
        	double width = getWidth();
        	double height = getHeight();
        	
        	double st = 0;
        	double st2 = 0;
        	if (stroke != null) {
        		st = stroke.getStrokeThickness();
        		st2 = st / 2;
        	}
        	RoundRectangle2D rect = new RoundRectangle2D.Double(x + st2, y + st2, width - st, height - st, arcWidth, arcHeight);

            if (background != null && background.getType() != 0) {
                g2d.setPaint(background.getPaint(rect.getBounds2D()));
                g2d.fill(rect);
            }
            // st stays 0 without a stroke, so this test also keeps stroke from being used when it
            // is null.
            if (st > 0 && foreground.getType() != 0) {
                g2d.setPaint(foreground.getPaint(rect.getBounds2D()));
                g2d.setStroke(stroke.createStroke());
                g2d.draw(rect);
            }
        }
        catch (Throwable ex) {
   			Logging.logWarning(ex);
        }
    }
}
