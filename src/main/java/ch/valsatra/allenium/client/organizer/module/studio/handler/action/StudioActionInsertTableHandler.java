/*
 * Adds a new table component to the studio slide when its button is released. Unlike the other
 * insert handlers, it does not construct the node directly but asks SlideFactory for a
 * "COMP_TABLE" component. It then passes that component to insertDrawing from
 * StudioActionInsertDrawingAdapter. insertDrawing sizes the table to a quarter of the parent's
 * width and height and centres it. The parent is the slide or a selected PSlideCell, so a table
 * can be placed inside a cell. The adapter's isDisabled checks rights with getActionId.
 */
package ch.valsatra.allenium.client.organizer.module.studio.handler.action;

import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.allenium.media.pslide.SlideInterface;
import ch.valsatra.allenium.media.pslide.util.SlideFactory;

import edu.umd.cs.piccolo.PNode;

import javax.swing.ImageIcon;

//----------------------------------------------------------------------------------------
/**
 * A <code>HandlerInterace</code> to handle release event.
 **/
public class StudioActionInsertTableHandler extends StudioActionInsertDrawingAdapter {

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

        // create table slide component and insert it into the slide
        SlideInterface comp = SlideFactory.createSlideComponent(
            "COMP_TABLE"
        );
        // insertDrawing needs a PNode to set bounds and call addChild, so this cast requires the
        // factory's result for "COMP_TABLE" to be a PNode, or a ClassCastException is thrown
        // before anything is added. A 200 by 100 cell at 40,60 as parent gives the table 50 by 25
        // bounds at 115,97.5.
        insertDrawing((PNode)comp);
    }

    //------------------------------------------------------------------------------------//
    //- HandlerInterface Abstract Methods --------------------------------(Stateless)-----//
    //------------------------------------------------------------------------------------//

    protected int getActionId() {
        // The id the adapter's isDisabled passes to the module rights check.
        return 97;
    }

    protected String getActionAsStr() {
        // Action name string returned next to the id 97 above.
        return "ACTION_STUDIO_INSERT_TABLE";
    }

    public ImageIcon getIdleIcon() {
        // Idle and pressed states share this image.
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_table_21.gif");
    }

    public ImageIcon getPressedIcon() {
        // Same image as the idle state.
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_table_21.gif");
    }

    public ImageIcon getDisabledIcon() {
        // Separate image for the disabled state.
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_table_disabled_21.gif");
    }
}
