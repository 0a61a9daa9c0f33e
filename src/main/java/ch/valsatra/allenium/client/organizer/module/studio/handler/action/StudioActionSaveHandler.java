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
 * ACTION_STUDIO_SAVE handler
 * 
 */
public class StudioActionSaveHandler extends HandlerAdapter implements PushHandlerInterface {

    /**
     * Flag indicating if the resources are deallocated
     */
    private boolean deallocated;

    /**
     * Constructor
     */
    public StudioActionSaveHandler() {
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
        // Unlike the paste handler, an exception from the superclass finalizer is passed on.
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
        // Without a slide handler in the repository, the release does nothing.
        if (studioObject != null) {
            studioObject.saveSlide();
        }
    }

    /**
     * Returns the action id
     */
    protected int getActionId() {
        // This id is passed to the rights check in isDisabled.
        return 70;
    }

    /**
     * Returns the action as string
     */
    protected String getActionAsStr() {
        return "ACTION_STUDIO_SAVE"; //$NON-NLS-1$
    }

    /**
     * Returns true if the tool is currently disabled,
     * false otherwise.
     * @return Boolean
     */
    public boolean isDisabled() {
        StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get("StudioSlideHandler");

        if (studioObject != null) {
            AcpNodeRecord r = studioObject.getRecord();
            ModuleRightsInterface mr = (ModuleRightsInterface)AppEnv.getStateRepository().get("ModuleRights");
            // When the action is allowed, the button is disabled exactly when the slide reports
            // itself saved. It is therefore enabled only while there is something to save.
            if ( (mr != null) && (mr.isActionAllowed(r, r.getType(), getActionId())))
                return studioObject.isSlideSaved();
        }

        // With no slide handler, no rights object, or the action denied, saving stays disabled.
        return true;
    }

    /**
     * Returns the idle icon
     */
    public ImageIcon getIdleIcon() {
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_save_21.gif"); //$NON-NLS-1$
    }

    /**
     * Returns the pressed icon
     */
    public ImageIcon getPressedIcon() {
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_save_21.gif"); //$NON-NLS-1$
    }

    /**
     * Returns the disabled icon
     */
    public ImageIcon getDisabledIcon() {
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_save_disabled_21.gif"); //$NON-NLS-1$
    }

}
