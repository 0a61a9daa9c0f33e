/*
 * Adds a new PSlideLine to the studio slide when its button is released, using insertDrawing from
 * StudioActionInsertDrawingAdapter. The line's bounds are a quarter of the parent's width and
 * height, centred in the parent. The parent is the slide, or the selected PSlideCell if one is
 * selected. For example, an 800 by 600 slide at 0,0 gives bounds of 200 by 150 at 300,225. Nothing
 * is inserted while the slide handler has no slide. The adapter's isDisabled uses getActionId for
 * the rights check.
 */
package ch.valsatra.allenium.client.organizer.module.studio.handler.action;

import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.allenium.media.pslide.component.PSlideLine;

import javax.swing.ImageIcon;

//----------------------------------------------------------------------------------------
/**
 * A <code>HandlerInterace</code> to handle release event.
 **/
public class StudioActionInsertLineHandler extends StudioActionInsertDrawingAdapter {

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
        // A new line is created on each release, because insertDrawing adds the node it receives
        // to the slide.
        insertDrawing(new PSlideLine());
    }

    //------------------------------------------------------------------------------------//
    //- HandlerInterface Abstract Methods --------------------------------(Stateless)-----//
    //------------------------------------------------------------------------------------//

    protected int getActionId() {
        // The adapter's isDisabled passes this value to ModuleRightsInterface.isActionAllowed.
        return 45;
    }

    protected String getActionAsStr() {
        // Action name string returned next to the id 45 above.
        return "ACTION_STUDIO_INSERT_LINE";
    }

    public ImageIcon getIdleIcon() {
        // The idle image is the same as the pressed image.
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_line_21.gif");
    }

    public ImageIcon getPressedIcon() {
        // Same image as the idle state.
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_line_21.gif");
    }

    public ImageIcon getDisabledIcon() {
        // Separate image used while the rights check disables the button.
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_line_disabled_21.gif");
    }
}
