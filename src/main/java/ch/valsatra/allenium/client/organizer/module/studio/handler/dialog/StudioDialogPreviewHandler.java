/*
 * Studio preview handler that keeps the inherited behaviour except enabling, which requires a
 * registered ModuleRights object allowing its action id under argument 3.
 */
package ch.valsatra.allenium.client.organizer.module.studio.handler.dialog;

import ch.valsatra.allenium.client.organizer.module.ModuleRightsInterface;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.dialog.DefaultDialogPreviewHandler;
import ch.valsatra.runtime.AppEnv;

public class StudioDialogPreviewHandler extends DefaultDialogPreviewHandler {
	
	public boolean isDisabled() {
		ModuleRightsInterface mr = (ModuleRightsInterface) AppEnv.getStateRepository().get("ModuleRights");
		if (mr != null) { if (mr.isActionAllowed(null, 3, this.getActionId())) { return false; } }
		return true;
	}	
}
