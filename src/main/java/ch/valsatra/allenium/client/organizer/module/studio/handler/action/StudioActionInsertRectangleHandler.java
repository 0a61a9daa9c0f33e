/*
 * Adds a new PSlideRectangle to the studio slide when its button is released, using insertDrawing
 * from StudioActionInsertDrawingAdapter. insertDrawing takes the slide as the parent, or a
 * selected PSlideCell instead. It gives the rectangle a quarter of the parent's width and height
 * and centres it. A 200 by 100 cell at 40,60 gives a 50 by 25 rectangle at 115,97.5. The slide is
 * then reloaded, the user-action event is fired and the changed slide data is handled. The
 * adapter's isDisabled checks rights with getActionId.
 */
package ch.valsatra.allenium.client.organizer.module.studio.handler.action;

import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.allenium.media.pslide.component.PSlideRectangle;

import javax.swing.ImageIcon;

//----------------------------------------------------------------------------------------
/**
 * A <code>HandlerInterace</code> to handle release event.
 **/
public class StudioActionInsertRectangleHandler extends StudioActionInsertDrawingAdapter {

    //====================================================================================//
    //------------------------------------------------------------------------------------//
    //  Interface HandlerInterface                                                        //
    //------------------------------------------------------------------------------------//
    //====================================================================================//

    //------------------------------------------------------------------------------------//
    //- Interface HandlerInterface ---------------------------------------------(Stateful)-//
    //------------------------------------------------------------------------------------//

    /**
     * Handles the released action.
     */
    public void released() {
        // Each release creates a new rectangle, because insertDrawing adds the node it receives to
        // the parent.
        insertDrawing(new PSlideRectangle());
    }

    //------------------------------------------------------------------------------------//
    //- HandlerInterface Abstract Methods --------------------------------(Stateless)-----//
    //------------------------------------------------------------------------------------//

    protected int getActionId() {
        // The id the adapter's isDisabled sends to the module rights check.
        return 46;
    }

    protected String getActionAsStr() {
        // Action name string returned next to the id 46 above.
        return "ACTION_STUDIO_INSERT_RECTANGLE";
    }

    public ImageIcon getIdleIcon() {
        // Idle and pressed states share this image.
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_rectangle_21.gif");
    }

    public ImageIcon getPressedIcon() {
        // Same image as the idle state.
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_rectangle_21.gif");
    }

    public ImageIcon getDisabledIcon() {
        // Separate image for the disabled button.
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_rectangle_disabled_21.gif");
    }
}
