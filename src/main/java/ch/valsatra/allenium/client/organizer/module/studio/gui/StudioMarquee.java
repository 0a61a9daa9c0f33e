/*
 * The marquee is a Piccolo node drawn as a thin outline around the component currently selected in
 * the studio slide handler. It carries resize handles and, for components with anchors, one handle
 * per anchor point. A selection arrives over the info bus and is handled by select, which moves
 * the listeners and handles from the old node to the new one and stores the new node in the
 * handler held in the state repository. Two bounds listeners keep marquee and selection in step in
 * both directions, and the shared selfEvent flag stops them from calling each other in a loop.
 * Moves and handle drags show the component's name and coordinates in a tooltip, and the end of
 * each handle drag reports the slide data as changed.
 */
package ch.valsatra.allenium.client.organizer.module.studio.gui;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.organizer.module.ModelUserActionEvent;
import ch.valsatra.allenium.client.organizer.module.studio.handler.slide.StudioSlideHandler;
import ch.valsatra.allenium.client.runtime.cache.NodeCache;
import ch.valsatra.allenium.media.pslide.Slide;
import ch.valsatra.allenium.media.pslide.SlideAnchorInterface;
import ch.valsatra.allenium.media.pslide.SlideInterface;
import ch.valsatra.allenium.media.pslide.SlideLinked;
import ch.valsatra.allenium.media.pslide.SlidePictureInterface;
import ch.valsatra.allenium.media.pslide.SlideTemplate;
import ch.valsatra.allenium.media.pslide.component.PSlideCell;
import ch.valsatra.allenium.media.pslide.component.PSlideTable;
import ch.valsatra.allenium.media.pslide.component.PSlideText;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.infobus.InfoBusEvent;
import ch.valsatra.runtime.infobus.InfoBusListener;
import ch.valsatra.util.Deallocate;
import ch.valsatra.util.Logging;
import ch.valsatra.util.SystemUtility;

import edu.umd.cs.piccolo.PCanvas;
import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.event.PBasicInputEventHandler;
import edu.umd.cs.piccolo.event.PInputEvent;
import edu.umd.cs.piccolo.util.PAffineTransform;
import edu.umd.cs.piccolo.util.PBounds;
import edu.umd.cs.piccolo.util.PDimension;
import edu.umd.cs.piccolo.util.PPaintContext;
import edu.umd.cs.piccolo.util.PPickPath;
import edu.umd.cs.piccolox.handles.PBoundsHandle;
import edu.umd.cs.piccolox.handles.PHandle;
import edu.umd.cs.piccolox.util.PBoundsLocator;
import edu.umd.cs.piccolox.util.PLocator;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implements Deallocate because the constructor subscribes to the global info bus, and only
 * _deallocate removes that subscription again.
 */
public class StudioMarquee extends PNode implements Deallocate {

  // --------------------------------------------------------------------
  // CLASS ITEMS
  // --------------------------------------------------------------------

  private static final long serialVersionUID = 4209010721885254885L;

  static {
    // default handle shape of 8x8
    PHandle.DEFAULT_HANDLE_SHAPE = new Rectangle2D.Double(0, 0, 8, 8);
  }

  // --------------------------------------------------------------------
  // INSTANCE ITEMS
  // --------------------------------------------------------------------

  private transient boolean deallocated;

  // property change events from selected objects and the marquee
  // should not trigger any event since they were self called
  private transient boolean selfEvent;

  // listener for selecting a new object
  private transient InfoBusListener selectListener;
  
  /**
   * Receives the status text built by updateStatusText while the marquee is moved or a handle is
   * dragged.
   */
  private transient  StudioTooltip tooltipWindow;

  /**
   * Added to the newly selected node's "bounds" property in select, and removed from that node
   * when another node is selected.
   */
  private transient PropertyChangeListener boxListener;

  /**
   * Canvas position of the mouse when a move started; it is null outside a move, which turns
   * doMove into a no-op.
   */
  private transient Point2D moveStartPosition;

  /**
   * Global origin of the marquee at the start of a move, stored as a cloned copy; doMove adds the
   * mouse delta to it.
   */
  private transient Point2D moveStartMarquePosition;
  
  /**
   * Holds one handle per anchor of the selected node, created in anchor index order; its size is
   * compared with getAnchorCount to decide whether the handles must be rebuilt.
   */
  private transient ArrayList<MarqueeAnchorHandle> anchorHandles;

  /**
   * Resize handles built by createBoundsHandles; which edges and corners get a handle depends on
   * the type of the selected component.
   */
  private transient ArrayList<MarqueeBoundsHandle> boundsHandles;

  /**
   * Starts hidden, not pickable and at a 1x1 placeholder rectangle; it becomes visible only when
   * select receives a non-null node.
   */
  public StudioMarquee(PCanvas aCanvas, StudioTooltip aTooltipWindow) {
    tooltipWindow = aTooltipWindow;
    anchorHandles = new ArrayList<MarqueeAnchorHandle>();
    boundsHandles = new ArrayList<MarqueeBoundsHandle>();
    setPaint(Color.black);
    setVisible(false);
    setPickable(false);
    setBounds(10, 10, 1, 1);
    
    // Marquee to selection: when the marquee's bounds change through a handle drag or doMove, the
    // new rectangle is pushed to the selected node. The listener does nothing while selfEvent is
    // set, because those changes come from this class.
    addPropertyChangeListener("bounds", new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler");
        if (selfEvent || studioObject == null || studioObject.getSelected() == null)
          return;
          
        try {
          selfEvent = true;
          PNode selected = (PNode) studioObject.getSelected();
          // A marquee narrower or lower than 5 units counts as collapsed: the selection is left
          // alone and the marquee is refitted around it. Example: dragging the east handle until
          // the width is 3 snaps the marquee back to the node's bounds plus the 2-unit margin.
          if (getWidth() < 5 || getHeight() < 5)
            setBoundsOfMarquee(selected);
          else {
            // Otherwise the margin is stripped and the rectangle is applied to the node, with its
            // rotation taken into account.
            setBoundsOfSelected(studioObject.getSelected());
            selected.repaint();
          }
        }
        catch (Throwable ex) {
          Logging.logWarning(ex);
        }
        finally {
          // Cleared in finally so that an exception cannot leave both bounds listeners muted.
          selfEvent = false;
        }
      }
    });
    
    // Selection to marquee: runs when the selected node's bounds change elsewhere. The marquee is
    // refitted, and the fitted rectangle is then written back through setBoundsOfSelected, which
    // passes the node through the same margin and rotation math.
    boxListener = new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler");
        if (selfEvent || studioObject == null || studioObject.getSelected() == null)
          return;

        try {
          selfEvent = true;
          PNode selected = (PNode) studioObject.getSelected();
          setBoundsOfMarquee(selected);
          setBoundsOfSelected((SlideInterface) selected);

          // update anchor positions
          if (selected instanceof SlideAnchorInterface) {
            // Adding or removing an anchor changes the count, so the handles are rebuilt; with an
            // unchanged count only their positions are refreshed, since each locator reads its
            // anchor by index.
            if (((SlideAnchorInterface) selected).getAnchorCount() != anchorHandles.size()) {
              removeAnchorHandles();
              createAnchorHandles(selected);
            }
            else
              updateAnchorHandles();
          }
        }
        catch (Throwable ex) {
          Logging.logWarning(ex);
        }
        finally {
          selfEvent = false;
        }
      }
    };
    
    // Receives every ModelUserActionEvent but acts only on action code 54, whose object becomes
    // the node to select; a null object clears the selection and hides the marquee.
    selectListener = new InfoBusListener() {
      @Override
      public void processInfoBusEvent(InfoBusEvent evt) {
        ModelUserActionEvent mua = (ModelUserActionEvent) evt;
        if (mua.getAction() == 54)
          select((PNode) mua.getObject());
      }
    };
    AppEnv.infoBus.addInfoBusListener(ModelUserActionEvent.class, selectListener);
  }

  @Override
  public void _deallocate() {
    // The flag makes a second call do nothing.
    if (!deallocated) {
      deallocated = true;
      if (selectListener != null)
        AppEnv.infoBus.removeInfoBusListener(ModelUserActionEvent.class, selectListener);
    }
  }

  // user selects a component of the page
  private void select(PNode aNode) {
    // selfEvent stays raised for the whole swap, so the setBounds calls made here do not reach the
    // marquee's bounds listener and resize the old or new node.
    try {
      // signal that there are only selfcalls
      selfEvent = true;
      
      StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler");
      PNode selected = (PNode) studioObject.getSelected();
      
      // Selecting the node that is already selected returns early; finally still clears selfEvent,
      // but no repository event is fired.
      if (selected == aNode)
        return;
      
      // disable current
      if (studioObject.getSelected() != null) {
        // Teardown of the old selection is guarded on its own, so a failure there still lets the
        // new node be selected.
        try {
          selected.removePropertyChangeListener("bounds", boxListener);
          setVisible(false);
          removeBoundsHandles();
          removeAnchorHandles();
        }
        catch (Throwable ex) {
          Logging.logWarning(ex);
        }
      }
      // Resets the marquee to the same placeholder rectangle used by the constructor before it is
      // fitted to the new node.
      setBounds(10, 10, 1, 1);
      
      // enable anchors if available
      selected = aNode;
      // Stored in the handler before the handles are built, because createBoundsHandles and
      // checkForEnabledMouseActions read the selection from there.
      studioObject.setSelected((SlideInterface) aNode);
      if (selected != null) {
        setBoundsOfMarquee(selected);
        createBoundsHandles();
        setVisible(true);
        // Keeps the marquee and its handles painted above the sibling components.
        moveToFront();
        createAnchorHandles(selected);
        // When the component may not be moved or resized, the handles stay visible but turn gray
        // and cannot be picked.
        enableBoundsHandle(checkForEnabledMouseActions(studioObject));
        selected.addPropertyChangeListener("bounds", boxListener);
      }
      // hide everything
      else
        setVisible(false);
    }
    finally {
      selfEvent = false;
    }
    // Tells state repository listeners that the handler's selection changed; this line is reached
    // only when the selection really changed.
    AppEnv.getStateRepository().fireStateRepositoryEvent("StudioSlideHandler", null);
  }

  // if mouse position hits a line, a specific
  // cursor should be shown
  public int hasLineCursor(double x, double y) {
    final StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler");
    if (!(studioObject.getSelected() instanceof SlideAnchorInterface))
      return -1;
    
    SlideAnchorInterface sai = (SlideAnchorInterface) studioObject.getSelected();
    int n = sai.getAnchorCount();
    if (n < 3)
      return -1;
    
    // Example with a handle size of 8 and anchors (0,0) and (100,0): the band has corners (-4,-4),
    // (96,-4), (104,4) and (4,4), so points up to about 4 units from the edge hit.
    double halfHandleSize = PHandle.DEFAULT_HANDLE_SIZE / 2f;
    int[] xarray = new int[4];
    int[] yarray = new int[4];
    
    for (int i = 0; i <= n; i++) {
      int k1 = (i) % n;
      int k2 = (i + 1) % n;
    
      final Point2D pa1 = sai.getAnchorPoint(k1);
      final Point2D pa2 = sai.getAnchorPoint(k2);

      xarray[0] = (int) Math.round(pa1.getX() - halfHandleSize);
      yarray[0] = (int) Math.round(pa1.getY() - halfHandleSize);
      xarray[1] = (int) Math.round(pa2.getX() - halfHandleSize);
      yarray[1] = (int) Math.round(pa2.getY() - halfHandleSize);
          
      xarray[2] = (int) Math.round(pa2.getX() + halfHandleSize);
      yarray[2] = (int) Math.round(pa2.getY() + halfHandleSize);
      xarray[3] = (int) Math.round(pa1.getX() + halfHandleSize);
      yarray[3] = (int) Math.round(pa1.getY() + halfHandleSize);

      final Polygon polygon = new Polygon(xarray, yarray, 4);
      if (polygon.contains(x, y))
        return k1;
    }
    return -1;
  }
    
  /**
   * Records where the move began; it must run before doMove, which does nothing while
   * moveStartPosition is null.
   */
  public void startMoving(PInputEvent aEvent) {
    moveStartMarquePosition = (Point2D) getGlobalBounds().getOrigin().clone();
    moveStartPosition = aEvent.getCanvasPosition();
  }
  
  public void doMove(PInputEvent aEvent) {
    if (moveStartPosition == null)
      return;
    
    Point2D dragPosition = aEvent.getCanvasPosition();
    
    if (dragPosition.getX() < 0 || dragPosition.getY() < 0)
      dragPosition = aEvent.getCanvasPosition();
    // The tooltip is placed at the raw mouse position, before dragPosition is overwritten with the
    // new origin.
    updateStatusText(dragPosition);
    // The new origin is the start origin plus the mouse delta. Example: start origin (50,40) and a
    // mouse going from (200,100) to (230,90) give (80,30). It is converted to local space, and
    // setX/setY then fire the bounds listener that moves the selection.
    dragPosition.setLocation(moveStartMarquePosition.getX() + dragPosition.getX() - moveStartPosition.getX(), moveStartMarquePosition.getY() + dragPosition.getY() - moveStartPosition.getY());
    dragPosition = globalToLocal(dragPosition);
    setX(dragPosition.getX());
    setY(dragPosition.getY());
  }
  
  /**
   * Clearing both start points makes later doMove calls no-ops until startMoving runs again.
   */
  public void endMove(PInputEvent aEvent) {
    moveStartPosition = null;
    moveStartMarquePosition = null;
  }  
    
  /**
   * Draws only the outline, with a 0.5-unit stroke in the node's paint colour; the inside stays
   * unfilled.
   */
  @Override
  protected void paint(PPaintContext paintContext) {
    try {
      Graphics2D g2d = paintContext.getGraphics();
      g2d.setPaint(getPaint());
      g2d.setStroke(new BasicStroke(5f * 0.1f));
      g2d.draw(getBoundsReference());
    }
    catch (Throwable ex) {
      Logging.logWarning(ex);
    }
  }

  /**
   * Detaches each bounds handle and empties the list; exceptions are swallowed so that a failed
   * removeChild does not stop the selection change.
   */
  private void removeBoundsHandles() {
    Iterator<MarqueeBoundsHandle> iter = boundsHandles.iterator();
    try {
      while (iter.hasNext()) {
        MarqueeBoundsHandle handle = iter.next();
        removeChild(handle);
        iter.remove();
      }
      while (iter.hasNext()) {
        MarqueeBoundsHandle handle = iter.next();
        removeChild(handle);
      }
    }
    catch (Throwable e) {
    }
  }

  /**
   * Detaches and forgets all anchor handles, leaving the list empty for createAnchorHandles.
   */
  private void removeAnchorHandles() {
    Iterator<MarqueeAnchorHandle> iter = anchorHandles.iterator();
    while (iter.hasNext()) {
      MarqueeAnchorHandle anchor = iter.next();
      removeChild(anchor);
      iter.remove();
    }
  }
  
  /**
   * The overridden invalidateFullBounds calls parentBoundsChanged, which makes each handle re-read
   * its locator and so the anchor's current coordinates.
   */
  private void updateAnchorHandles() {
    Iterator<MarqueeAnchorHandle> iter = anchorHandles.iterator();
    while (iter.hasNext()) {
      MarqueeAnchorHandle anchor = iter.next();
      anchor.invalidateFullBounds();
    }
  }
  
  /**
   * Creates one handle for each anchor index from 0 to count-1; components without anchors get
   * none.
   */
  private void createAnchorHandles(PNode selected) {
    if (selected instanceof SlideAnchorInterface) {
      SlideAnchorInterface sai = (SlideAnchorInterface) selected;
      int count = sai.getAnchorCount();
      for (int i = 0; i < count; i++) {
        MarqueeAnchorHandle anchor = new MarqueeAnchorHandle(new AnchorLocator(sai, i));
        addChild(anchor);
        anchorHandles.add(anchor);
      }
    }
  }
  
  /**
   * Reads the selection from the handler, so select must store it first. Every locator is bound to
   * the marquee, so dragging a handle resizes the marquee, and the marquee's bounds listener
   * passes the change on.
   */
  private void createBoundsHandles() {
    StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler");
    PNode selected = (PNode) studioObject.getSelected();

    // special for table cells
    if (selected instanceof PSlideCell && ((PSlideCell) selected).getParent() instanceof PSlideTable) {
      PSlideCell cell = (PSlideCell) selected;
      if (cell.getParent() instanceof PSlideTable) {
        // Table cells get only a south handle, so only their height can be dragged.
        MarqueeBoundsHandle handle = new MarqueeBoundsHandle(PBoundsLocator.createSouthLocator(this));
        boundsHandles.add(handle);
        addChild(handle);
        return;
      }
    }
    // special for text fields depending on constrainHeightToTextHeight
    else if (selected instanceof PSlideText) {
      PSlideText text = (PSlideText) selected;
      // Text whose height follows its content gets only east and west handles; any other text
      // falls through to the full set of eight.
      if (text.isConstrainHeightToTextHeight()) {
        MarqueeBoundsHandle handle = new MarqueeBoundsHandle(PBoundsLocator.createEastLocator(this));
        boundsHandles.add(handle);
        addChild(handle);
        handle = new MarqueeBoundsHandle(PBoundsLocator.createWestLocator(this));
        boundsHandles.add(handle);
        addChild(handle);
        return;
      }
    }

    // regular components
    MarqueeBoundsHandle handle = new MarqueeBoundsHandle(PBoundsLocator.createEastLocator(this));
    boundsHandles.add(handle);
    addChild(handle);
    handle = new MarqueeBoundsHandle(PBoundsLocator.createWestLocator(this));
    boundsHandles.add(handle);
    addChild(handle);

    handle = new MarqueeBoundsHandle(PBoundsLocator.createNorthLocator(this));
    boundsHandles.add(handle);
    addChild(handle);
    handle = new MarqueeBoundsHandle(PBoundsLocator.createSouthLocator(this));
    boundsHandles.add(handle);
    addChild(handle);

    handle = new MarqueeBoundsHandle(PBoundsLocator.createNorthEastLocator(this));
    boundsHandles.add(handle);
    addChild(handle);
    handle = new MarqueeBoundsHandle(PBoundsLocator.createNorthWestLocator(this));
    boundsHandles.add(handle);
    addChild(handle);
    handle = new MarqueeBoundsHandle(PBoundsLocator.createSouthEastLocator(this));
    boundsHandles.add(handle);
    addChild(handle);
    handle = new MarqueeBoundsHandle(PBoundsLocator.createSouthWestLocator(this));
    boundsHandles.add(handle);
    addChild(handle);
  }

  private void enableBoundsHandle(boolean aFlag) {
    // Enabled handles are orange and can be picked; disabled ones are gray and cannot.
    final Color c = (aFlag) ? Color.orange : Color.gray;
    Iterator <MarqueeBoundsHandle> iter = boundsHandles.iterator();
    while (iter.hasNext()) {
      MarqueeBoundsHandle handle = iter.next();
      handle.setPickable(aFlag);
      handle.setPaint(c);
    }
  }
  
  /**
   * Places a handle at one anchor of a component, reading the coordinates again on each call so
   * that moved anchors are followed.
   */
  private static class AnchorLocator extends PLocator {
    private static final long serialVersionUID = -4227949116883839742L;

    private SlideAnchorInterface comp;
    private int index;
    
    public AnchorLocator(SlideAnchorInterface aComp, int aAnchorIndex) {
      comp = aComp;
      index = aAnchorIndex;
    }
    
    public int getIndex() {
      return index;
    }
    
    public SlideAnchorInterface getComponent() {
      return comp;
    }
    
    @Override
    public double locateX() {
      return comp.getAnchorX(index);
    }
    
    @Override
    public double locateY() {
      return comp.getAnchorY(index);
    }
  }
  
  /**
   * Handle on a single anchor point; dragging it moves that anchor through modifyAnchor instead of
   * resizing the marquee.
   */
  public class MarqueeAnchorHandle extends PHandle {
    
    private static final long serialVersionUID = -1165445687211385351L;

    private boolean dragging;
    private AnchorLocator locator;
    private boolean cursorPushed;
    private boolean selfInvalidateFullbounds;
    private boolean strokeSet;

    public MarqueeAnchorHandle(AnchorLocator aLocator) {
      super(aLocator);
      locator = aLocator;
      setPaint(Color.red);

      // Shows a crosshair over the handle; the cursorPushed flag pairs each push with exactly one
      // pop.
      final PBasicInputEventHandler handleCursorHandler = new PBasicInputEventHandler() {
        @Override
        public void mouseEntered(PInputEvent aEvent) {
          if (!cursorPushed) {
            aEvent.pushCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
            cursorPushed = true;
          }
        }

        @Override
        public void mouseExited(PInputEvent aEvent) {
          // Make sure the cursor does not get stuck.
          PPickPath focus = aEvent.getInputManager().getMouseFocus();
          // Pops only when the mouse focus is no longer this handle, so leaving the handle
          // mid-drag keeps the crosshair until release.
          if (cursorPushed && (focus == null || focus.getPickedNode() != MarqueeAnchorHandle.this)) {
            aEvent.popCursor();
            cursorPushed = false;
          }
        }

        @Override
        public void mouseReleased(PInputEvent event) {
          if (cursorPushed) {
            event.popCursor();
            cursorPushed = false;
          }
        }
      };
      addInputEventListener(handleCursorHandler);
    }

    /**
     * True while this handle's crosshair cursor is pushed.
     */
    public boolean hasFocus() {
      return cursorPushed;
    }

    public boolean isDragging() {
      return dragging;
    }

    public int getIndex()
    {
      return locator.getIndex();
    }

    @Override
    public void dragHandle(PDimension aLocalDimension, PInputEvent aEvent) {
      super.dragHandle(aLocalDimension, aEvent);
      updateStatusText(aEvent.getCanvasPosition());
      
      // The event position is converted into this handle's local space and given to modifyAnchor
      // as the anchor's new coordinates; parentBoundsChanged then moves the handle to the updated
      // anchor.
      Point2D p = aEvent.getPosition();
      p = globalToLocal(p);
      locator.getComponent().modifyAnchor(locator.getIndex(), p.getX(), p.getY());
      parentBoundsChanged();
    }

    @Override
    public void startHandleDrag(Point2D aLocalPoint, PInputEvent aEvent) {
      // Set before the superclass call, so isDragging already returns true while the superclass
      // handles the start of the drag.
      dragging = true;
      super.startHandleDrag(aLocalPoint, aEvent);
    }

    @Override
    public void endHandleDrag(Point2D aLocalPoint, PInputEvent aEvent) {
      dragging = false;
      super.endHandleDrag(aLocalPoint, aEvent);
      // The finished drag is reported to the handler once, at release, not on every mouse move.
      final StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler");
      studioObject.handleSlideDataChanged();
    }

    @Override
    public void invalidateFullBounds() {
      // The flag makes any call that arrives while this one is running, for example through
      // parentBoundsChanged or repaint, return at once; finally clears it.
      if (selfInvalidateFullbounds)
        return;

      selfInvalidateFullbounds = true;
      // stroke is set only once
      if (!strokeSet) {
        setStroke(new BasicStroke(5f * 0.1f));
        setStrokePaint(Color.black);
        strokeSet = true;
      }
      try {
        super.invalidateFullBounds();
        parentBoundsChanged();
        repaint();
      } finally {
        selfInvalidateFullbounds = false;
      }
    }
  }
  
  /**
   * Resize handle bound to the marquee; the marquee's bounds listener passes the resize on to the
   * selected component.
   */
  private class MarqueeBoundsHandle extends PBoundsHandle {
    
    private static final long serialVersionUID = -3947595935884912635L;
    
    public MarqueeBoundsHandle(PBoundsLocator aLocator) {
      super(aLocator);
      setPaint(Color.black);
      setStroke(new BasicStroke(5f * 0.1f));
      setStrokePaint(Color.black);
    }

    @Override
    public void dragHandle(PDimension aLocalDimension, PInputEvent aEvent) {
      super.dragHandle(aLocalDimension, aEvent);
      // Keeps the tooltip coordinates current while the user resizes.
      updateStatusText(aEvent.getCanvasPosition());
    }
    
    @Override
    public void startHandleDrag(Point2D aLocalPoint, PInputEvent aEvent) {
      super.startHandleDrag(aLocalPoint, aEvent);
    }

    @Override
    public void endHandleDrag(Point2D aLocalPoint, PInputEvent aEvent) {
      super.endHandleDrag(aLocalPoint, aEvent);
      // Reports the finished resize to the handler once per drag.
      final StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler");
      studioObject.handleSlideDataChanged();
      
    }

  }
  
  /* --------------------------------------------------------------------
   * Fits the marquee around the selected box, respecting its rotation
   * --------------------------------------------------------------------
   */
  private void setBoundsOfMarquee(PNode aSelected) {
    // Unrotated nodes use their bounds directly. For a rotated node, the bounds are rotated about
    // the origin, and the enclosing rectangle is shifted so its top-left matches the node's.
    // Example at 90 degrees: (10,10,100,50) becomes (-60,10,50,100) and then (10,10,50,100) after
    // the shift.
    PBounds bounds = aSelected.getBoundsReference();
    double rotate = ((SlideInterface) aSelected).getRotation();
    
    if (rotate != 0) {
      PAffineTransform t = new PAffineTransform();
      double px = bounds.getX();
      double py = bounds.getY();
      PBounds rbounds = new PBounds();
      t.rotate(rotate);
      t.transform(bounds, rbounds);
      t = new PAffineTransform();
      t.translate( px - rbounds.getX(), py - rbounds.getY());
      t.transform(rbounds, rbounds);
      bounds = rbounds;
    }
    // Adds a 2-unit margin on every side, so the 90-degree example gives a marquee of
    // (8,8,54,104).
    setBounds(bounds.getX() - 2, bounds.getY() - 2, bounds.getWidth() + 4, bounds.getHeight() + 4);
  }
  
  private void setBoundsOfSelected(SlideInterface aSelected) {
    // Reverses setBoundsOfMarquee. Example: marquee (8,8,54,104) is stripped to (10,10,50,100),
    // rotated by -90 degrees to (10,-60,100,50) and shifted back to (10,10,100,50), the node's
    // original bounds.
    PBounds bounds = new PBounds(getX() + 2, getY() + 2, getWidth() - 4, getHeight() - 4);
    double rotate = aSelected.getRotation();
    if (rotate != 0) {
      // Rotation is set to 0 while setBounds runs and restored afterwards, so the bounds apply to
      // the unrotated box.
      aSelected.setRotationInPlace(0);
      PAffineTransform t = new PAffineTransform();
      double px = bounds.getX();
      double py = bounds.getY();
      t.rotate(-rotate);
      t.transform(bounds, bounds);
      t = new PAffineTransform();
      t.translate(px - bounds.getX(), py - bounds.getY());
      t.transform(bounds, bounds);
    }
    ((PNode) aSelected).setBounds(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
    if (rotate != 0)
      aSelected.setRotationInPlace(rotate);
  }

  /* --------------------------------------------------------------------
   * Checks whether the selected component may be moved or resized
   * --------------------------------------------------------------------
   */
  public boolean checkForEnabledMouseActions(StudioSlideHandler aStudioObject) {
    // no actions on the slide itself or without selection
    if (aStudioObject.getSelected() instanceof Slide || aStudioObject.getSelected() == null)
      return false;

    // linked slides
    if (aStudioObject.getSlide() instanceof SlideLinked) {
      // no interactive actions on components of templates
      for (PNode parent = (PNode) aStudioObject.getSelected(); parent != null; parent = parent.getParent()) {
        // On a linked slide, a template anywhere among the selection's ancestors disables moving
        // and resizing.
        if (parent instanceof SlideTemplate)
          return false;
      }
      if (((PNode) aStudioObject.getSelected()).getParent() instanceof SlideTemplate)
        return false;
      return true;
    }
    else
      return true;
  }

  /* --------------------------------------------------------------------
   * Shows name and coordinates of the selected component in the tooltip
   * --------------------------------------------------------------------
   */
  private void updateStatusText(Point2D aPoint) {
    // Builds multi-line text: the localized component name; for pictures, the ID and the node
    // cache identifier if the cache has one; then the top-left and bottom-right corners of the
    // node's unrotated bounds. Any failure is logged and leaves the tooltip as it was.
    StringBuffer sb = new StringBuffer();
    
    try {
      StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler");
      if (studioObject.getSelected() != null) {
        int target = studioObject.getRecord().getAttributes().getInt("target");
        PNode selected = (PNode) studioObject.getSelected();
        
        sb.append(AppEnv.getLocalizedString(((SlideInterface) selected).getComponentName()));
        if (selected instanceof SlidePictureInterface) {
          final long pictureId = ((SlidePictureInterface) selected).getPictureId();
          sb.append(" ID=");
          sb.append(pictureId);
          final AcpNodeRecord node = NodeCache.queryNodeRecord(pictureId);
          if (node != null) {
            sb.append('\n');
            sb.append(node.getIdentifier());
          }
        }
        
        double x1 = selected.getX();
        double y1 = selected.getY();
        double x2 = x1 + selected.getWidth();
        double y2 = y1 + selected.getHeight();
        
        String format = "%.0f";
        // When the record's target attribute is 1, the coordinates are converted with pixelToMM
        // and shown with one decimal. Otherwise they are rounded, so x1 = 12.6 shows as 13.
        if (target == 1) {
          x1 = SystemUtility.pixelToMM(x1);
          x2 = SystemUtility.pixelToMM(x2);
          y1 = SystemUtility.pixelToMM(y1);
          y2 = SystemUtility.pixelToMM(y2);
          format = "%.1f";
        }
        else {
          x1 = (double) Math.round(x1);
          x2 = (double) Math.round(x2);
          y1 = (double) Math.round(y1);
          y2 = (double) Math.round(y2);
        }
        
        sb.append('\n');
        sb.append("x1/y1=");
        sb.append(String.format(format, x1));
        sb.append("/");
        sb.append(String.format(format, y1));
        sb.append("\nx2/y2=");
        sb.append(String.format(format, x2));
        sb.append("/");
        sb.append(String.format(format, y2));
        // The text appears at the point passed in, which both callers here take from the event's
        // canvas position.
        tooltipWindow.setTooltipText(aPoint, sb.toString());
      }
    }
    catch (Throwable ex) {
      Logging.logWarning(ex);
    }
  }
}
