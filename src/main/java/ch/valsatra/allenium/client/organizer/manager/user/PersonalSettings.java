package ch.valsatra.allenium.client.organizer.manager.user;

import ch.valsatra.allenium.PaperRegistry;
import ch.valsatra.allenium.client.gui.dialog.DialogBehviorSettings;
import ch.valsatra.runtime.AppEnv;

public class PersonalSettings extends DialogBehviorSettings
{
	/**
	 * Class constructor.
	 */
	public PersonalSettings()
	{
		// Requires a "PaperRegistry" entry in the state repository. The values read here replace
		// the field defaults, because field initializers such as deleteConfirm = true run before
		// this body.
		PaperRegistry registry = (PaperRegistry)AppEnv.getStateRepository().get("PaperRegistry");
		
		deleteConfirm = registry.getSettingsConfirm();
		preview = registry.getSettingsPreview();

		setTooltips(registry.getSettingsTooltips());
		setSticky(registry.getSettingsSticky());
	}

	/**
	 * Wether or not to show confirmation dialog before delete
	 * @return boolean True if a confirmation dialog is shown.
	 */
	public boolean isDeleteConfirm()
	{
		return deleteConfirm;
	}
	
	/**
	 * Get what to do when double click on node
	 * @return int The action to preform.
	 */
	public int getPreview()
	{
		return preview;
	}	
	
	/**
	 * Wether or not to show confirmation dialog before delete
	 */
	public void setDeleteConfirm(boolean aValue)
	{
		deleteConfirm = aValue;
	}
	
	/**
	 * What to do when double click on node
	 */
	public void setPreview(int aValue)
	{
		preview = aValue;
	}
	
	/**
	 * Writes all four values back to the registry, including the inherited tooltip and sticky
	 * flags, so the registry mirrors this object after the call.
	 */
	public void saveWorkingset()
	{
		PaperRegistry registry = (PaperRegistry)AppEnv.getStateRepository().get("PaperRegistry");
		
		registry.setSettingsConfirm(deleteConfirm);
		registry.setSettingsPreview(preview);
		registry.setSettingsTooltips(isTooltips());
		registry.setSettingsSticky(isSticky());
	}
	
	private boolean deleteConfirm = true;
	private int preview;
}
