package ch.valsatra.allenium.media.pslide.component;

import ch.valsatra.allenium.media.pslide.SlideAnchorInterface;
import ch.valsatra.allenium.media.pslide.SlideStrokeInterface;
import ch.valsatra.allenium.media.pslide.util.SlideStroke;
import ch.valsatra.util.Logging;

import edu.umd.cs.piccolo.util.PPaintContext;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * Polygon whose vertices are stored as fractions of the bounds, so resizing the bounds scales the
 * shape. kxpoints and kypoints always have the same length.
 */
public class PSlidePolygon extends PSlideComponent implements SlideAnchorInterface, SlideStrokeInterface
{
	private static final long serialVersionUID = -152344202273540717L;
	
	/**
	 * 0 is the left or top edge of the bounds and 1 is the right or bottom edge.
	 */
	private double[] kxpoints = null;
	private double[] kypoints = null;
	
	private SlideStroke stroke = new SlideStroke();

	/**
	 * Constructor
	 *
	 */
	public PSlidePolygon() {
		super();
		// A new polygon starts as a triangle: top middle, bottom right, bottom left.
		setDefaultPolygon();
	}

	
	/**
	 * Return the anchor point with the given index number.
	 * @param aIndex The number of the anchor point
	 * @return The Java2D Point2D at this anchor.
	 */
	public Point2D getAnchorPoint(int aIndex) {
		try {
			// An index past the end returns null. A negative index throws inside the try, is
			// logged, and also ends in null. Example: fraction 0.5, x 10, width 100 gives 60.
			if (aIndex >= kxpoints.length) return null;
			return new Point2D.Double(getX() + kxpoints[aIndex] * getWidth(),
					getY() + kypoints[aIndex] * getHeight());
		}
		catch (Throwable ex) {
			Logging.logWarning(ex);
		}
		return null;
	}

	public double getAnchorX(int aIndex) {
		try {
			if (aIndex >= kxpoints.length) return 0;
			return getX() + kxpoints[aIndex] * getWidth();
		}
		catch (Throwable ex) {
			Logging.logWarning(ex);
		}
		return 0;
	}

	public double getAnchorY(int aIndex) {
		try {
			if (aIndex >= kxpoints.length) return 0;
			return getY() + kypoints[aIndex] * getHeight();
		}
		catch (Throwable ex) {
			Logging.logWarning(ex);
		}
		return 0;
	}

	public int getAnchorCount() {
		try {
			// One anchor per vertex. If the arrays are null, the exception is logged and 0 is
			// returned.
			return kxpoints.length;
		}
		catch (Throwable ex) {
			Logging.logWarning(ex);
		}
		return 0;
	}
	
	/**
	 * Return the x position of the polygon as a set of points. This will create a new array every time you call it.
	 * @return An array of the x values used in drawing the polygon.
	 */
	public int[] getXPoints() {
		try {
			double width = getWidth();
			int x = (int)getX();
			int[] xp = new int[kxpoints.length];
			
			// x is truncated to int before the rounded offset is added. Example: x 10.7, width
			// 100, fraction 0.5 gives 60.
			for (int i=0; i<xp.length; i++) xp[i] = x + (int)Math.round(kxpoints[i] * width);
			return xp;
		}
		catch (Throwable ex) {
			Logging.logWarning(ex);
		}
		return new int[0];
	}
	
	/**
	 * Return the y position of the polygon as a set of points. This will create a new array every time you call it.
	 * @return An array of the y values used in drawing the polygon.
	 */
	public int[] getYPoints() {
		try {
			double height = getHeight();
			int y = (int)getY();
			int[] yp = new int[kypoints.length];
			
			for (int i=0; i<yp.length; i++) yp[i] = y + (int)Math.round(kypoints[i] * height);
			return yp;
		}
		catch (Throwable ex) {
			Logging.logWarning(ex);
		}
		return new int[0];
	}
	
	/**
	 * Insert a new point at the absolute position (x1,y1) after the anchor with the given id.
	 */
	public void insertAnchor(int i, double x1, double y1) {
		// Edits go through whole-pixel absolute points, so every vertex snaps to integers and the
		// bounds are recomputed.
		int[] xp = getXPoints();
		int[] yp = getYPoints();
		if (i < 0 || i >= xp.length) {
			if (Logging.isLogLevelWarning()) Logging.logWarning("SlidePolygon::insertWorldAnchor() index out of bound: "+i);
			return;
		}
		int[] x = new int[xp.length+1];
		int[] y = new int[xp.length+1];
		// The new point goes at index i+1, and the old points from i+1 shift right by one.
		// Example: 3 points with i = 0 puts the new point at index 1.
		i++; //the new point goes after anchor i
		System.arraycopy(xp,0,x,0,i);
		System.arraycopy(yp,0,y,0,i);
		x[i] = (int)x1;
		y[i] = (int)y1;
		System.arraycopy(xp,i,x,i+1,xp.length-i);
		System.arraycopy(yp,i,y,i+1,yp.length-i);
		
		// Fractions are computed against this new rectangle, passed explicitly, because the
		// component's bounds only change after the points are set. A point outside the old bounds
		// enlarges them.
		Rectangle bounds = getBoundingRectangle(x,y);
		setXPoints(x,(int)bounds.getX(),bounds.getWidth());
		setYPoints(y,(int)bounds.getY(),bounds.getHeight());
		setBounds(bounds);
	}

	/**
	 * Change the anchor point with the given id to the given position.
	 * @param i The anchor to modify.
	 * @param x The new absolute position on the x-axis.
	 * @param y The new absolute position on the y-axis.
	 */
	public void modifyAnchor(int i, double x, double y)
	{
		int[] xp = getXPoints();
		int[] yp = getYPoints();
		// Precondition: i must be in 0..count-1.
		xp[i] = (int)x;
		yp[i] = (int)y;
		Rectangle bounds = getBoundingRectangle(xp,yp);
		setXPoints(xp,(int)bounds.getX(),bounds.getWidth());
		setYPoints(yp,(int)bounds.getY(),bounds.getHeight());
		setBounds(bounds);
	}
	
	

	/**
	 * Remove the anchor with the given id. The next index to receive this id is the one you removed.
	 * If the component does not support to remove an anchor point, this method does nothing.
	 * @param i The anchor to remove.
	 */
	public void removeAnchor(int i)
	{
		//keep at least three points
		if (kxpoints.length <= 3) return;
		
		int[] xp = getXPoints();
		int[] yp = getYPoints();
		
		if (i < 0 || i >= xp.length) {
			if (Logging.isLogLevelWarning()) Logging.logWarning("SlidePolygon::removeWorldAnchor() index out of bound: "+i);
			return;
		}
		
		// Copies everything except index i.
		int[] x = new int[xp.length-1];
		int[] y = new int[xp.length-1];
		System.arraycopy(xp,0,x,0,i);
		System.arraycopy(yp,0,y,0,i);
		System.arraycopy(xp,i+1,x,i,xp.length-i-1);
		System.arraycopy(yp,i+1,y,i,yp.length-i-1);

		Rectangle bounds = getBoundingRectangle(x,y);
		setXPoints(x,(int)bounds.getX(),bounds.getWidth());
		setYPoints(y,(int)bounds.getY(),bounds.getHeight());
		setBounds(bounds);
		// Marks Piccolo's cached full bounds as stale so the smaller outline's area is recomputed.
		invalidateFullBounds();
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
        if (model == null || !model.isPaintingEnabled()) return;

        try {
            Graphics2D g2d = paintContext.getGraphics();
            GeneralPath shape = createShape();
            // The shape is built in local units and then moved to the component position.
            AffineTransform t = new AffineTransform();
            t.translate(getX(),getY());
            
            if (stroke != null) {
            	double width = getWidth();
            	double height = getHeight();
            	double thickness = stroke.getStrokeThickness();
            	
            	double thickness2 = thickness/2;
            	// Points are scaled first, then offset by half the thickness, so the stroke stays
            	// inside the bounds. Example: width 100, thickness 4 gives scale 0.96 and offset
            	// 2, so vertices span 2..98.
            	t.translate(thickness2,thickness2);
            	t.scale((width-thickness)/width,(height-thickness)/height);
            }            
            shape.transform(t);

            if (background != null && background.getType() != 0) {
                g2d.setPaint(background.getPaint(shape.getBounds2D()));
                g2d.fill(shape);
            }
            if (stroke != null && foreground.getType() != 0) {
                g2d.setPaint(foreground.getPaint(shape.getBounds2D()));
            	g2d.setStroke(stroke.createStroke());
            	g2d.draw(shape);
            }
        }
        catch (Throwable ex) {
   			Logging.logWarning(ex);
        }
    }

    /**
     * Creates the polyline shape with the current relative points.
     * @return A GeneralPath with the polyline.
     */
    private GeneralPath createShape() {
        // Needs at least one point. closePath joins the last vertex back to the first.
        GeneralPath shape = new GeneralPath();
        shape.moveTo((float)(kxpoints[0]*getWidth()), (float)(kypoints[0]*getHeight()));
        for (int i=1; i < kxpoints.length; i++) 
            shape.lineTo((float)(kxpoints[i]*getWidth()), (float)(kypoints[i]*getHeight()));
        shape.closePath();
        return shape;
    }
    

	/**
	 * Sets the X axis polygon points. The absolute values are converted relative to the given x coordinate and width.
	 *
	 */
	public void setXPoints(int[] aList, int aX, double aWidth) {
		double[] xkp = new double[aList.length];
		for (int i=0; i<aList.length; i++) {
			// aWidth must not be 0. Example: absolute 60, aX 10, width 100 gives 0.5.
			xkp[i] = ((double)(aList[i]-aX))/aWidth;
		}
		kxpoints = xkp;
	}
	
	public void setXPoints(int[] xp) {
		// Converts against the current bounds.
		setXPoints(xp, (int)getX(), getWidth());
	}
	
	public void setYPoints(int[] aList, int aY, double aHeight) {
		double[] ykp = new double[aList.length];
		for (int i=0; i<aList.length; i++) {
			ykp[i] = ((double)(aList[i]-aY))/aHeight;
		}
		kypoints = ykp;
	}
	
	public void setYPoints(int[] yp) {
		setYPoints(yp, (int)getY(), getHeight());
	}
	
	public double[] getXPointArray() {
		// Returns the stored array itself, so changes to it alter the shape.
		return kxpoints;
	}
	
	public double[] getYPointArray() {
		return kypoints;
	}
	
	/**
	 * Returns the name of the component the way it is used in the whole world.
	 * 
	 * @return The component's name
	 */
	public String getComponentName() {
		return "COMP_POLYGON";
	}
	
	private void setDefaultPolygon()
	{
	   kxpoints = new double[3];
	   kypoints = new double[3];
		kxpoints[0] = 0.5;
		kypoints[0] = 0.0;
		kxpoints[1] = 1;
		kypoints[1] = 1;
		kxpoints[2] = 0;
		kypoints[2] = 1;
	}

	/**
	 * Inclusive pixel extent, so the width counts both end pixels. Example: xs 10, 60, 35 give x
	 * 10 and width 51. Empty arrays give (-1,-1,1,1).
	 */
	public Rectangle getBoundingRectangle(int[] xp, int[] yp)
	{
	    int x1 = -1;
	    int x2 = -1;
	    int y1 = -1;
	    int y2 = -1;
	    for (int i=0; i<xp.length; i++) {
	        int x = xp[i];
	        if (i == 0 || x < x1) x1 = x;
	        if (i == 0 || x > x2) x2 = x;
	    }
	    for (int i=0; i<yp.length; i++) {
	        int y = yp[i];
	        if (i == 0 || y < y1) y1 = y;
	        if (i == 0 || y > y2) y2 = y;
	    }
	    return new Rectangle(x1,y1,x2 - x1 + 1,y2 - y1 + 1);
	}
}
