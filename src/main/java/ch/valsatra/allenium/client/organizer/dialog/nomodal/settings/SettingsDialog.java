package ch.valsatra.allenium.client.organizer.dialog.nomodal.settings;

import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogPanel;
import ch.valsatra.allenium.client.gui.toolbox.handler.DialogHandlerInterface;
import ch.valsatra.allenium.client.organizer.dialog.nomodal.DefaultDialogPaneModel;
import ch.valsatra.allenium.client.organizer.manager.module.ModuleManager;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.SystemUtility;

import javax.swing.ImageIcon;

/**
 * Modeless dialog for storing personal and global settings
 *
 */
public class SettingsDialog extends DialogPanel {

	/**
	 * serial id
	 */
	private static final long serialVersionUID = 3986074967146181225L;

	private boolean deallocated;

	public SettingsDialog() throws InstantiationException,IllegalAccessException {

		
		// Step1: Set the model
		setModel(new SettingsDialogModel(this));
		
		// Step2: Determine the initial frame size
		model.setInitialFrameBounds();

		// Step3: Show the dialog
		setVisible(true);
	}

	/* (non-Javadoc)
	 * @see ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogPanel#_deallocate()
	 */
	public void _deallocate() {
		// Runs once, so an explicit close followed by finalize() notifies the handler a single
		// time.
		if (!deallocated) {
			deallocated = true;
			super._deallocate();
			// A failing handler is printed and swallowed so deallocation still completes.
			try {
				// Notify the handler that the dialog was closed
				DialogHandlerInterface handler = (DialogHandlerInterface)AppEnv.getStateRepository().get("ACTION_SETTINGS");
				if (handler != null) {
					handler.dialogClosed();
				}
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	protected void finalize() {
		// Resources are released before the superclass finalizer.
		_deallocate();
		super.finalize();
	}

	/**
	 * Passes the panes to the model
	 */
	public void setTabPanes(Class[] aTabPaneList) {
		model.setTabPanes(aTabPaneList);
	}

	/**
	 * Model of the settings dialog
	 */
	private class SettingsDialogModel extends DefaultDialogPaneModel {
		/**
		 * Non-static inner model so doButtonEngaged can reach the enclosing dialog's tabs.
		 */
		public SettingsDialogModel(SettingsDialog aDialog) throws InstantiationException,IllegalAccessException {
			super(aDialog);
		}

		/**
		 * Default icon, if any, shown in window
		 * @return the icon
		 */
		public ImageIcon getFrameIcon() {
			return SystemUtility.loadImageFromResource(SettingsDialogConstants.FRAME_IMAGE);
		}
		
		/**
		 * Default window title
		 * @return the title
		 */
		public String getFrameTitle() {
			return AppEnv.getLocalizedString("TITLE_SETTINGS");
		}
		

		/**
		 * @see ch.valsatra.allenium.client.organizer.dialog.nomodal.DefaultDialogPaneModel#getWorkingsetBoundsName()
		 */
		protected String getWorkingsetBoundsName() {
			return "settings.bounds";
		}

		/**
		 * @see ch.valsatra.allenium.client.organizer.dialog.nomodal.DefaultDialogPaneModel#getDefaultWidth()
		 */
		protected int getDefaultWidth() {
			// Defaults come from SettingsDialogConstants: 300 wide, 400 high.
			return SettingsDialogConstants.WIDTH;
		}

		/**
		 * @see ch.valsatra.allenium.client.organizer.dialog.nomodal.DefaultDialogPaneModel#getDefaultHeight()
		 */
		protected int getDefaultHeight() {
			return SettingsDialogConstants.HEIGHT;
		}

		/**
		 * @see ch.valsatra.allenium.client.organizer.dialog.nomodal.DefaultDialogPaneModel#getModuleType()
		 */
		public String getModuleType() {
			// Get the active module (if any)
			ModuleManager mm = (ModuleManager)AppEnv.getStateRepository().get("ModuleManager");
			// With no ModuleManager in the repository the module type is the empty string.
			if (mm != null) {
				return mm.getModuleType();
			} else {
				return "";
			}
		}
		/**
		 * @param aText
		 */
		public void doButtonEngaged(String aText) {
			super.doButtonEngaged(aText);
			// On accept every tab writes its contents back, then the dialog is marked clean; other
			// buttons get only the superclass handling.
			if (this.isAcceptButton(aText)) {
				// Loop over tabs and let them transfer settings
				int n = SettingsDialog.this.getTabCount();
				// Tabs are visited in index order; with no tabs only the dirty flag is cleared.
				for (int i=0;i<n;i++) {
					SettingsDialog.this.getTab(i).retrieveContents(null);
				}
				SettingsDialog.this.setContentDirty(false);
			}
		}

	}
}
