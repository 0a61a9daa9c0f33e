package ch.valsatra.allenium.client.organizer.module.studio.handler.state;

import ch.valsatra.allenium.client.gui.toolbox.handler.LatchHandlerInterface;
import ch.valsatra.allenium.client.organizer.module.ModuleRightsInterface;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.HandlerAdapter;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.runtime.AppEnv;

import javax.swing.ImageIcon;

/**
 * This class represents a handler for the studio raster state action.
 */
public class StudioStateRasterHandler extends HandlerAdapter implements LatchHandlerInterface {
	private boolean latched;
	private boolean deallocated;

	/**
	 * Cleans up. Will be called from within the finalize method.
	 */
	public void _deallocate() {
		// Later calls return at once, so finalize after an explicit _deallocate does nothing more.
		if (deallocated)
			return;
		deallocated = true;
	}

	/**
	 * Cleans up before finalization.
	 */
	protected void finalize() {
		_deallocate();
		// Any Throwable from the superclass finalizer is swallowed, so this method never throws.
		try {
			super.finalize();
		} catch (Throwable e) {
		}
	}

	/**
	 * Returns the action id.
	 * @return the action id
	 */
	protected int getActionId() {
		return 40;
	}

	/**
	 * Returns the action as string.
	 * @return the action as string
	 */
	protected String getActionAsStr() {
		return "ACTION_STUDIO_RASTER";
	}

	/**
	 * Answers, whether this handler is disabled.
	 * @return true, if this handler is disabled
	 */
	public boolean isDisabled() {
		ModuleRightsInterface mr = (ModuleRightsInterface) AppEnv.getStateRepository().get("ModuleRights");
		// The handler is enabled only when ModuleRights exists and allows action 40 with argument
		// 3. Without a rights object, the button stays disabled.
		if (mr != null && mr.isActionAllowed(null, 3, getActionId())) {
			return false;
		}
		return true;
	}

	/**
	 * Answers, whether this component is latched or not.
	 * @return true, if this component is latched
	 */
	public boolean isLatched() {
		return latched;
	}

	/**
	 * Sets the latch state.
	 * @param aFlag the latch state
	 */
	public void setLatched(boolean aFlag) {
		latched = aFlag;
		// Listeners are notified on every call, even when the value is unchanged. The event key
		// matches getActionAsStr.
		AppEnv.getStateRepository().fireStateRepositoryEvent("ACTION_STUDIO_RASTER", null);
	}

	/**
	 * Clears the latch state.
	 */
	public void clearLatch() {
	}

	/**
	 * Returns the disabled icon.
	 * @return the disabled icon
	 */
	public ImageIcon getDisabledIcon() {
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_raster_disabled_21.gif");
	}

	/**
	 * Returns the idle icon.
	 * @return the idle icon
	 */
	public ImageIcon getIdleIcon() {
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_raster_21.gif");
	}

	/**
	 * Returns the pressed icon.
	 * @return the pressed icon
	 */
	public ImageIcon getPressedIcon() {
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_raster_21.gif");
	}
}
