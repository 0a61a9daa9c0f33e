package ch.valsatra.allenium.client.organizer.module.studio.handler.action;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.gui.toolbox.handler.PushHandlerInterface;
import ch.valsatra.allenium.client.organizer.module.ModelUserActionEvent;
import ch.valsatra.allenium.client.organizer.module.ModuleRightsInterface;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.HandlerAdapter;
import ch.valsatra.allenium.client.organizer.module.studio.handler.slide.StudioSlideHandler;
import ch.valsatra.allenium.media.pslide.component.PSlideCell;
import ch.valsatra.allenium.media.pslide.component.PSlideText;
import ch.valsatra.piccolo.PFont;
import ch.valsatra.runtime.AppEnv;

import edu.umd.cs.piccolo.PNode;

import java.awt.geom.Rectangle2D;

//----------------------------------------------------------------------------------------
/**
 * A <code>HandlerAdapter</code> to handle common release event.
 **/
public abstract class StudioActionInsertDrawingAdapter extends HandlerAdapter implements PushHandlerInterface  {

    /**
     * Shared by every insert handler through inheritance. Starts false and is set once by
     * _deallocate.
     */
    private boolean deallocated;      // flag indicates if object has been deallocate, or not

    //====================================================================================//
    //------------------------------------------------------------------------------------//
    //  Interface ObjectAttendant                                                         //
    //------------------------------------------------------------------------------------//
    //====================================================================================//

    //------------------------------------------------------------------------------------//
    //- Interface ObjectAttendant ----------------------------------------------(Stateful)-//
    //------------------------------------------------------------------------------------//

    /**
     * Marks the object as deallocated.
     */
    public void _deallocate() {

        // Repeated calls are harmless, so finalize after an explicit _deallocate changes nothing.
        if (deallocated == false) {
            deallocated = true;
       }
    }

    /**
     * Finalizes the object by deallocating it. Errors of the super implementation are
     * ignored.
     */
    protected void finalize()  {

        // Sets the flag first. Errors from the superclass finalizer are then caught and dropped,
        // so this finalize declares no throws clause, and subclass overrides cannot declare
        // checked exceptions either.
        _deallocate();

        try {
            super.finalize();
        } catch(Throwable e) {}
    }

    //====================================================================================//
    //------------------------------------------------------------------------------------//
    //  Interface HandlerInterface                                                        //
    //------------------------------------------------------------------------------------//
    //====================================================================================//

    //------------------------------------------------------------------------------------//
    //- Interface HandlerInterface ---------------------------------------------(Stateful)-//
    //------------------------------------------------------------------------------------//

    /**
     * Handles the pressed action.
     */
    public void pressed() {
    }

    //====================================================================================//
    //------------------------------------------------------------------------------------//
    //  Additional Methods                                                                //
    //------------------------------------------------------------------------------------//
    //====================================================================================//

    //------------------------------------------------------------------------------------//
    //- Additional Methods -----------------------------------------------(Stateless)-----//
    //------------------------------------------------------------------------------------//

    /**
     * Insert given slide concrete drawing into currently displayed slide in the studio at
     * center of the slide, or of the selected cell.
     *
     * @param aComponent concrete drawing to be inserted into slide.
     */
    protected void insertDrawing(PNode aComponent) {

        // The slide handler is expected to be registered. Only a missing slide turns the insert
        // into a no-op, with no event and no data-change call.
        StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get("StudioSlideHandler");
        if (studioObject.getSlide() != null) { // add if slide available

            // generate size and position for new slide drawing
            PNode parent = studioObject.getSlide();
            // The default size is a quarter of the slide in each dimension. For example, an 800 x
            // 600 slide gives a 200 x 150 drawing.
            double scwidth  = parent.getWidth()/4d;
            double scheight = parent.getHeight()/4d;
            // Only a selected cell becomes the parent. Any other selection, or none, places the
            // drawing on the slide itself.
            if (studioObject.getSelected() instanceof PSlideCell) { // if a cell is selected
                parent = (PNode)studioObject.getSelected(); // take selected component as parent and center to it
                scwidth  = parent.getWidth()/4d; // size relative to the parent
                scheight = parent.getHeight()/4d;
                // Font size is set only for text placed in a cell. The int cast truncates, so a
                // cell 50 high gives size 12 from 12.5. Text placed on the slide keeps its own
                // font size.
                if (aComponent instanceof PSlideText) {
                    // set font size for text component
                    PSlideText text = (PSlideText)aComponent;
                    PFont f = text.getFont();
                    // Name and style are kept; only the size is replaced.
                    text.getFont().setFont(f.getName(), f.getStyle(), (int)scheight);
                }
            }
            // Centres the drawing inside the parent. With an 800 x 600 parent and a 200 x 150
            // size, x is the parent x plus 300 and y is the parent y plus 225. The parent's own x
            // and y are added, so a cell's offset is included.
            aComponent.setBounds(new Rectangle2D.Double(
                parent.getX() + (parent.getWidth() - scwidth)/2d, // add via center
                parent.getY() + (parent.getHeight() - scheight)/2d,
                 scwidth, scheight
            ));
            // Attached before the reload and before listeners are notified, so both find the
            // drawing in the tree.
            parent.addChild(aComponent); // add new concrete slide drawing
            studioObject.reloadSlide(); // reload slide to display
            // notify ModelUserAction listeners
            AppEnv.infoBus.fireInfoBusEvent(new ModelUserActionEvent(
                54,
                aComponent
            ), null);
            // Runs last, after listeners have received the new component.
            studioObject.handleSlideDataChanged(); // handle changed slide data
        }
    }

    /**
     * True when according action is not allowed.
     */
    public boolean isDisabled() {

        // Used by all insert handlers, each testing its own getActionId(). Reports disabled when
        // the slide handler or the rights object is missing.
        StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get("StudioSlideHandler");
        if (studioObject != null) {

            AcpNodeRecord r = studioObject.getRecord();
            ModuleRightsInterface mr = (ModuleRightsInterface)AppEnv.getStateRepository().get("ModuleRights");
            if (mr != null && mr.isActionAllowed(r, r.getType(), getActionId())) {
                return false; // allowed
            }
        }
        return true; // not allowed or not available
    }
}
