package ch.valsatra.allenium.media.pslide.component;

import edu.umd.cs.piccolo.PNode;

import java.util.Iterator;

/**
 * Group component manages collections of components resized together
 * such as tables.
 *
 */
public class PSlideGroup
    extends PSlideComponent {
  private static final long serialVersionUID = -7410395900183835833L;

  // Previous location
  private double oldX;
  /**
   * Last bounds origin seen. Both start at zero, so a first bounds update at (10, 20) also shifts
   * the children by (10, 20).
   */
  private double oldY;


   /**
    * Constructor
    */
  public PSlideGroup() {
  }


  /**
   * Returns the primary component name.
   * Component name is used as class identifier and reflected
   * in the frame caption of the component.
   * Can not be edited in the properties dialog.
   * @return String The primary component name.
   */
  public String getComponentName() {
    return "COMP_GROUP";
  }


  /**
   * Only a move of the origin shifts the children, by the difference: going from (10, 20) to (15,
   * 18) moves each child by (5, -2). A pure resize leaves them in place.
   */
  protected void internalUpdateBounds(double x, double y, double width,
                                      double height) {
    // Relocate children on move
    if (oldX != x || oldY != y) {
      this.layoutCellComponents(x - oldX, y - oldY);
      oldX = x;
      oldY = y;
    }
  }


  private void layoutCellComponents(double adX, double adY) {

    Iterator iter = this.getChildrenIterator();
    PNode child;
    while (iter.hasNext()) {
      child = (PNode) iter.next();
      child.setBounds(child.getX() + adX,
                      child.getY() + adY,
                      child.getWidth(),
                      child.getHeight());
    }

  }
}
