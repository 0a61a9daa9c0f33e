/*
 * Listens on a canvas for plain AWT key and mouse events and shows a zoom cursor while Alt is
 * held, or a move cursor while Control is held without Alt. Any key release, and the mouse
 * entering or leaving the canvas, pops the cursor again. lastCursor records the one cursor this
 * listener has pushed, or null when none is pushed, and isPanningZooming reports that state. The
 * constructor registers the listener, and _deallocate unregisters it.
 */
package ch.valsatra.allenium.client.gui.pane.page.handler;

import ch.valsatra.allenium.client.gui.pane.page.PageConstants;
import ch.valsatra.util.Deallocate;

import edu.umd.cs.piccolo.PCanvas;

import java.awt.Cursor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class ZoomAndPanCursorListener implements KeyListener, MouseListener, Deallocate
{
    private Cursor lastCursor;
    private PCanvas canvas;
    
    /**
     * Makes _deallocate idempotent, so calling it explicitly and again from finalize removes the
     * listeners only once.
     */
    private transient boolean deallocated;
    
    public ZoomAndPanCursorListener(PCanvas aCanvas)
    {
        super();
        canvas = aCanvas;
        
        canvas.addKeyListener(this);
        canvas.addMouseListener(this);
    }
    
    public void _deallocate()
    {
        if( !deallocated )
        {
            deallocated = true;
            if( canvas != null )
            {
                canvas.removeKeyListener(this);
                canvas.removeMouseListener(this);
            }
        }
    }
    
    protected void finalize() throws Throwable
    {
        _deallocate();
        super.finalize();
    }
    
    public void keyTyped(KeyEvent e)
    {
    }
    
    public void keyPressed(KeyEvent e)
    {
        // The Alt branch is checked first, so Control+Alt shows the zoom cursor. When a modifier
        // switches, the other cursor is popped before the new one is pushed. Pressing Alt while
        // the move cursor shows therefore leaves only the zoom cursor on the canvas stack.
        if( lastCursor != PageConstants.ZOOM_CURSOR && (e.getModifiersEx() & InputEvent.ALT_DOWN_MASK) != 0 )
        {
            popCursor();
            lastCursor = PageConstants.ZOOM_CURSOR;
            canvas.pushCursor(lastCursor);
        }
        else if( lastCursor != PageConstants.MOVE_CURSOR && (e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0
                && (e.getModifiersEx() & InputEvent.ALT_DOWN_MASK) == 0 )
        {
            popCursor();
            lastCursor = PageConstants.MOVE_CURSOR;
            canvas.pushCursor(lastCursor);
        }
    }
    
    public void keyReleased(KeyEvent e)
    {
        // Any key release pops the cursor, not only the release of Alt or Control.
        popCursor();
    }
    
    public void mouseClicked(MouseEvent e)
    {
    }
    
    public void mousePressed(MouseEvent e)
    {
        // Taking focus on a mouse press lets the canvas, and so this listener, receive key events.
        canvas.requestFocus();
    }
    
    public void mouseReleased(MouseEvent e)
    {
    }
    
    public void mouseEntered(MouseEvent e)
    {
        popCursor();
    }
    
    public void mouseExited(MouseEvent e)
    {
        popCursor();
    }
    
    public boolean isPanningZooming()
    {
        if( lastCursor != null )
        {
            return true;
        }
        return false;
    }
    
    /**
     * A null lastCursor means nothing was pushed, so the canvas stack is left alone. Clearing it
     * before popping keeps at most one pushed cursor from this listener.
     */
    private void popCursor()
    {
        if( lastCursor != null )
        {
            lastCursor = null;
            canvas.popCursor();
        }
    }
}
