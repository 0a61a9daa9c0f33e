/*
 * Shows a move cursor while Control is held during key events. It pushes the cursor on key press
 * and pops it on release. The cursorPushed flag pairs each push with exactly one pop.
 */
package ch.valsatra.allenium.client.gui.pane.page.handler;

import edu.umd.cs.piccolo.event.PBasicInputEventHandler;
import edu.umd.cs.piccolo.event.PInputEvent;
import edu.umd.cs.piccolo.event.PInputEventFilter;

import java.awt.Cursor;

public class ZoomAndPanCursorHandler extends PBasicInputEventHandler
{
    private boolean cursorPushed;
    
    public ZoomAndPanCursorHandler()
    {
        super();
        setEventFilter(new PInputEventFilter(2));
    }
    
    public void keyPressed(PInputEvent aEvent)
    {
        // Key auto-repeat sends repeated presses, so any cursor pushed earlier is popped before a
        // new one is pushed. Without this, the cursor stack would grow with every repeat.
        if( cursorPushed )
        {
            cursorPushed = false;
            aEvent.popCursor();
        }
        
        if( aEvent.isControlDown() )
        {
            cursorPushed = true;
            aEvent.pushCursor(new Cursor(Cursor.MOVE_CURSOR));
        }
    }
    
    public void keyReleased(PInputEvent aEvent)
    {
        if( cursorPushed )
        {
            cursorPushed = false;
            aEvent.popCursor();
        }
    }
}
