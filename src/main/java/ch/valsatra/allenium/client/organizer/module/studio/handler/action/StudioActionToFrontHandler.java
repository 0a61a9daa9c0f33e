package ch.valsatra.allenium.client.organizer.module.studio.handler.action;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.gui.toolbox.handler.PushHandlerInterface;
import ch.valsatra.allenium.client.organizer.module.ModuleRightsInterface;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.HandlerAdapter;
import ch.valsatra.allenium.client.organizer.module.studio.handler.slide.StudioSlideHandler;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.allenium.media.pslide.component.PSlideCell;
import ch.valsatra.runtime.AppEnv;

import edu.umd.cs.piccolo.PNode;

import javax.swing.ImageIcon;

/**
 * ACTION_STUDIO_TOFRONT handler
 * 
 * @see ch.valsatra.allenium.client.organizer.module.studio.handler.action.StudioActionToBackHandler
 */
public class StudioActionToFrontHandler extends HandlerAdapter implements PushHandlerInterface {

    /**
     * Flag indicating if the resources are deallocated
     */
    private boolean deallocated;

    /**
     * Constructor
     */
    public StudioActionToFrontHandler() {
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

        int index = studioObject.getSelectedIndex();
        // The selection is dereferenced before the index is checked, so nothing happens when no
        // node is selected.
        PNode selected = (PNode)studioObject.getSelected();
        if (selected == null) return;
        PNode parent = studioObject.getSlide();
        // For a selection inside a cell, the cell is the parent, so the upper bound below uses the
        // cell's child count.
        if (selected.getParent() instanceof PSlideCell) parent = (PNode)selected.getParent();

        // The last child is already frontmost. With 5 children, indices 0 to 3 move forward and
        // index 4 does nothing; negative indices also do nothing.
        if ( (index >= 0) && (index < parent.getChildrenCount() - 1)) {
            // Makes sure the neighbour is taken from the same child list the selection belongs to.
            if (selected.getParent() != parent) parent = selected.getParent();

            PNode sibling = parent.getChild(index + 1);
            // Puts the selection directly in front of its upper neighbour, moving it one step
            // forward; for example, index 2 becomes index 3.
            selected.moveInFrontOf(sibling);

            studioObject.handleSlideDataChanged();
        }
    }

    /**
     * Returns the action id
     */
    protected int getActionId() {
        // This id is passed to the rights check in isDisabled.
        return 43;
    }

    /**
     * Returns the action as string
     */
    protected String getActionAsStr() {
        return "ACTION_STUDIO_TOFRONT"; //$NON-NLS-1$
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
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_tofront_21.gif"); //$NON-NLS-1$
    }

    /**
     * Returns the pressed icon
     */
    public ImageIcon getPressedIcon() {
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_tofront_21.gif"); //$NON-NLS-1$
    }

    /**
     * Returns the disabled icon
     */
    public ImageIcon getDisabledIcon() {
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_tofront_disabled_21.gif"); //$NON-NLS-1$
    }

}
