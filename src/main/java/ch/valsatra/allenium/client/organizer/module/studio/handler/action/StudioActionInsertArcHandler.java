/*
 * Adds a new PSlideArc to the studio slide when its button is released, using insertDrawing from
 * StudioActionInsertDrawingAdapter. insertDrawing sizes the arc to a quarter of the slide's width
 * and height, or of a selected PSlideCell, and centres it there. It then reloads the slide, fires
 * the user-action event and reports the changed slide data. For example, a slide at 0,0 that is
 * 800 by 600 gets a 200 by 150 arc at 300,225. The adapter's isDisabled uses getActionId to check
 * module rights.
 */
package ch.valsatra.allenium.client.organizer.module.studio.handler.action;

import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.allenium.media.pslide.component.PSlideArc;

import javax.swing.ImageIcon;

//----------------------------------------------------------------------------------------
/**
 * A <code>HandlerInterace</code> to handle release event.
 **/
public class StudioActionInsertArcHandler extends StudioActionInsertDrawingAdapter {

    //====================================================================================//
    //------------------------------------------------------------------------------------//
    //  Interface HandlerInterface                                                        //
    //------------------------------------------------------------------------------------//
    //====================================================================================//

    //------------------------------------------------------------------------------------//
    //- Interface HandlerInterface ---------------------------------------------(Stateful)-//
    //------------------------------------------------------------------------------------//

    /**
     * Handles the released action
     */
    public void released() {

        // A new arc is built on every release, because insertDrawing adds the node it receives to
        // the slide.
        insertDrawing(new PSlideArc()); // Create new instance of PSlideArc
    }

    //------------------------------------------------------------------------------------//
    //- HandlerInterface Abstract Methods --------------------------------(Stateless)-----//
    //------------------------------------------------------------------------------------//

    protected int getActionId() {
        // The adapter's isDisabled passes this value to isActionAllowed.
        return 49;
    }

    protected String getActionAsStr() {
        // Action name string returned next to the id 49 above.
        return "ACTION_STUDIO_INSERT_ARC";
    }

    public ImageIcon getIdleIcon() {
        // Idle and pressed use the same image.
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_arc_21.gif");
    }

    public ImageIcon getPressedIcon() {
        // Same image as the idle state, so pressing does not change the picture.
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_arc_21.gif");
    }

    public ImageIcon getDisabledIcon() {
        // Separate image shown while isDisabled returns true.
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_arc_disabled_21.gif");
    }
}
