/*
 * Registers the slide component tree dialog action: it supplies the action id and name, the tree
 * icons, and a new SlideComponentDialog when the dialog is needed. When the dialog is accepted, it
 * clears the dialog's dirty flag if a StudioSlideHandler is registered in the state repository.
 * Deallocation is guarded so it runs once, whether called directly or from the finalizer.
 */
package ch.valsatra.allenium.client.organizer.module.studio.handler.dialog;

import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogPanel;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.dialog.DialogHandlerAdapter;
import ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.slidetree.SlideComponentDialog;
import ch.valsatra.allenium.client.organizer.module.studio.handler.slide.StudioSlideHandler;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.runtime.AppEnv;

import javax.swing.ImageIcon;

public class StudioSlideComponentDialogHandler extends DialogHandlerAdapter {
	private transient boolean deallocated;

	/**
	 * Runs the superclass teardown at most once, so the call from finalize after an explicit call
	 * does nothing.
	 */
	public void _deallocate() {
		if (!deallocated) {
			deallocated = true;
			super._deallocate();
		}
	}

	protected void finalize() {
		_deallocate();
		super.finalize();
	}

	public StudioSlideComponentDialogHandler() {
	}

	protected int getActionId() {
		return 95;
	}

	protected String getActionAsStr() {
		return "ACTION_SLIDE_COMPONENT_TREE";
	}

	public boolean isDisabled() {
		return false;
	}

	protected void updateDialogContents() {
	}

	/**
	 * Each call builds a fresh SlideComponentDialog, and updateDialogContents leaves its contents
	 * untouched.
	 */
	protected DialogPanel createDialog() throws InstantiationException, IllegalAccessException {
		return new SlideComponentDialog();
	}

	public ImageIcon getDisabledIcon() {
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_tree_disabled_21.gif");
	}

	public ImageIcon getIdleIcon() {
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_tree_21.gif");
	}

	public ImageIcon getPressedIcon() {
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_tree_21.gif");
	}

	/**
	 * The handler lookup is only a presence check, because none of its state is read before the
	 * dirty flag is cleared.
	 */
	public void dialogAccepted() {
		StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get(
				"StudioSlideHandler");
		if (studioObject != null) {
			dialog.setContentDirty(false);
		}
	}
}
