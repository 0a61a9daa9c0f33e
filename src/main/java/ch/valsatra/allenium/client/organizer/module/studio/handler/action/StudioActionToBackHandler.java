package ch.valsatra.allenium.client.organizer.module.studio.handler.action;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.gui.toolbox.handler.PushHandlerInterface;
import ch.valsatra.allenium.client.organizer.module.ModuleRightsInterface;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.HandlerAdapter;
import ch.valsatra.allenium.client.organizer.module.studio.handler.slide.StudioSlideHandler;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.runtime.AppEnv;

import edu.umd.cs.piccolo.PNode;

import javax.swing.ImageIcon;

/**
 * ACTION_STUDIO_TOBACK handler
 * 
 * @see ch.valsatra.allenium.client.organizer.module.studio.handler.action.StudioActionToFrontHandler
 */
public class StudioActionToBackHandler extends HandlerAdapter implements PushHandlerInterface {

    /**
     * Flag indicating if the resources are deallocated
     */
    private boolean deallocated;

    /**
     * Constructor
     */
    public StudioActionToBackHandler() {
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
        // The slide handler is used without a null check, so it must be registered when the button
        // is released.
        StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get("StudioSlideHandler");

        // Children are painted in list order, so index 0 is already rearmost. An index of 0 or
        // less, including a negative one, leaves the order unchanged.
        int index = studioObject.getSelectedIndex();
        if (index > 0) {
            PNode selected = (PNode)studioObject.getSelected();
            PNode parent = studioObject.getSlide();

            // A selection nested in a cell must be moved among its own parent's children. The
            // index refers to that list, not to the slide's.
            if (selected.getParent() != parent) parent = selected.getParent();

            PNode sibling = parent.getChild(index - 1);
            // Puts the selection directly behind its lower neighbour, moving it one step back; for
            // example, index 3 becomes index 2.
            selected.moveInBackOf(sibling);

            studioObject.handleSlideDataChanged();
        }
    }

    /**
     * Returns the action id
     */
    protected int getActionId() {
        // This id is passed to the rights check in isDisabled.
        return 42;
    }

    /**
     * Returns the action as string
     */
    protected String getActionAsStr() {
        return "ACTION_STUDIO_TOBACK"; //$NON-NLS-1$
    }

    /**
     * Returns true if the tool is currently disabled,
     * false otherwise.
     * @return Boolean
     */
    public boolean isDisabled() {
        StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get("StudioSlideHandler");

        // The button is enabled only when the slide handler and the rights object exist and the
        // rights allow this action for the record's type.
        if (studioObject != null) {
            AcpNodeRecord r = studioObject.getRecord();
            ModuleRightsInterface mr = (ModuleRightsInterface)AppEnv.getStateRepository().get("ModuleRights");
            if ( (mr != null) && (mr.isActionAllowed(r, r.getType(), getActionId())))
                return false;
        }

        return true;
    }

    /**
     * Returns the idle icon
     */
    public ImageIcon getIdleIcon() {
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_toback_21.gif"); //$NON-NLS-1$
    }

    /**
     * Returns the pressed icon
     */
    public ImageIcon getPressedIcon() {
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_toback_21.gif"); //$NON-NLS-1$
    }

    /**
     * Returns the disabled icon
     */
    public ImageIcon getDisabledIcon() {
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_toback_disabled_21.gif"); //$NON-NLS-1$
    }

}
