/*
 * Studio settings handler that keeps the inherited behaviour except enabling, which requires a
 * registered ModuleRights object allowing its action id under argument 3.
 */
package ch.valsatra.allenium.client.organizer.module.studio.handler.dialog;

import ch.valsatra.allenium.client.organizer.module.ModuleRightsInterface;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.dialog.DefaultDialogSettingsHandler;
import ch.valsatra.runtime.AppEnv;

public class StudioDialogSettingsHandler extends DefaultDialogSettingsHandler {
	
	public boolean isDisabled() {
		ModuleRightsInterface mr = (ModuleRightsInterface) AppEnv.getStateRepository().get("ModuleRights");
		if (mr != null) { if (mr.isActionAllowed(null, 3, this.getActionId())) { return false; } }
		return true;
	}
	
}
