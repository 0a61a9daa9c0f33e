package ch.valsatra.allenium.client.organizer.module.studio.handler.action;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.gui.toolbox.handler.PushHandlerInterface;
import ch.valsatra.allenium.client.organizer.module.ModuleRightsInterface;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.HandlerAdapter;
import ch.valsatra.allenium.client.organizer.module.studio.handler.StudioClipboard;
import ch.valsatra.allenium.client.organizer.module.studio.handler.slide.StudioSlideHandler;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.runtime.AppEnv;

import javax.swing.ImageIcon;

//----------------------------------------------------------------------------------------
/**
 * A <code>HandlerInterace</code> to handle release event of the copy button.
 **/
public class StudioActionCopyHandler extends HandlerAdapter implements PushHandlerInterface {

    /**
     * Starts false; _deallocate sets it to true at most once.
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

        // The check makes repeated calls harmless, so an explicit _deallocate followed later by
        // finalize changes nothing the second time.
        if (deallocated == false) {
            deallocated = true;
       }
    }

    /**
     * Finalizes the object by deallocating it.
     *
     * @exception Throwable if <code>finalize()</code> cannot be successfully invoked.
     */
    protected void finalize() throws Throwable {

        // Marks the handler deallocated before the superclass finalizer runs, so the flag is
        // already set for the rest of finalization.
        _deallocate();

        super.finalize();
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

    /**
    * Handles the released action
    */
    public void released() {
        
        // Both objects are looked up on each release rather than kept in fields, so the handler
        // always acts on whatever slide handler and clipboard are registered at that moment. Both
        // are expected to be registered when the button is released.
        StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get("StudioSlideHandler");
        StudioClipboard studioClipboard = (StudioClipboard)AppEnv.getStateRepository().get("StudioClipboard");

        // The mode value equals getActionId(), and the cut handler passes 3 in the same call, so
        // the clipboard can tell a copy from a cut. This method itself removes nothing from the
        // slide.
        studioClipboard.setClipboardComponent(
            2, // copy
            studioObject.getSelected()
        );
        // Fired only after the clipboard is updated, so listeners reading the StudioClipboard
        // entry see the new content. The event carries no payload.
        AppEnv.getStateRepository().fireStateRepositoryEvent("StudioClipboard", null);
    }

    //====================================================================================//
    //------------------------------------------------------------------------------------//
    //  Overidden Methods                                                                 //
    //------------------------------------------------------------------------------------//
    //====================================================================================//

    //------------------------------------------------------------------------------------//
    //- Overridden Methods -----------------------------------------------(Stateless)-----//
    //------------------------------------------------------------------------------------//
    /**
     * Returns the id of the associated action.
     */
    protected int getActionId() {
        // Passed to the module rights check in isDisabled, so changing it changes which permission
        // controls the copy button.
        return 2;
    }

    /**
     * Returns the name of the associated action.
     */
    protected String getActionAsStr() {
        // Text name of the same action; keep it in step with getActionId().
        return "ACTION_COPY";
    }

    /**
     * True when according action is not allowed.
     */
    public boolean isDisabled() {

        // If no slide handler or no rights object is registered, the button reports disabled
        // rather than enabled.
        StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get("StudioSlideHandler");
        if (studioObject != null) {

            AcpNodeRecord r = studioObject.getRecord();
            ModuleRightsInterface mr = (ModuleRightsInterface)AppEnv.getStateRepository().get("ModuleRights");
            // Rights are checked against the record, and that record's type, of the slide handler
            // registered now.
            if (mr != null && mr.isActionAllowed(r, r.getType(), getActionId())) {
                return false; // allowed
            }
        }
        return true; // not allowed or not available
    }

    /**
     * Returns the idle icon of this button.
     */
    public ImageIcon getIdleIcon() {
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_copy_21.gif");
    }

    /**
     * Returns the pressed icon of this button.
     */
    public ImageIcon getPressedIcon() {
        // Same image as the idle icon, so pressing the button shows no icon change.
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_copy_21.gif");
    }

    /**
     * Returns the disabled icon of this button.
     */
    public ImageIcon getDisabledIcon() {
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_copy_disabled_21.gif");
    }
}
