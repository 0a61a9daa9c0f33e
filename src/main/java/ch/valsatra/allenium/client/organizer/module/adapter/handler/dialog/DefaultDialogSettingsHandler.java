/*
 * Supplies the settings variant of the dialog handler: action id 17, the name ACTION_SETTINGS, a
 * new SettingsDialog, and the settings icons. Its tab panes come from getSettingsTabPanels, which
 * by default gives the personal settings and thumbnail panels. They are set each time the base
 * class calls updateDialogContents after creating the dialog. Accepting the dialog does nothing
 * here.
 */
package ch.valsatra.allenium.client.organizer.module.adapter.handler.dialog;

import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogPanel;
import ch.valsatra.allenium.client.organizer.dialog.nomodal.settings.SettingsDialog;
import ch.valsatra.allenium.client.organizer.module.adapter.dialog.nonmodal.settings.TabPanelPersonalSettings;
import ch.valsatra.allenium.client.organizer.module.adapter.dialog.nonmodal.settings.TabPanelThumbnail;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;

import javax.swing.ImageIcon;

public class DefaultDialogSettingsHandler extends DialogHandlerAdapter {

    public DefaultDialogSettingsHandler() {
        super();
        // Has no effect while dialog is null, because updateSettingsDialogTabPanes returns early.
        updateDialogContents();
    }

    protected int getActionId() {
        return 17;
    }

    protected String getActionAsStr() {
        return "ACTION_SETTINGS";
    }

    protected void updateDialogContents() {
        updateSettingsDialogTabPanes(getSettingsTabPanels());
    }

    /**
     * Subclasses override this to change the list of tab panels.
     */
    protected Class<?>[] getSettingsTabPanels() {
        return defaultSettingsTabPanel;
    }

    protected DialogPanel createDialog() throws InstantiationException, IllegalAccessException {
        return new SettingsDialog();
    }

    public void dialogAccepted() {
    }

    protected void updateSettingsDialogTabPanes(Class<?>[] tabPanes) {
        if (dialog == null) {
            return;
        }
        ((SettingsDialog)dialog).setTabPanes(tabPanes);
    }

    /**
     * Static, so all instances share it; protected, so subclasses can reuse it in their own lists.
     */
    protected static final Class<?>[] defaultSettingsTabPanel = {
        TabPanelPersonalSettings.class,
        TabPanelThumbnail.class
    };

    public ImageIcon getDisabledIcon() {
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_settings_disabled_21.gif");
    }

    public ImageIcon getIdleIcon() {
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_settings_21.gif");
    }

    public ImageIcon getPressedIcon() {
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_settings_21.gif");
    }
}
