package ch.valsatra.allenium.client.organizer.module.studio.handler.action;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.gui.toolbox.handler.PushHandlerInterface;
import ch.valsatra.allenium.client.organizer.module.ModuleRightsInterface;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.HandlerAdapter;
import ch.valsatra.allenium.client.organizer.module.studio.handler.slide.StudioSlideHandler;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.runtime.AppEnv;

import javax.swing.ImageIcon;

/**
 * ACTION_STUDIO_UNDO
 * 
 */
public class StudioActionUndoHandler extends HandlerAdapter implements PushHandlerInterface {

    /**
     * Flag indicating if the resources are deallocated
     */
    private boolean deallocated;

    /**
     * Constructor
     */
    public StudioActionUndoHandler() {
        super();
    }

    /**
     * Deallocates the resources of this class. The method should be invoked
     * when the class is not used anymore. Invoking the method twice will have no effect.
     */
    public void _deallocate() {
        if (!deallocated) {
            // Only sets the flag; there are no resources to release, so repeated calls change
            // nothing.
            deallocated = true;
        }
    }

    /**
     * Finalizer - deallocates the resources of this class.
     */
    protected void finalize() throws Throwable {
        _deallocate();
        super.finalize();
    }

    /**
     * Pushed event
     */
    public void pressed() {
    }

    /**
     * Released event
     */
    public void released() {

        StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get("StudioSlideHandler");
        // Undo runs only with a slide handler and an undo stack holding more than one entry. A
        // missing, empty or single-entry stack leaves the slide unchanged, while a stack of 2
        // allows an undo.
        if ( (studioObject != null) && (studioObject.getUndoStack() != null) && (studioObject.getUndoStack().size() > 1)) {
            studioObject.handleSlideUndo();
        }
    }

    /**
     * Returns the action id
     */
    protected int getActionId() {
        // This id is passed to the rights check in isDisabled.
        return 41;
    }

    /**
     * Returns the action as string
     */
    protected String getActionAsStr() {
        return "ACTION_STUDIO_UNDO"; //$NON-NLS-1$
    }

    /**
     * Returns true if the tool is currently disabled,
     * false otherwise.
     * @return Boolean
     */
    public boolean isDisabled() {
        StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get("StudioSlideHandler");

        // The enabled state depends only on rights, not on the undo stack size. The button can
        // therefore be enabled with nothing to undo, which is why released() checks the stack
        // itself.
        if (studioObject != null) {
            AcpNodeRecord r = studioObject.getRecord();
            ModuleRightsInterface mr = (ModuleRightsInterface)AppEnv.getStateRepository().get("ModuleRights");
            if ( (mr != null) && (mr.isActionAllowed(r, r.getType(), getActionId())))
                return false;
        }

        // With no slide handler, no rights object, or the action denied, undo stays disabled.
        return true;
    }

    /**
     * Returns the idle icon
     */
    public ImageIcon getIdleIcon() {
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_undo_21.gif"); //$NON-NLS-1$
    }

    /**
     * Returns the pressed icon
     */
    public ImageIcon getPressedIcon() {
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_undo_21.gif"); //$NON-NLS-1$
    }

    /**
     * Returns the disabled icon
     */
    public ImageIcon getDisabledIcon() {
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_undo_disabled_21.gif"); //$NON-NLS-1$
    }

}
