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
 * A <code>HandlerInterace</code> to handle release event of the cut button.
 **/
public class StudioActionCutHandler extends HandlerAdapter implements PushHandlerInterface {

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

        // Repeated calls are harmless, so an explicit _deallocate followed by finalize leaves the
        // state unchanged.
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

        // Sets the flag before the superclass finalizer runs.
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

        // Looked up on every release, so the current registrations are used, never a stale
        // reference. The slide handler and the clipboard are both expected to be present.
        StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get("StudioSlideHandler");
        StudioClipboard studioClipboard = (StudioClipboard)AppEnv.getStateRepository().get("StudioClipboard");

        // The mode value equals getActionId(), and the copy handler passes 2 in the same call, so
        // the clipboard can keep a cut apart from a copy. Nothing is taken off the slide in this
        // method; only the selection is handed to the clipboard.
        studioClipboard.setClipboardComponent(
            3, // cut
            studioObject.getSelected()
        );
        // Listeners on the StudioClipboard entry are told only after the new content is stored; no
        // payload is sent.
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
        // Used by isDisabled as the permission to test, so it decides when the cut button is
        // enabled.
        return 3;
    }

    /**
     * Returns the name of the associated action.
     */
    protected String getActionAsStr() {
        // Name of the same action; keep it matched to getActionId().
        return "ACTION_CUT";
    }

    /**
     * True when according action is not allowed.
     */
    public boolean isDisabled() {

        // Reports disabled when either the slide handler or the rights object is missing.
        StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get("StudioSlideHandler");
        if (studioObject != null) {

            AcpNodeRecord r = studioObject.getRecord();
            ModuleRightsInterface mr = (ModuleRightsInterface)AppEnv.getStateRepository().get("ModuleRights");
            // The check uses the record currently shown by the slide handler and that record's
            // type.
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
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_cut_21.gif");
    }

    /**
     * Returns the pressed icon of this button.
     */
    public ImageIcon getPressedIcon() {
        // Shares the idle image, so a press shows no icon change.
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_cut_21.gif");
    }

    /**
     * Returns the disabled icon of this button.
     */
    public ImageIcon getDisabledIcon() {
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_cut_disabled_21.gif");
    }
}
