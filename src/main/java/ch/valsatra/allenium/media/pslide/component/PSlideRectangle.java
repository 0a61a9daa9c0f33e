/*
 * Paints a rectangle that fills the component's bounds, with an optional background fill and an
 * optional outline. The stroke set through the accessors is read on each paint, and a null stroke
 * means no outline.
 */
package ch.valsatra.allenium.media.pslide.component;

import ch.valsatra.allenium.media.pslide.SlideStrokeInterface;
import ch.valsatra.allenium.media.pslide.util.SlideStroke;
import ch.valsatra.util.Logging;

import edu.umd.cs.piccolo.util.PPaintContext;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class PSlideRectangle extends PSlideComponent implements SlideStrokeInterface {
	private static final long serialVersionUID = 2374774059379680369L;

	protected SlideStroke stroke = new SlideStroke();

	/**
	 * Constructor
	 *
	 */
	public PSlideRectangle() {
		super();
	}

	/**
	 * Returns the name of the component the way it is used in the whole world.
	 * 
	 * @return The component's name
	 */
	public String getComponentName() {
		return "COMP_RECTANGLE";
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
        // Painting is skipped only when a model exists and has painting turned off; with no model
        // at all the rectangle is still drawn.
        if (model != null && !model.isPaintingEnabled()) return;

        try {
        	Graphics2D g2d = paintContext.getGraphics();
        	double st = 0;
        	double st2 = 0;
        	if (stroke != null) {
        		st = stroke.getStrokeThickness();
        		st2 = st / 2;
        	}
        	// Insets by half the stroke thickness on each side so the centered outline stays
        	// inside the bounds, e.g. bounds (0,0,100,50) with thickness 4 give (2,2,96,46).
        	Rectangle2D r2d = new Rectangle2D.Double(getX()+st2, getY()+st2, getWidth()-st, getHeight()-st);

        	if (background != null && background.getType() != 0) {
                g2d.setPaint(background.getPaint(r2d));
                g2d.fill(r2d);
            }

        	if (stroke != null && foreground.getType() != 0) {
            	g2d.setStroke(stroke.createStroke());
                g2d.setPaint(foreground.getPaint(r2d));
                g2d.draw(r2d);
        	}
        }
        catch (Throwable ex) {
   			// Any failure while painting is logged and not passed on to the caller.
   			Logging.logWarning(ex);
        }
    }
}
