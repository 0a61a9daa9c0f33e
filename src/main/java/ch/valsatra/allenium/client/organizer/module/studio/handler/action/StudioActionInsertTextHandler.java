/*
 * Adds a new PSlideText to the studio slide when its button is released, using insertDrawing from
 * StudioActionInsertDrawingAdapter. insertDrawing gives the text a quarter of the parent's width
 * and height and centres it. The parent is the slide, or a selected PSlideCell. Inside a cell,
 * text is the one case where insertDrawing also changes the font size, setting it to the integer
 * part of the computed height. The adapter's isDisabled uses getActionId for the rights check.
 */
package ch.valsatra.allenium.client.organizer.module.studio.handler.action;

import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.allenium.media.pslide.component.PSlideText;

import javax.swing.ImageIcon;

//----------------------------------------------------------------------------------------
/**
 * A <code>HandlerInterace</code> to handle release event.
 **/
public class StudioActionInsertTextHandler extends StudioActionInsertDrawingAdapter {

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

        // The text starts with the string "Text". In a 200 by 100 cell at 40,60, the height is
        // 100/4 = 25, so the font size becomes 25 and the bounds are 50 by 25 at 115,97.5. On the
        // bare slide the font is left unchanged.
        insertDrawing(new PSlideText("Text"));
    }

    //------------------------------------------------------------------------------------//
    //- HandlerInterface Abstract Methods --------------------------------(Stateless)-----//
    //------------------------------------------------------------------------------------//

    protected int getActionId() {
        // The adapter's isDisabled passes this value to isActionAllowed.
        return 44;
    }

    protected String getActionAsStr() {
        // Action name string returned next to the id 44 above.
        return "ACTION_STUDIO_INSERT_TEXT";
    }

    public ImageIcon getIdleIcon() {
        // The idle image is the same as the pressed image.
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_text_21.gif");
    }

    public ImageIcon getPressedIcon() {
        // Same image as the idle state.
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_text_21.gif");
    }

    public ImageIcon getDisabledIcon() {
        // Separate image shown while isDisabled returns true.
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_text_disabled_21.gif");
    }
}
