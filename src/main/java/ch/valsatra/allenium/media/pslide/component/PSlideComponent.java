package ch.valsatra.allenium.media.pslide.component;

import ch.valsatra.allenium.media.pslide.SlideInterface;
import ch.valsatra.allenium.media.pslide.SlideReviseValueInterface;
import ch.valsatra.allenium.media.pslide.layout.SlideLayoutInterface;
import ch.valsatra.allenium.media.pslide.model.SlideManagerInterface;
import ch.valsatra.allenium.media.pslide.model.SlideModelInterface;
import ch.valsatra.allenium.media.pslide.util.SlideFactory;
import ch.valsatra.piccolo.PColor;
import ch.valsatra.util.Deallocate;
import ch.valsatra.util.Logging;
import ch.valsatra.util.SystemUtility;

import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.util.PBounds;
import edu.umd.cs.piccolo.util.PPaintContext;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The component is the base class for all slide objects. It extends PNode
 * to enable the object to be visible as graphic on a drawing surface.<br>
 * The component further references to its model which contains all
 * interactive functionality and overwrites PNode methods to override actual
 * data for view purpose.<br>
 * Also properties such as foreground color, background color are managed by
 * the model but set to underlaying node to react to changes.
 *
 */
public class PSlideComponent extends PNode implements
    SlideInterface {
  private static final long serialVersionUID = 305889861986172565L;

  /**
   * Set once by _deallocate, so later calls, including the one from finalize, do nothing. It is
   * transient, so it starts false after deserialization.
   */
  private transient boolean deallocated;
  /**
   * Background color. The color is shared by the component itself and the model.
   */
  protected PColor background;
  /**
   * Foreground color. The color is shared by the component itself and the model.
   */
  protected PColor foreground;
  /**
   * The name of the object. SlideStudio assigns human readable
   * object names to findable components.
   * The name can be edited in the 'Properties' dialog.
   */
  protected String name;
  /**
   * The object id is a sytem generated value that uniquely names a component.
   * It keeps a reference to the component as long as the component resides
   * in the same layout part.<br>
   * In lieu to the object name, it can not be edited in the properties dialog
   * but it remains more stable between layouts.
   */
  protected String objectid;
  /**
   * The revise (variable) name.
   * Identifies the component if its attribute values should
   * be revised.<br>
   * The revise name can be edited in the properties dialog
   * of the component.
   */
  protected String reviseName;
  /**
   * The revise (variable) type.
   * See SlideReviseValueInterface for revise type definitions.
   * @see ch.valsatra.allenium.media.pslide.SlideReviseValueInterface
   */
  protected int reviseType;
  /**
   * Internal flag with component specific meaning.
   */
  protected boolean reviseDiscriminator;
  /**
   * The assigned component layout manager.
   * A layout manager is not visible and has no model
   * but it controls the layout of child components.
   */
  protected SlideLayoutInterface layout;
  /**
   * The assigned component model.
   * All interactive behaviour including data handling
   * must reside in the model.<br>
   * A component must not perform any direct calculation on data
   * for interactive behaviour.
   */
  protected transient SlideModelInterface model;
  /**
   * Primary component reference.
   */
  protected transient SlideManagerInterface manager;
  // The runtime zoom factor of the component.
  protected transient double zoomFactor = 1d;
  protected boolean moveable = true;
  protected boolean resizeable = true;
  protected boolean visible = true;
  protected boolean focusable;


  /**
   * Defaults are black on white, not focusable, and movable, resizable and visible. Subclass
   * overrides of setForeground and setBackground already run here, before the subclass fields are
   * initialised.
   */
  protected PSlideComponent() {
    super();

    this.setForeground(new PColor(Color.black));
    this.setBackground(new PColor(Color.white));
    this.setFocusable(false);
    this.moveable = true;
    this.resizeable = true;
    this.visible = true;
    // The id joins the last seven digits of the current time in milliseconds with the last four
    // digits of the identity hash. Example: a time ending in 1234567 and a hash of 98765 give
    // 12345670000 + 8765, which is "12345678765".
    this.objectid = Long.toString((System.currentTimeMillis() % 10000000) * 10000 +
        (System.identityHashCode(this) % 10000));
  }


  /**
   * Releases all referenced screen ressources and deallocates model.<br>
   * Components implementing screen ressources which are still referenced in the model must
   * remove all model references in their self implementation.
   */
  public void _deallocate() {
    // The flag is set before anything is released, so a child or model that calls back into this
    // method returns at once.
    if (!this.deallocated) {
      deallocated = true;

      // Children are released first, each in its own try, so one failure is logged and the rest
      // are still released. Only children implementing Deallocate are touched.
      Iterator iter = getChildrenIterator();
      Object o;
      while (iter.hasNext()) {
        o = iter.next();
        if (o instanceof Deallocate) {
          try {
            ((Deallocate) o)._deallocate();
          }
          catch (Throwable ex) {
            Logging.logWarning(ex);
          }
        }
      }

      // The model reference is cleared only when its _deallocate returns normally. A thrown error
      // is logged and the reference stays.
      try {
        if (model != null) {
          model._deallocate();
        }
        model = null;
      }
      catch (Throwable ex) {
        Logging.logWarning(ex);
      }

      // The layout follows the same rule as the model.
      try {
        if (layout instanceof Deallocate) {
          ( (Deallocate) layout)._deallocate();
        }
        layout = null;
      }
      catch (Throwable ex) {
        Logging.logWarning(ex);
      }

      // Children are detached last, after each has been released.
      this.removeAllChildren();
    }
  }


  /**
   * After an explicit _deallocate this call does nothing because of the flag. Errors from the
   * superclass finalize are swallowed.
   */
  protected void finalize() {
    this._deallocate();
    try {
      super.finalize();
    }
    catch (java.lang.Throwable t) {}
  }


  /**
   * Restores the runtime zoom factor of a deserialized component to its initial value.
   */
  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException,
      ClassNotFoundException {
    in.defaultReadObject();
    zoomFactor = 1d;
  }


  /**
   * Returns the primary component name.<br>
   * The component name is used as a component 'Class' identifier and reflected
   * in the frame caption of the component. The component name is persisted with the component
   * and can not be edited in the properties dialog.
   * @return The primary component name.
   */
  public String getComponentName() {
    return "COMP_COMPONENT";
  }


  /**
   * Returns the default model name associated with the component.
   * The component creates and attaches the 'DefaultModelName'
   * model when models are loaded and no model is set.
   * @return The default model name.
   */
  public String getDefaultModelName() {
    return "MODEL_DEFAULT";
  }


  /**
   * Collects and returns all child components actually having a revise value.
   * If the component itself is revisable it gets added first to the container that is returned.
   * @param aCateogry int The revise category to collect.
   * @return ArrayList The collected revise components whereas <code>null</code> is returned if none found.
   */
  public ArrayList<SlideReviseValueInterface> enumerateReviseComponent(int aCateogry) {
    // The list is created only when something matches, so the result is null rather than empty
    // when nothing does.
    ArrayList<SlideReviseValueInterface> v = null;

    // A match needs both the requested category and a non-empty revise name. The cast below
    // requires any subclass that can match to implement SlideReviseValueInterface.
    if (this.reviseType == aCateogry && this.reviseName != null &&
        this.reviseName.length() > 0) {
      v = new ArrayList<SlideReviseValueInterface>();
      v.add( (SlideReviseValueInterface) this);
    }

    PNode c;
    SlideInterface comp;
    ArrayList<SlideReviseValueInterface> rcomps;
    Iterator siter = this.getChildrenIterator();
    // Children are searched depth first in child order, so results list this component first, then
    // each subtree in turn.
    while (siter.hasNext()) {
      c = (PNode) siter.next();
      if (c instanceof SlideInterface) {
        comp = (SlideInterface) c;
        rcomps = comp.enumerateReviseComponent(aCateogry);
        if (rcomps != null) {
          Iterator<SlideReviseValueInterface> iter = rcomps.iterator();
          while (iter.hasNext()) {
            if (v == null) {
              v = new ArrayList<SlideReviseValueInterface>();
            }
            v.add(iter.next());
          }
        }
      }
    }

    return v;
  }


  /**
   * Returns the component name assigned.
   * Unset unless set in properties dialog.
   * @return The object name.
   */
  public String getObjectName() {
    return name;
  }


  /**
   * Returns the human readable component id.
   * The id is the unique identification of the component and maintained in the hierarchy.
   * The id keeps unique through layouts as long as hierarchical locations is
   * maintained and is used as for mapping.
   * @return
   * @see SlideInterface#getObjectId()
   */
  public String getObjectId() {
    return objectid;
  }


  /**
   * Assigns the object id of this component as a human readable string.
   * @param aId String
   * @see SlideInterface#setObjectId(String aObjectId)
   */
  public void setObjectId(String aId) {
    this.objectid = aId;
  }


  /**
   * Assigns the object name to the component.
   * Can be edited in the 'Properties' dialog.
   * @param aName String
   */
  public void setObjectName(String aName) {
    this.name = aName;
  }


  /**
   * Returns the revise name associated with this component.
   * If the component revise type do not match <code>null</code> is returned.
   * @param type int For the revise type to match.
   * @return String The revise name.
   */
  public String getReviseName(int type) {
    if (this.reviseType == type) {
      return reviseName;
    }
    else {
      return null;
    }
  }


  /**
   * Returns the revise name assigned to the component.
   * @return The revise name.
   * @see SlideReviseValueInterface
   */
  public String getVariableName() {
    return this.reviseName;
  }


  /**
   * Assigns the revise name to the component.
   * @param name String The assigned name.
   */
  public void setVariableName(String name) {
    this.reviseName = name;
  }


  /**
   * Assigns the revise category to the component.
   * See SlideReviseValueInterface for component categories.
   * @param aCategory int
   * @see ch.valsatra.allenium.media.pslide.SlideReviseValueInterface
   */
  public void setVariableCategory(int aCategory) {
    this.reviseType = aCategory;
  }


  /**
   * Returns the revise category assigned to the component.
   * See SlideReviseValueInterface for component categories.
   * @return int The revise category.
   * @see ch.valsatra.allenium.media.pslide.SlideReviseValueInterface
   */
  public int getVariableCategory() {
    return this.reviseType;
  }


  /**
   * Returns the revise type assigned to the component.
   * Returns 0 as the base component is not revisable.
   * @return int The revise type.
   */
  public int getVariableType() {
    return 0;
  }


  /**
   * Assigns a revise type to the component.
   * Override in derived implementation if revise is supported.
   * @param aType int The revise type to assign.
   */
  public void setVariableType(int aType) {

  }


  public String getVariableValue() {
    return "";
  }


  public void setVariableValue(String text) {

  }


  /**
   * True when c is a child or any deeper descendant, compared by identity. A component is not its
   * own parent.
   */
  public boolean isParentOf(SlideInterface c) {
    Iterator children = this.getChildrenIterator();
    Object o;

    while (children.hasNext()) {
      o = children.next();
      if (c == o) {
        return true;
      }
      else if (o instanceof SlideInterface) {
        if ( ( (SlideInterface) o).isParentOf(c)) {
          return true;
        }
      }
    }
    return false;
  }


  /**
   * Stores the manager, creates the default model only when none is set, and binds the model to
   * this component before recursing into the children. A failure here or in one child is logged
   * and does not stop the remaining children.
   */
  public void loadModels(SlideManagerInterface manager) {
    this.manager = manager;

    try {
      if (model == null) {
        // getDefaultModelName may be overridden, so the model type depends on the subclass.
        model = SlideFactory.createSlideModel(this.getDefaultModelName());
      }
      model.setAssociations(this, manager);
    }
    catch (Throwable ex) {
      Logging.logWarning(ex);
    }

    SlideInterface comp;
    Iterator children = this.getChildrenIterator();
    Object o;

    while (children.hasNext()) {
      o = children.next();
      if (o instanceof SlideInterface) {
        try {
          comp = (SlideInterface) o;
          comp.loadModels(manager);
        }
        catch (Throwable ex) {
          Logging.logWarning(ex);
        }
      }
    }
  }


  /**
   * Without a layout the children keep their own bounds.
   */
  protected void layoutChildren() {
    if (layout != null) {
      layout.layoutNode(this);
    }
  }


  public SlideModelInterface getModel() {
    return model;
  }


  public void setModel(SlideModelInterface aModel) {
    model = aModel;
  }


  public void setLayout(SlideLayoutInterface aManager) {
    layout = aManager;
  }


  public SlideLayoutInterface getLayout() {
    return layout;
  }


  public SlideManagerInterface getManager() {
    return this.manager;
  }


  /**
   * In studio mode every component can be picked, hidden or not. Otherwise both the PNode pickable
   * flag and the component's own visible flag must be set. That visible flag is a separate field
   * from PNode visibility.
   */
  public boolean getPickable() {
    if (model != null && model.getManager() != null &&
        model.getManager().isStudioMode()) {
      return true;
    }

    if (super.getPickable() && this.getCompVisible()) {
      return true;
    }

    return false;
  }


  public boolean getCompVisible() {
    return this.visible;
  }


  public void setCompVisible(boolean aVisible) {
    this.visible = aVisible;
  }


  public boolean isInteractive() {
    return false;
  }


  public boolean isStickyComponent() {
    return false;
  }


  /**
   * Reads the bounds origin, not the offset, and returns a new point on each call.
   */
  public Point2D getLocation() {
    PBounds bounds = this.getBoundsReference();
    return new Point2D.Double(bounds.getX(), bounds.getY());
  }


  public void setLocation(Point2D aPoint) {
    setX(aPoint.getX());
    setY(aPoint.getY());
  }


  public void setForeground(PColor aColor) {
    foreground = aColor;
  }


  public PColor getForeground() {
    return foreground;
  }


  public void setBackground(PColor aColor) {
    background = aColor;
  }


  public PColor getBackground() {
    return background;
  }


  /**
   * Rotates the component around it's central point without moving the component.
   * @param aValue double
   */
  public void setRotationInPlace(double aValue) {
    // Works on the change in angle: turning from π/6 to π/2 rotates by the difference π/3 around
    // the centre.
    double rotation = getRotation();
    if (rotation == aValue) {
      return;
    }

    this.rotateInPlace(aValue - rotation);
    rotation = getRotation();

    // Once back at zero or a full turn, the offset left by rotating is folded into the bounds and
    // reset to zero. An unrotated node then carries its position in its bounds alone.
    if (SystemUtility.equalFloat(rotation, 0.0) ||
        SystemUtility.equalFloat(rotation, Math.PI * 2d)) {
      // No rotation line horizontal -> correct offset for
      // invalid rotation value
      Point2D offset = this.getOffset();
      this.setOffset(0d, 0d);
      this.setBounds(this.getX() + offset.getX(), this.getY() + offset.getY(),
                     this.getWidth(), this.getHeight());
    }

    // Listeners are notified even when the bounds themselves did not change.
    this.signalBoundsChanged();
  }


  /**
   * Hub for managing output priorities.
   * If the node implements a model and the model is still busy then
   * no paint will happen.
   * If for any reason the model is not set then paint is take place.
   */
  public void repaint() {
    // While the model has painting disabled, repaint requests are dropped.
    if (model != null && !model.isPaintingEnabled()) {
      return;
    }

    super.repaint();
  }


  /**
   * The previous zoom is undone before the new one is applied, both about the centre of the
   * current bounds, so zooms never compound. Example: at 2, setting 0.5 scales by 1/2 back to 1,
   * then by 0.5. A factor of 1 skips scaling. A zero factor would make the next call divide by
   * zero.
   */
  public void setZoomFactor(double aZoom) {
    double x = this.getX() + this.getWidth() / 2d;
    double y = this.getY() + this.getHeight() / 2d;

    if (!SystemUtility.equalFloat(zoomFactor, 1.0)) {
      this.scaleAboutPoint(1.0 / zoomFactor, x, y);
    }
    zoomFactor = aZoom;
    if (!SystemUtility.equalFloat(zoomFactor, 1.0)) {
      this.scaleAboutPoint(zoomFactor, x, y);
    }
  }


  public boolean getResizeable() {
    return this.resizeable;
  }


  public void setResizeable(boolean aValue) {
    this.resizeable = aValue;
  }


  public boolean getMoveable() {
    return this.moveable;
  }


  public void setMoveable(boolean aValue) {
    this.moveable = aValue;
  }


  /**
   * Returns the topmost ancestor, which may be any PNode, or this component when it has no parent.
   */
  public PNode getRootComponent() {
    PNode previous = this;
    PNode parent = this.getParent();
    while (parent != null) {
      previous = parent;
      parent = parent.getParent();
    }
    return previous;
  }


  public void setFocusable(boolean aFocusable) {
    this.focusable = aFocusable;
  }


  /**
   * As PNode.fullPaint, but the children are painted through paintChildren, so subclasses can
   * change how they are painted.
   */
  public void fullPaint(PPaintContext paintContext) {
    if (getVisible() && fullIntersects(paintContext.getLocalClip())) {
      paintContext.pushTransform(getTransformReference(false));
      paintContext.pushTransparency(getTransparency());
      if (!getOccluded()) {
        paint(paintContext);
      }
      paintChildren(paintContext);
      paintAfterChildren(paintContext);
      paintContext.popTransparency(getTransparency());
      paintContext.popTransform(getTransformReference(false));
    }
  }


  /** paintChildren<br> paints all children */
  protected void paintChildren(PPaintContext paintContext) {
    for (int i = 0; i < getChildrenCount(); i++) {
      getChild(i).fullPaint(paintContext);
    }
  }
}
