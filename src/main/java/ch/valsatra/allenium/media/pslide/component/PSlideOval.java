/*
 * Draws an ellipse filling the component bounds, inset by half the stroke thickness so the outline
 * stays inside them. The fill uses the background color and the outline the foreground color.
 * Nothing is drawn unless a model is attached and allows painting. A null stroke is permitted, in
 * which case only the fill is drawn.
 */
package ch.valsatra.allenium.media.pslide.component;

import ch.valsatra.allenium.media.pslide.SlideStrokeInterface;
import ch.valsatra.allenium.media.pslide.util.SlideStroke;
import ch.valsatra.util.Logging;

import edu.umd.cs.piccolo.util.PPaintContext;

import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

public class PSlideOval
    extends PSlideComponent implements SlideStrokeInterface {
  private static final long serialVersionUID = -6415040953897082023L;

  private SlideStroke stroke = new SlideStroke();


  public PSlideOval() {
  }


  public String getComponentName() {
    return "COMP_OVAL";
  }


  public SlideStroke getStroke() {
    return stroke;
  }


  public void setStroke(SlideStroke aStroke) {
    // Unlike the line component, assigning a stroke does not recompute the bounds; passing null
    // removes the outline.
    stroke = aStroke;
  }


  public boolean canHaveNoStroke() {
    return true;
  }


  protected void paint(PPaintContext paintContext) {
    if (model != null && model.isPaintingEnabled()) {
      // Render oval
      try {
        Graphics2D g2d = paintContext.getGraphics();
        double st = 0d;
        double st2 = 0d;

        if (stroke != null) {
          st = stroke.getStrokeThickness();
          st2 = st / 2d;
        }

        // For example, bounds at (10,10) of size 100x50 with a stroke of 4 give an ellipse at
        // (12,12) of size 96x46, so the centered stroke ends exactly at the bounds.
        Ellipse2D o2d = new Ellipse2D.Double(this.getX() + st2,
            this.getY() + st2, this.getWidth() - st,
            this.getHeight() - st);

        // Color type 0 means no color
        if (background != null && background.getType() != 0) {
          g2d.setPaint(background.getPaint(o2d.getBounds2D()));
          g2d.fill(o2d);
        }

        // The outline is drawn only when a stroke exists and the foreground color type is not 0.
        if (stroke != null && foreground.getType() != 0) {
          g2d.setStroke(stroke.createStroke());
          g2d.setPaint(foreground.getPaint(o2d.getBounds2D()));
          g2d.draw(o2d);
        }
      }
      catch (Throwable ex) {
        // Paint failures are logged here and do not propagate to the caller.
        Logging.logWarning(ex);
      }
    }
  }
}
