package ch.valsatra.allenium.client.organizer.module.studio.handler.state;

import ch.valsatra.allenium.client.organizer.module.ModuleRightsInterface;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.state.DefaultStateFitToPageHandler;
import ch.valsatra.runtime.AppEnv;

/**
 * This class represents a handler for the fit to page state action of the
 * studio module.
 */
public class StudioStateFitToPageHandler extends DefaultStateFitToPageHandler {

	/**
	 * Answers, whether this handler is disabled.
	 * @return true, if this handler is disabled
	 */
	public boolean isDisabled(){
		// The handler stays disabled unless a ModuleRights object is in the state repository and
		// allows this action id with argument 3.
		ModuleRightsInterface mr = (ModuleRightsInterface) AppEnv.getStateRepository().get("ModuleRights");
		if(mr != null && mr.isActionAllowed(null, 3, getActionId())){
			return false;
		}
		return true;
	}
}
