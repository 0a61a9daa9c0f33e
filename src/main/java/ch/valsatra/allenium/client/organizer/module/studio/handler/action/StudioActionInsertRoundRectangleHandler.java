/*
 * Adds a new PSlideRoundRectangle to the studio slide when its button is released, using
 * insertDrawing from StudioActionInsertDrawingAdapter. insertDrawing sizes the shape to a quarter
 * of the parent's width and height and centres it there. The parent is the slide, or the selected
 * PSlideCell if one is selected. For example, an 800 by 600 slide at 0,0 gives bounds of 200 by
 * 150 at 300,225. Nothing is inserted while the slide handler has no slide. The adapter's
 * isDisabled uses getActionId for the rights check.
 */
package ch.valsatra.allenium.client.organizer.module.studio.handler.action;

import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.allenium.media.pslide.component.PSlideRoundRectangle;

import javax.swing.ImageIcon;

//----------------------------------------------------------------------------------------
/**
 * A <code>HandlerInterace</code> to handle release event.
 **/
public class StudioActionInsertRoundRectangleHandler extends StudioActionInsertDrawingAdapter {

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
        // A new round rectangle is made on each release, since insertDrawing adds the node it is
        // given to the slide or cell.
        insertDrawing(new PSlideRoundRectangle());
    }

    //------------------------------------------------------------------------------------//
    //- HandlerInterface Abstract Methods --------------------------------(Stateless)-----//
    //------------------------------------------------------------------------------------//

    protected int getActionId() {
        // The adapter's isDisabled passes this value to ModuleRightsInterface.isActionAllowed.
        return 47;
    }

    protected String getActionAsStr() {
        // Action name string returned next to the id 47 above.
        return "ACTION_STUDIO_INSERT_ROUNDRECTANGLE";
    }

    public ImageIcon getIdleIcon() {
        // The idle image is the same as the pressed image.
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_roundrectangle_21.gif");
    }

    public ImageIcon getPressedIcon() {
        // Same image as the idle state, so pressing does not change the picture.
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_roundrectangle_21.gif");
    }

    public ImageIcon getDisabledIcon() {
        // Separate image shown while the rights check disables the button.
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_roundrectangle_disabled_21.gif");
    }
}
