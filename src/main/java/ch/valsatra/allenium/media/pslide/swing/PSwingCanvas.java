package ch.valsatra.allenium.media.pslide.swing;

import ch.valsatra.util.Deallocate;

import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.event.PInputEventListener;
import edu.umd.cs.piccolox.pswing.PSwingEventHandler;

import java.awt.Cursor;

/**
 * The canvas the pages and slides are shown on: Piccolo's swing canvas, whose swing event handler
 * can be switched on and off, whose pushed cursors can be reset at once and which can be
 * deallocated.
 */
public class PSwingCanvas extends edu.umd.cs.piccolox.pswing.PSwingCanvas implements Deallocate {
  private static final long serialVersionUID = 1L;

  private transient boolean deallocated;

  private transient SwingEventHandler swingEventHandler;

  /** The number of cursors pushed and not yet popped. */
  private transient int pushedCursors;

  public PSwingCanvas() {
    super();
    // Piccolo's handler cannot be switched from outside its package, so it is replaced.
    PInputEventListener[] listeners = getCamera().getInputEventListeners();
    for (int i = 0; i < listeners.length; i++) {
      if (listeners[i] instanceof PSwingEventHandler) {
        getCamera().removeInputEventListener(listeners[i]);
      }
    }
    swingEventHandler = new SwingEventHandler(this, getCamera());
    swingEventHandler.setActive(true);
  }

  /**
   * Stops the swing events, resets the cursor, removes the nodes from the layer and drops the
   * canvas from Piccolo's static current canvas.
   */
  public void _deallocate() {
    if (!deallocated) {
      deallocated = true;
      swingEventHandler.setActive(false);
      resetCursor();
      getLayer().removeAllChildren();
      if (CURRENT_ZCANVAS == this) {
        CURRENT_ZCANVAS = null;
      }
    }
  }

  /** getSwingEventHandler<br> the handler passing mouse events on to the swing components */
  public SwingEventHandler getSwingEventHandler() {
    return swingEventHandler;
  }

  public void pushCursor(Cursor aCursor) {
    super.pushCursor(aCursor);
    pushedCursors++;
  }

  public void popCursor() {
    if (pushedCursors > 0) {
      pushedCursors--;
    }
    super.popCursor();
  }

  /** resetCursor<br> pops all pushed cursors, restoring the cursor from before the first push */
  public void resetCursor() {
    while (pushedCursors > 0) {
      popCursor();
    }
  }

  /** A swing event handler that can be switched on and off from outside Piccolo. */
  public static class SwingEventHandler extends PSwingEventHandler {

    private final PNode listenNode;

    private boolean active;

    SwingEventHandler(PSwingCanvas aCanvas, PNode aListenNode) {
      super(aCanvas, aListenNode);
      listenNode = aListenNode;
    }

    /** setActive<br> listens to the node's mouse events while active */
    public void setActive(boolean aActive) {
      if (active != aActive) {
        active = aActive;
        if (active) {
          listenNode.addInputEventListener(this);
        } else {
          listenNode.removeInputEventListener(this);
        }
      }
    }

    public boolean isActive() {
      return active;
    }
  }
}
