/*
 * Handles the toolbar push that opens the selected archive record in the studio. On release it
 * creates a StudioSlideHandler, registers it in the shared state repository, loads the selected
 * record into it, switches the module manager to the studio and has the "ModulePage" model build
 * its pages. Any failure on that path rolls the module back with restorePreStudioModule and logs a
 * warning.
 */
package ch.valsatra.allenium.client.organizer.module.archive.handler.action;

import ch.valsatra.allenium.client.gui.toolbox.handler.PushHandlerInterface;
import ch.valsatra.allenium.client.organizer.manager.module.ModuleManager;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.HandlerAdapter;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.SelectedNodeHandlerInterface;
import ch.valsatra.allenium.client.organizer.module.studio.StudioModelPage;
import ch.valsatra.allenium.client.organizer.module.studio.handler.slide.StudioSlideHandler;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.Logging;

import javax.swing.ImageIcon;

public class ArchiveActionStudioStartHandler extends HandlerAdapter implements PushHandlerInterface {
	private boolean deallocated;

	@Override
	public void _deallocate() {
		if (!deallocated) {
			deallocated = true;
		}
	}

	@Override
	protected void finalize() {
		_deallocate();
		try {
			super.finalize();
		}
		catch (Throwable th) {
		}
	}

	/**
	 * Does nothing; the action runs only when the button is released.
	 */
	@Override
	public void pressed() {
	}

	@Override
	public void released() {
		// Fetched before the try block so the catch can restore the previous module; a null
		// manager skips both the switch and the restore.
		ModuleManager mm = (ModuleManager) AppEnv.getStateRepository().get("ModuleManager");
		try {
			SelectedNodeHandlerInterface selected = (SelectedNodeHandlerInterface) AppEnv.getStateRepository()
					.get("NodeHandler");
			StudioSlideHandler studioObject = new StudioSlideHandler();
			// Registered before loadSlide runs, and not removed again by the catch when loading or
			// page creation fails.
			AppEnv.getStateRepository().set("StudioSlideHandler", studioObject, null);
			studioObject.loadSlide(selected.getRecord());

			if (mm != null)
				mm.setModuleStudio();
			// A missing "ModulePage" entry, or one that is not a StudioModelPage, throws here and
			// falls into the catch, which undoes the studio switch.
			StudioModelPage pageModel = (StudioModelPage) AppEnv.getStateRepository().get("ModulePage");
			pageModel.createPages();
		}
		catch (Throwable ex) {
			if (mm != null)
				mm.restorePreStudioModule();
			Logging.logWarning(ex);
		}
	}

	@Override
	protected int getActionId() {
		return 38;
	}

	@Override
	protected String getActionAsStr() {
		return "ACTION_STUDIO_START";
	}

	@Override
	public ImageIcon getIdleIcon() {
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_edit_21.gif");
	}

	/**
	 * Uses the same image as the idle state.
	 */
	@Override
	public ImageIcon getPressedIcon() {
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_edit_21.gif");
	}

	@Override
	public ImageIcon getDisabledIcon() {
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_edit_disabled_21.gif");
	}

}
