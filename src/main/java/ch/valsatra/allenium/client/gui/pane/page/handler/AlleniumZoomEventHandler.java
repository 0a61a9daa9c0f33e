/*
 * Zooms the camera with the mouse wheel, but only while Control is held, and keeps the view scale
 * between a minimum and a maximum. The first wheel event of a gesture records the anchor point and
 * releases the fit-to-page latch. Later wheel events keep scaling about that same anchor until the
 * mouse leaves, which ends the gesture. Drag zooming is turned off, so the wheel is the only
 * input.
 */
package ch.valsatra.allenium.client.gui.pane.page.handler;

import ch.valsatra.allenium.client.gui.toolbox.handler.LatchHandlerInterface;
import ch.valsatra.runtime.AppEnv;

import edu.umd.cs.piccolo.PCamera;
import edu.umd.cs.piccolo.event.PInputEvent;
import edu.umd.cs.piccolo.event.PInputEventFilter;
import edu.umd.cs.piccolo.event.PZoomEventHandler;

import java.awt.geom.Point2D;

public class AlleniumZoomEventHandler extends PZoomEventHandler
{
    private double minScale = 0.0D;
    private double maxScale = Double.MAX_VALUE;
    private Point2D viewZoomPoint;
    
    private boolean zooming;
    
    public AlleniumZoomEventHandler()
    {
        super();
        setEventFilter(new PInputEventFilter());
        setMinScale(0.05D);
        setMaxScale(100.0D);
    }
    
    public double getMinScale()
    {
        return minScale;
    }
    
    public void setMinScale(double aMinScale)
    {
        minScale = aMinScale;
    }
    
    public double getMaxScale()
    {
        return maxScale;
    }
    
    public void setMaxScale(double aMaxScale)
    {
        maxScale = aMaxScale;
    }
    
    /**
     * Returning false means a mouse drag never starts a zoom; only wheel rotation zooms.
     */
    protected boolean shouldStartDragInteraction(PInputEvent aEvent)
    {
        return false;
    }
    
    public void mouseWheelRotated(PInputEvent aEvent)
    {
        if( !aEvent.isControlDown() )
        {
            return;
        }
        
        if( !zooming )
        {
            zooming = true;
            // The anchor is kept for the whole gesture, so the same point stays fixed even if the
            // mouse drifts between notches.
            viewZoomPoint = aEvent.getPosition();
            
            LatchHandlerInterface latchHandler;
            latchHandler = (LatchHandlerInterface) AppEnv.getStateRepository().get("ACTION_FIT_TO_PAGE");
            if( latchHandler != null && latchHandler.isLatched() )
            {
                latchHandler.setLatched(false);
            }
        }
        
        // Each wheel notch changes the scale by 5 percent. One notch toward the user (rotation 1)
        // gives notches 50 and scaleDelta 0.95. One notch away (rotation -1) gives 1.05.
        int notches = aEvent.getWheelRotation() * 50;
        double scaleDelta = 1.0 + 0.001 * -notches;
        
        PCamera camera = aEvent.getCamera();
        double currentScale = camera.getViewScale();
        double newScale = currentScale * scaleDelta;
        // Clamping replaces the factor instead of skipping the step. At scale 0.05 a delta of 0.95
        // would give 0.0475, so scaleDelta becomes 0.05 / 0.05 = 1.0 and the scale stays at the
        // minimum.
        if( newScale < minScale )
        {
            scaleDelta = minScale / currentScale;
        }
        // A maximum of zero or less turns off the upper bound.
        if( maxScale > 0.0 && newScale > maxScale )
        {
            scaleDelta = maxScale / currentScale;
        }
        camera.scaleViewAboutPoint(scaleDelta, viewZoomPoint.getX(), viewZoomPoint.getY());
    }
    
    public void mouseExited(PInputEvent aEvent)
    {
        zooming = false;
    }
}
