/*
 * Adds a new PSlidePie to the studio slide when its button is released, using insertDrawing from
 * StudioActionInsertDrawingAdapter. insertDrawing uses the slide as the parent, or a selected
 * PSlideCell instead. It sizes the pie to a quarter of the parent's width and height and centres
 * it. A 200 by 100 cell at 40,60 gives 50 by 25 bounds at 115,97.5. Then the slide is reloaded,
 * the user-action event is fired and the data-changed handling runs. The adapter's isDisabled
 * checks rights with getActionId.
 */
package ch.valsatra.allenium.client.organizer.module.studio.handler.action;

import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.allenium.media.pslide.component.PSlidePie;

import javax.swing.ImageIcon;

//----------------------------------------------------------------------------------------
/**
 * A <code>HandlerInterace</code> to handle release event.
 **/
public class StudioActionInsertPieHandler extends StudioActionInsertDrawingAdapter {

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

        // Each release creates a new pie, because insertDrawing adds the node it receives to the
        // parent.
        insertDrawing(new PSlidePie());
    }

    //------------------------------------------------------------------------------------//
    //- HandlerInterface Abstract Methods --------------------------------(Stateless)-----//
    //------------------------------------------------------------------------------------//

    protected int getActionId() {
        // The id the adapter's isDisabled passes to the module rights check.
        return 50;
    }

    protected String getActionAsStr() {
        // Action name string returned next to the id 50 above.
        return "ACTION_STUDIO_INSERT_PIE";
    }

    public ImageIcon getIdleIcon() {
        // Idle and pressed states share this image.
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_pie_21.gif");
    }

    public ImageIcon getPressedIcon() {
        // Same image as the idle state, so pressing does not change the picture.
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_pie_21.gif");
    }

    public ImageIcon getDisabledIcon() {
        // Separate image for the disabled state.
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_pie_disabled_21.gif");
    }
}
