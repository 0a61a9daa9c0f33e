package ch.valsatra.allenium.client.organizer.module.studio.handler.action;

import ch.valsatra.allenium.client.gui.toolbox.handler.PushHandlerInterface;
import ch.valsatra.allenium.client.organizer.manager.module.ModuleManager;
import ch.valsatra.allenium.client.organizer.module.ModuleRightsInterface;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.HandlerAdapter;
import ch.valsatra.allenium.client.organizer.module.studio.handler.slide.StudioSlideHandler;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.runtime.AppEnv;

import javax.swing.ImageIcon;

/**
 * ACTION_STUDIO_STOP handler
 * 
 */
public class StudioActionStudioStopHandler extends HandlerAdapter implements PushHandlerInterface {

    /**
     * Flag indicating if the resources are deallocated
     */
    private boolean deallocated;

    /**
     * Constructor
     */
    public StudioActionStudioStopHandler() {
        super();
    }

    /**
     * Deallocates the resources of this class. The method should be invoked
     * when the class is not used anymore. Invoking the method twice will have no effect.
     */
    public void _deallocate() {
        // Only sets the flag; there are no resources to release, so repeated calls change nothing.
        if (!deallocated) {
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
        if (studioObject != null) {
            // The saved state is checked before the previous module is restored, so this runs
            // while the studio is still the active module.
            studioObject.checkSlideSaved();
        }

        // This step runs even without a slide handler. The module manager is not null-checked, so
        // it must be registered in the state repository.
        ModuleManager mm = (ModuleManager)AppEnv.getStateRepository().get("ModuleManager");
        mm.restorePreStudioModule();
    }

    /**
     * Returns the action id
     */
    protected int getActionId() {
        // This id is passed to the rights check in isDisabled.
        return 39;
    }

    /**
     * Returns the action as string
     */
    protected String getActionAsStr() {
        return "ACTION_STUDIO_STOP"; //$NON-NLS-1$
    }

    /**
     * Returns true if the tool is currently disabled,
     * false otherwise.
     * @return Boolean
     */
    public boolean isDisabled() {

        ModuleRightsInterface mr = (ModuleRightsInterface)AppEnv.getStateRepository().get("ModuleRights");
        // Unlike the other studio actions, no record is passed and the type is fixed at 3. Leaving
        // the studio therefore does not depend on a slide handler being present.
        if ( (mr != null) && (mr.isActionAllowed(null, 3, getActionId())))
            return false;

        // Without a rights object, or with the action denied, stopping stays disabled.
        return true;
    }

    /**
     * Returns the idle icon
     */
    public ImageIcon getIdleIcon() {
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_edit_stop_21.gif"); //$NON-NLS-1$
    }

    /**
     * Returns the pressed icon
     */
    public ImageIcon getPressedIcon() {
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_edit_stop_21.gif"); //$NON-NLS-1$
    }

    /**
     * Returns the disabled icon
     */
    public ImageIcon getDisabledIcon() {
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_edit_stop_disabled_21.gif"); //$NON-NLS-1$
    }

}
