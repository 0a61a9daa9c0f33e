/*
 * Pans the Piccolo camera as the library pan handler does, with autopan turned off. Each pan step
 * also releases the fit-to-page latch, so that mode ends once the user moves the page.
 */
package ch.valsatra.allenium.client.gui.pane.page.handler;

import ch.valsatra.allenium.client.gui.toolbox.handler.LatchHandlerInterface;
import ch.valsatra.runtime.AppEnv;

import edu.umd.cs.piccolo.event.PInputEvent;
import edu.umd.cs.piccolo.event.PPanEventHandler;

public class AlleniumPanEventHandler extends PPanEventHandler
{
    public AlleniumPanEventHandler()
    {
        super();
        setAutopan(false);
        getEventFilter().setAndMask(6);
    }
    
    protected void pan(PInputEvent aEvent)
    {
        super.pan(aEvent);
        
        LatchHandlerInterface latchHandler;
        // The repository may hold no such entry, so a null result is skipped. Only a latched
        // handler is reset.
        latchHandler = (LatchHandlerInterface) AppEnv.getStateRepository().get("ACTION_FIT_TO_PAGE");
        if( latchHandler != null && latchHandler.isLatched() )
        {
            latchHandler.setLatched(false);
        }
    }
}
