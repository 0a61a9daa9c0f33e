/*
 * Drives the property dialog for the currently selected tree node. A NodeHandler repository
 * listener and a TreeNodeChanged info bus listener both refresh the dialog's tab panes. The tabs
 * are built from getPropertyTabPanels with the node identifier, are editable only when module
 * rights allow action 6, and are emptied for a missing record or for node types -1 and 0.
 * Accepting the dialog copies the record, lets every tab write into the copy, and passes it to the
 * node handler only when something changed.
 */
package ch.valsatra.allenium.client.organizer.module.adapter.handler.dialog;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogPanel;
import ch.valsatra.allenium.client.organizer.dialog.nomodal.property.PropertyDialog;
import ch.valsatra.allenium.client.organizer.module.ModuleRightsInterface;
import ch.valsatra.allenium.client.organizer.module.adapter.dialog.nonmodal.property.TabPanelComment;
import ch.valsatra.allenium.client.organizer.module.adapter.dialog.nonmodal.property.TabPanelInformation;
import ch.valsatra.allenium.client.organizer.module.adapter.dialog.nonmodal.property.TabPanelProtection;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.SelectedNodeHandlerInterface;
import ch.valsatra.allenium.client.organizer.panel.tree.events.TreeNodeChanged;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.StateRepositoryListener;
import ch.valsatra.runtime.infobus.InfoBusEvent;
import ch.valsatra.runtime.infobus.InfoBusListener;

import javax.swing.ImageIcon;

public class DefaultDialogPropertyHandler extends DialogHandlerAdapter {

    /**
     * Kept apart from the base class flag, which is private there. Both listeners check it, so
     * events arriving after _deallocate are ignored.
     */
    private boolean deallocated;

    public DefaultDialogPropertyHandler() {
        super();
        // Field initialisers run after super() and before this body, so both listener fields are
        // already non-null when they are registered.
        AppEnv.getStateRepository().addRepositoryListener("NodeHandler", selectedListener);
        AppEnv.infoBus.addInfoBusListener(TreeNodeChanged.class, updateListener);
        // Returns at once while dialog is null, because updatePropertyDialogTabPanes does nothing
        // without a dialog.
        updatePropertyDialogTabPanes(getPropertyTabPanels());
    }

    public void _deallocate() {
        if (!deallocated) {
            deallocated = true;
            // The base class disposes the dialog and sets it to null.
            super._deallocate();
            AppEnv.getStateRepository().removeRepositoryListener("NodeHandler", selectedListener);
            AppEnv.infoBus.removeInfoBusListener(TreeNodeChanged.class, updateListener);
        }
    }

    protected void finalize() {
        _deallocate();
        // The base finalize calls _deallocate again through dispatch, and the deallocated flag
        // turns that second call into a no-op.
        super.finalize();
    }

    protected int getActionId() {
        return 16;
    }

    protected String getActionAsStr() {
        return "ACTION_PROPERTY";
    }

    protected void updateDialogContents() {
        updatePropertyDialogTabPanes(getPropertyTabPanels());
    }

    protected DialogPanel createDialog() throws InstantiationException, IllegalAccessException {
        return new PropertyDialog();
    }

    /**
     * Tabs write into a copy made with the AcpNodeRecord copy constructor, so the handler's own
     * record is untouched until updateRecord is called, and that happens only when equals reports
     * a difference. The dirty flag is cleared whether or not anything changed. With no selected
     * node the method returns before clearing it.
     */
    public void dialogAccepted() {
        SelectedNodeHandlerInterface snh = (SelectedNodeHandlerInterface) AppEnv.getStateRepository().get("NodeHandler");
        if (snh == null || snh.getNode() == null) {
            return;
        }

        AcpNodeRecord node = new AcpNodeRecord(snh.getRecord());
        int n = dialog.getTabCount();
        for (int i = 0; i < n; i++) {
            dialog.getTab(i).retrieveContents(node);
        }

        if (!node.equals(snh.getRecord())) {
            snh.updateRecord(node);
        }

        dialog.setContentDirty(false);
    }

    /**
     * Subclasses override this to supply other tab panel classes.
     */
    protected Class<?>[] getPropertyTabPanels() {
        return defaultPropertyTabPanel;
    }

    private StateRepositoryListener selectedListener = new StateRepositoryListener() {
        public void repositoryChanged(String key) {
            if (deallocated) {
                return;
            }
            updatePropertyDialogTabPanes(getPropertyTabPanels());
        }
    };


    protected void updatePropertyDialogTabPanes(Class<?>[] tabPanes) {
        if (dialog == null) {
            return;
        }
        SelectedNodeHandlerInterface snh = (SelectedNodeHandlerInterface) AppEnv.getStateRepository().get("NodeHandler");
        // With no record the tabs are cleared rather than left showing the previous node.
        if (snh == null || snh.getRecord() == null) {
            ((PropertyDialog)dialog).setTabPanes(new Class[0], null);
            return;
        }
        AcpNodeRecord node = snh.getRecord();

        ModuleRightsInterface mr = (ModuleRightsInterface) AppEnv.getStateRepository().get("ModuleRights");
        // Without a ModuleRights entry the dialog is read-only.
        dialog.setEditable(mr != null && mr.isActionAllowed(node, node.getType(), 6));

        // Node types -1 and 0 get no property tabs
        int type = node.getType();
        if (type == -1 ||
            type == 0) {
            ((PropertyDialog)dialog).setTabPanes(new Class[0], null);
            return;
        }

        ((PropertyDialog)dialog).setTabPanes(tabPanes, node.getIdentifier());
    }

    /**
     * Refreshes only when the changed tree node is the selected one, comparing record ids. A
     * changed node with id 0 is ignored.
     */
    private InfoBusListener updateListener = new InfoBusListener() {
        public void processInfoBusEvent(InfoBusEvent evt) {
            if (deallocated) {
                return;
            }
            TreeNodeChanged tnc = (TreeNodeChanged)evt;
            // The tree node's user object is cast to AcpNodeRecord, so any other type throws
            // ClassCastException.
            long nodeid = ((AcpNodeRecord)(tnc.getNode().getUserObject())).getId();
            if(nodeid == 0) {
                return;
            }
            SelectedNodeHandlerInterface snh = (SelectedNodeHandlerInterface) AppEnv.getStateRepository().get("NodeHandler");
            if (snh == null || snh.getRecord() == null) {
                return;
            }
            AcpNodeRecord sNode = snh.getRecord();
            if (sNode.getId() == nodeid) {
                updateDialogContents();
            }
        }
    };

    static final Class<?>[] defaultPropertyTabPanel = {
        TabPanelInformation.class,
        TabPanelComment.class,
        TabPanelProtection.class
    };

    public ImageIcon getDisabledIcon() {
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_property_disabled_21.gif");
    }

    public ImageIcon getIdleIcon() {
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_property_21.gif");
    }

    public ImageIcon getPressedIcon() {
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_property_21.gif");
    }
}
