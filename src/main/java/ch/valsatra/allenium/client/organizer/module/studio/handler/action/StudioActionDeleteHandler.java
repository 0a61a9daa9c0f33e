/*
 * Removes the component selected on the studio slide when the delete button is released, after
 * asking the user to confirm if their settings require it. released takes the slide handler and
 * the PersonalSettings from the shared state repository. When confirmation is on, it shows a
 * Yes/No MessageDialog and goes on only if Yes was chosen. It then removes the selection through
 * the slide handler and fires a ModelUserActionEvent on the info bus. isDisabled enables the
 * button only when the module rights allow this handler's action id for the record open in the
 * slide handler. The Icon21Resource images supply the button's idle, pressed and disabled looks.
 */
package ch.valsatra.allenium.client.organizer.module.studio.handler.action;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.gui.dialog.modal.MessageDialog;
import ch.valsatra.allenium.client.gui.toolbox.handler.PushHandlerInterface;
import ch.valsatra.allenium.client.organizer.manager.user.PersonalSettings;
import ch.valsatra.allenium.client.organizer.module.ModelUserActionEvent;
import ch.valsatra.allenium.client.organizer.module.ModuleRightsInterface;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.HandlerAdapter;
import ch.valsatra.allenium.client.organizer.module.studio.handler.slide.StudioSlideHandler;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.runtime.AppEnv;

import javax.swing.ImageIcon;

//----------------------------------------------------------------------------------------
/**
 * A <code>HandlerInterace</code> to handle release event of the delete button.
 **/
public class StudioActionDeleteHandler extends HandlerAdapter implements PushHandlerInterface {

    /**
     * Starts false and is read and written only by _deallocate; once set it stays true for the
     * life of the object.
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

        // The check makes every call after the first do nothing, so calling _deallocate again, for
        // example from finalize, changes nothing.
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

        // The flag is set before the superclass finalizer runs, so it is already true even if
        // super.finalize throws.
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

        // The slide handler is fetched from the state repository on every release rather than kept
        // in a field, so the one currently registered under this key is always used.
        StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get("StudioSlideHandler");
        // A negative index means nothing is selected; in that case released returns without a
        // dialog, a removal or an event.
        int index = studioObject.getSelectedIndex();
        if (index >= 0) {
            // Whether to ask first depends on the user's PersonalSettings; when isDeleteConfirm is
            // false the component is removed at once.
            PersonalSettings ps = (PersonalSettings) AppEnv.getStateRepository().get("PersonalSettings");
            if (ps.isDeleteConfirm()) {
                // The buttons are given in the order Yes, No, so button index 0 is Yes and index 1
                // is No.
                MessageDialog dlg = new MessageDialog(
                    AppEnv.getLocalizedString("TITLE_DELETE_CONFIRM"),
                    AppEnv.getLocalizedString("TEXT_DELETE_CONFIRM_QUESTION"),
                    new String[] {AppEnv.getLocalizedString("BUTTON_YES"), AppEnv.getLocalizedString("BUTTON_NO")}
                );
                // The answer is read with getSelectedButton only after doDialog returns.
                dlg.doDialog();
                // Only index 0, the Yes button, lets the deletion go ahead; No or any other value
                // returns and leaves the slide unchanged.
                if (dlg.getSelectedButton() != 0) { // not delete
                    return; // stop operation
                }
            }
            // The component is removed before the event is fired, so listeners that react to the
            // event see the slide without it.
            studioObject.removeSelectedSlideComponent(); // delete selected component
            // The event carries code 54 and a null component, while insertDrawing fires the same
            // code with the newly added node.
            AppEnv.infoBus.fireInfoBusEvent(new ModelUserActionEvent(
                54, null
            ), null);
        }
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
        // isDisabled passes this id to ModuleRightsInterface.isActionAllowed, so changing it
        // changes which right controls the button.
        return 4;
    }

    /**
     * Returns the name of the associated action.
     */
    protected String getActionAsStr() {
        // Name string returned next to the id 4 above.
        return "ACTION_DELETE";
    }

    /**
     * True when according action is not allowed.
     */
    public boolean isDisabled() {

        // The button is disabled when no slide handler is registered, when ModuleRights is
        // missing, or when the rights refuse the action.
        StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get("StudioSlideHandler");
        if (studioObject != null) {

            AcpNodeRecord r = studioObject.getRecord();
            ModuleRightsInterface mr = (ModuleRightsInterface)AppEnv.getStateRepository().get("ModuleRights");
            // The rights are checked against the slide handler's current record and that record's
            // own type.
            if (mr != null && mr.isActionAllowed(r, r.getType(), getActionId())) {
                return false; // allowed
            }
        }
        // Every path that does not reach the allowed branch falls through to disabled.
        return true; // not allowed or not available
    }

    /**
     * Returns the idle icon of this button.
     */
    public ImageIcon getIdleIcon() {
        // The idle and pressed states use the same image, so pressing the button does not change
        // its picture.
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_delete_21.gif");
    }

    /**
     * Returns the pressed icon of this button.
     */
    public ImageIcon getPressedIcon() {
        // Same image as the idle state.
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_delete_21.gif");
    }

    /**
     * Returns the disabled icon of this button.
     */
    public ImageIcon getDisabledIcon() {
        // Only the disabled state has a separate image.
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_delete_disabled_21.gif");
    }
}
