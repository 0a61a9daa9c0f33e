/*
 * Adds a new PSlideOval to the studio slide when the circle button is released, using the shared
 * insertDrawing of StudioActionInsertDrawingAdapter. The oval gets a quarter of the parent's width
 * and height as its size, so it is only round when the parent is square. The parent is the slide,
 * or a selected PSlideCell. The oval is centred in that parent: a cell at 40,60 that is 200 by 100
 * gives a 50 by 25 oval at 115,97.5. The adapter's isDisabled checks module rights with
 * getActionId.
 */
package ch.valsatra.allenium.client.organizer.module.studio.handler.action;

import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.allenium.media.pslide.component.PSlideOval;

import javax.swing.ImageIcon;

//----------------------------------------------------------------------------------------
/**
 * A <code>HandlerInterace</code> to handle release event.
 **/
public class StudioActionInsertCircleHandler extends StudioActionInsertDrawingAdapter {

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
        // Each release builds a new PSlideOval, since insertDrawing adds the node it is given to
        // the slide or cell.
        insertDrawing(new PSlideOval());
    }

    //------------------------------------------------------------------------------------//
    //- HandlerInterface Abstract Methods --------------------------------(Stateless)-----//
    //------------------------------------------------------------------------------------//

    protected int getActionId() {
        // The id the adapter's isDisabled sends to the module rights check.
        return 48;
    }

    protected String getActionAsStr() {
        // Action name string returned next to the id 48 above.
        return "ACTION_STUDIO_INSERT_CIRCLE";
    }

    public ImageIcon getIdleIcon() {
        // Idle and pressed states share this image.
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_circle_21.gif");
    }

    public ImageIcon getPressedIcon() {
        // Same image as the idle state.
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_circle_21.gif");
    }

    public ImageIcon getDisabledIcon() {
        // Separate image for the disabled button.
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_circle_disabled_21.gif");
    }
}
