package ch.valsatra.allenium.client.organizer.dialog.nomodal.property;

import ch.valsatra.allenium.client.gui.toolbox.handler.DialogHandlerInterface;
import ch.valsatra.allenium.client.organizer.dialog.nomodal.DefaultDialogPaneModel;
import ch.valsatra.allenium.client.organizer.manager.module.ModuleManager;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.SystemUtility;

import javax.swing.ImageIcon;

/**
 * Model for edit properties
 *  
 *
 */
class PropertyDialogModel extends DefaultDialogPaneModel {

	/**
	 * @param aDialog
	 */
	public PropertyDialogModel(PropertyDialog aDialog) throws InstantiationException,IllegalAccessException {
		super(aDialog);
	}
	
	/* (non-Javadoc)
	 * @see ch.valsatra.allenium.client.organizer.dialog.nomodal.DefaultDialogPaneModel#getModuleType()
	 */
	public String getModuleType() {
		// Get the active module (if any)
		ModuleManager mm = (ModuleManager)AppEnv.getStateRepository().get("ModuleManager"); //$NON-NLS-1$
		// With no ModuleManager in the repository the module type is the empty string.
		if (mm != null) {
			return mm.getModuleType();
		} else {
			return ""; //$NON-NLS-1$
		}
	}
	

	/**
	 * @see ch.valsatra.allenium.client.organizer.dialog.nomodal.DefaultDialogPaneModel#getDefaultHeight()
	 */
	protected int getDefaultHeight() {
		// Defaults come from PropertyDialogConstants: 400 high, 300 wide.
		return PropertyDialogConstants.HEIGHT;
	}
	
	/**
	 * @see ch.valsatra.allenium.client.organizer.dialog.nomodal.DefaultDialogPaneModel#getDefaultWidth()
	 */
	protected int getDefaultWidth() {
		return PropertyDialogConstants.WIDTH;
	}
	/**
	 * @see ch.valsatra.allenium.client.organizer.dialog.nomodal.DefaultDialogPaneModel#getWorkingsetBoundsName()
	 */
	protected String getWorkingsetBoundsName() {
		// Workingset name for storage of window bounds
		return "property.bounds"; //$NON-NLS-1$
	}
	
	/** 
	 * Default icon, if any, shown in window
	 * @return the icon
	 */
	public ImageIcon getFrameIcon() {
		// Same resource path as the preview and settings dialogs.
		return SystemUtility.loadImageFromResource(PropertyDialogConstants.FRAME_IMAGE);
	}
	
	/**
	 * Default window title
	 * @return the title
	 */
	public String getFrameTitle() {
		return AppEnv.getLocalizedString("TITLE_PROPERTY");
	}
	
	/**
	 * @param aText
	 */
	public void doButtonEngaged(String aText) {
		// The superclass handles every button first; only the accept button then notifies the
		// "ACTION_PROPERTY" handler.
		super.doButtonEngaged(aText);
		if (this.isAcceptButton(aText)) {
				DialogHandlerInterface handler = (DialogHandlerInterface)AppEnv.getStateRepository().get("ACTION_PROPERTY");
				handler.dialogAccepted();
		}
	}

	
}
