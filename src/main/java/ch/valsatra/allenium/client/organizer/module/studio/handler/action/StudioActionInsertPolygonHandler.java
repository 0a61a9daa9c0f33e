/*
 * Adds a new PSlidePolygon to the studio slide when its button is released, using insertDrawing
 * from StudioActionInsertDrawingAdapter. insertDrawing sets the polygon's bounds to a quarter of
 * the parent's width and height, centred in the parent. The parent is the slide, or a selected
 * PSlideCell. For example, an 800 by 600 slide at 0,0 gives 200 by 150 bounds at 300,225. Nothing
 * is added while the slide handler has no slide. The adapter's isDisabled uses getActionId to look
 * up the right.
 */
package ch.valsatra.allenium.client.organizer.module.studio.handler.action;

import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.allenium.media.pslide.component.PSlidePolygon;

import javax.swing.ImageIcon;

//----------------------------------------------------------------------------------------
/**
 * A <code>HandlerInterace</code> to handle release event.
 **/
public class StudioActionInsertPolygonHandler extends StudioActionInsertDrawingAdapter {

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
        // A new polygon is built on each release, since insertDrawing adds the given node to the
        // slide or cell.
        insertDrawing(new PSlidePolygon());
    }

    //------------------------------------------------------------------------------------//
    //- HandlerInterface Abstract Methods --------------------------------(Stateless)-----//
    //------------------------------------------------------------------------------------//

    protected int getActionId() {
        // The adapter's isDisabled passes this value to isActionAllowed.
        return 51;
    }

    protected String getActionAsStr() {
        // Action name string returned next to the id 51 above.
        return "ACTION_STUDIO_INSERT_POLYGON";
    }

    public ImageIcon getIdleIcon() {
        // The idle image is the same as the pressed image.
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_polygon_21.gif");
    }

    public ImageIcon getPressedIcon() {
        // Same image as the idle state.
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_polygon_21.gif");
    }

    public ImageIcon getDisabledIcon() {
        // Separate image shown while isDisabled returns true.
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_polygon_disabled_21.gif");
    }
}
