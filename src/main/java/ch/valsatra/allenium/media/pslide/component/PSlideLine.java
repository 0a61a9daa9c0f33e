package ch.valsatra.allenium.media.pslide.component;

import ch.valsatra.allenium.media.pslide.SlideAnchorInterface;
import ch.valsatra.allenium.media.pslide.SlideStrokeInterface;
import ch.valsatra.allenium.media.pslide.util.SlideStroke;
import ch.valsatra.util.Logging;

import edu.umd.cs.piccolo.util.PPaintContext;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Straight line component.
 * The line is moveable and constrained between 2 anchors (p1, p2).<br>
 * The component has a flag that keeps track of the points position
 * of the components point drawn if the bounds
 * are undefined. Use <code>isUpperleft()</code> to get corner location.
 *
 * @see SlideAnchorInterface
 * @see SlideStrokeInterface
 */
public class PSlideLine
    extends PSlideComponent implements SlideAnchorInterface, SlideStrokeInterface {
  private static final long serialVersionUID = -6504836619607905475L;

  /**
   * True while updateBoundsAndCorner runs, so bounds set from the anchors do not rewrite the
   * anchors from the bounds.
   */
  private transient boolean selfEvent;
  /**
   * True when the line runs between the top-left and bottom-right corners of its bounds. False for
   * the top-right to bottom-left diagonal.
   */
  private boolean upperleft = true;
  private double p1x;
  private double p1y;
  private double p2x;
  private double p2y;
  private SlideStroke stroke = new SlideStroke();


  /**
   * Constructor.
   */
  public PSlideLine() {
  }


  /**
   * Sets the bounds of the line to the passed bounds.
   * The bounds are surrounding the line and never smaller an the current stroke.
   * @param r Rectangle2D The new bounds of the line.
   * @return boolean
   */
  public boolean setBounds(Rectangle2D r) {
    return this.setBounds(r.getX(), r.getY(), r.getWidth(), r.getHeight());
  }


  /**
   * Sets the bounds of the line to the passed bounds.
   * The bounds are surrounding the line and never smaller an the current stroke.
   * @param aX double
   * @param aY double
   * @param aWidth double
   * @param aHeight double
   * @return boolean
   */
  public boolean setBounds(double aX, double aY, double aWidth, double aHeight) {

    // Width and height never drop below the stroke thickness, or below 1 without a stroke. With
    // stroke 3, setBounds(10, 40, 20, 0) pads the height to 3 and sets the points to (10, 40) and
    // (30, 43). The line is then painted at y 41.5 from x 11.5 to 28.5.
    double d = stroke != null ? stroke.getStrokeThickness() : 1;
    if (aWidth < d) {
      aWidth = d;
    }
    if (aHeight < d) {
      aHeight = d;
    }
    this.updatePoints(aX, aY, aWidth, aHeight);
    return super.setBounds(aX, aY, aWidth, aHeight);
  }


  /**
   * Status query.
   * @return boolean <code>true</code> if the original line was upper left to low right.
   */
  public boolean isUpperleft() {
    return this.upperleft;
  }


  /**
   * Sets the orientation flag used when the end points are derived from the bounds.
   * @param aFlag boolean <code>true</code> line is oriented from upper (X1/Y1) to lower (X2/Y2-right.
   */
  public void setUpperleft(boolean aFlag) {
    this.upperleft = aFlag;
  }


  /**
   *
   * @param aIndex int
   * @return Point2D
   * @see SlideAnchorInterface#getAnchorPoint(int aIndex)
   */
  public Point2D getAnchorPoint(int aIndex) {
    // Any index other than 0 means the second point. The same holds for the other anchor accessors
    // and for modifyAnchor.
    if (aIndex == 0) {
      return new Point2D.Double(p1x, p1y);
    }
    else {
      return new Point2D.Double(p2x, p2y);
    }
  }


  /**
   *
   * @param i int
   * @return double
   * @see SlideAnchorInterface#getAnchorX(int i)
   */
  public double getAnchorX(int i) {
    if (i == 0) {
      return p1x;
    }
    else {
      return p2x;
    }
  }


  /**
   *
   * @param i int
   * @return double
   * @see SlideAnchorInterface#getAnchorY(int i)
   */
  public double getAnchorY(int i) {
    if (i == 0) {
      return p1y;
    }
    else {
      return p2y;
    }
  }


  /**
   *
   * @return int
   * @see SlideAnchorInterface#getAnchorCount()
   */
  public int getAnchorCount() {
    return 2;
  }


  public void modifyAnchor(int i, double x, double y) {
    if (i == 0) {
      p1x = x;
      p1y = y;
    }
    else {
      p2x = x;
      p2y = y;
    }
    // Bounds and orientation are recomputed from the moved point.
    updateBoundsAndCorner(i);
  }


  /**
   *
   * @param i int
   * @see SlideAnchorInterface#removeAnchor(int i)
   */
  public void removeAnchor(int i) {

  }


  /**
   *
   * @param i int
   * @param x double
   * @param y double
   * @see SlideAnchorInterface#insertAnchor(int i, double x, double y)
   */
  public void insertAnchor(int i, double x, double y) {

  }


  /**
   * Returns the stroke associated with the line.
   * @return SlideStroke The associated stroke.
   * @see ch.valsatra.allenium.media.pslide.SlideStrokeInterface#getStroke()
   */
  public SlideStroke getStroke() {
    return stroke;
  }


  /**
   * Assignes the passed stroke to the line.
   * @param aStroke SlideStroke The stroke to assign.
   * @see ch.valsatra.allenium.media.pslide.SlideStrokeInterface#setStroke(ch.valsatra.allenium.media.pslide.util.SlideStroke)
   */
  public void setStroke(SlideStroke aStroke) {
    stroke = aStroke;
    // Reapplies the current bounds so the minimum size follows the new thickness. This also
    // rederives both end points from the bounds.
    this.setBounds(this.getX(), this.getY(), this.getWidth(), this.getHeight());
  }


  public boolean canHaveNoStroke() {
    return false;
  }


  /**
   * Signal component line bounds changes based on the adjusted end points.
   * Expects points p1xy and p2xy to be modified before calling this method.
   * After bounds update the corner location is updated accordingly.
   * @param aAnchorIndex int Index of the modified anchor.
   */
  private void updateBoundsAndCorner(int aAnchorIndex) {
    try {
      selfEvent = true;

      double x, y, w, h, d;

      d = stroke != null ? stroke.getStrokeThickness() : 1;

      x = Math.min(p1x, p2x);
      y = Math.min(p1y, p2y);
      // Example: points (10, 40) and (30, 40) with stroke 3 give bounds (10, 40, 20, 3).
      w = Math.max(d, Math.abs(p1x - p2x));
      h = Math.max(d, Math.abs(p1y - p2y));
      // Orientation is upper-left when both coordinates grow together from one point to the other.
      // A horizontal or vertical line always counts as upper-left. Points (10, 40) and (30, 20)
      // give false.
      upperleft = (p1x <= p2x && p1y <= p2y) || (p2x <= p1x && p2y <= p1y);
      super.setBounds(x, y, w, h);
    }
    finally {
      selfEvent = false;
    }
  }


  /**
   * Updates the line end points to the passed bounds.<br>
   * The end points depends on the lines orientation (<code>isUpperleft</code>).
   * @param aX double Left edge of the bounds.
   * @param aY double Top edge of the bounds.
   * @param aWidth double Width of the bounds.
   * @param aHeight double Height of the bounds.
   */
  private void updatePoints(double aX, double aY, double aWidth, double aHeight) {
    if (selfEvent) {
      return;
    }

    double x1, y1, x2, y2;

    x1 = aX;
    y1 = aY;
    x2 = aX + aWidth;
    y2 = aY + aHeight;
    // Otherwise the first point takes the top-right corner and the second the bottom-left.
    if (upperleft) {
      p1x = x1;
      p1y = y1;
      p2x = x2;
      p2y = y2;
    }
    else {
      p1x = x2;
      p1y = y1;
      p2x = x1;
      p2y = y2;
    }
  }


  /**
   * Nothing is drawn without a model or while painting is disabled. Both end points are moved
   * toward each other by half the stroke in x and y.
   */
  protected void paint(PPaintContext paintContext) {
    if (model != null && model.isPaintingEnabled()) {
      // Render line
      try {
        if (stroke != null) {
          double st = stroke.getStrokeThickness();
          double st2 = st / 2d;
          double sx = p1x <= p2x ? st2 : -st2;
          double sy = p1y <= p2y ? st2 : -st2;
          Line2D l2d = new Line2D.Double(p1x + sx, p1y + sy, p2x - sx, p2y - sy);
          Graphics2D g2d = paintContext.getGraphics();

          // The foreground paint is fitted to the bounds of the drawn line.
          g2d.setPaint(foreground.getPaint(l2d.getBounds2D()));
          g2d.setStroke(stroke.createStroke());
          g2d.draw(l2d);
        }

      }
      catch (Throwable ex) {
        Logging.logWarning(ex);
      }
    }
  }


  /**
   * Returns the primary component name.
   * Component name is used as class identifier and reflected
   * in the frame caption of the component.
   * Can not be edited in the properties dialog.
   * @return String The primary component name.
   */
  public String getComponentName() {
    return "COMP_LINE";
  }
}
