package ch.valsatra.allenium.client.organizer.module.adapter;

import ch.valsatra.allenium.client.gui.toolbox.Toolbox;
import ch.valsatra.allenium.client.gui.toolbox.ToolboxButton;
import ch.valsatra.allenium.client.gui.toolbox.ToolboxComboBox;
import ch.valsatra.allenium.client.gui.toolbox.ToolboxComponent;
import ch.valsatra.allenium.client.gui.toolbox.ToolboxSeparator;
import ch.valsatra.allenium.client.organizer.module.adapter.toolbox.ModelToolboxCombobox;
import ch.valsatra.allenium.client.organizer.module.adapter.toolbox.ModelToolboxLatchButton;
import ch.valsatra.allenium.client.organizer.module.adapter.toolbox.ModelToolboxPushButton;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.StateRepositoryListener;
import ch.valsatra.util.Deallocate;

/**
 * implements the installation of all default toolbox components and manages the
 * access to those components from the toolbox
 */
public abstract class ModuleToolboxAdapter implements Deallocate {

	/**
	 * true if already deallocated
	 */
	private boolean deallocated;

	/**
	 * listener for an selected node change
	 */
	private StateRepositoryListener selectedListener;

	/**
	 * Constructor for ModuleToolboxAdapter.
	 */
	public ModuleToolboxAdapter() {
		super();

		// create a new Toolbox if that not yet exist
		Toolbox toolbox = (Toolbox) AppEnv.getStateRepository().get("Toolbox");
		// One Toolbox is shared through the repository. The first adapter creates it and later
		// adapters reuse it.
		if (toolbox == null) {
			toolbox = new Toolbox();
			AppEnv.getStateRepository().set("Toolbox", toolbox, null);
		}

		// add the listener for a selection change
		selectedListener = new StateRepositoryListener() {
			public void repositoryChanged(String key) {
				// Calls the subclass implementation. Unlike ModulePageAdapter, there is no
				// deallocated check here, so the listener relies on being removed.
				updateComponents();
			}
		};
		AppEnv.getStateRepository().addRepositoryListener("NodeHandler", selectedListener);
		AppEnv.getStateRepository().addRepositoryListener("SelectedBookingBox", selectedListener);
	}

	/**
	 * deallocate all data bindings
	 */
	public void _deallocate() {
		// do this only once
		if (!deallocated) {
			// Runs only once; finalize calls this again after any explicit call.
			deallocated = true;
			// disconnect from repository
			AppEnv.getStateRepository().removeRepositoryListener("NodeHandler", selectedListener);
			AppEnv.getStateRepository().removeRepositoryListener("SelectedBookingBox", selectedListener);
		}
	}

	/**
	 * finalize this class
	 */
	protected void finalize() {
		// perform the deallocation
		_deallocate();

		// call parent class
		try {
			super.finalize();
		} catch (Throwable ex) {
		}
	}

	/**
	 * install a new handler for an action
	 * 
	 * @param aAction the key value of the action
	 * @param aHandler the ActionHandler to handle the listed action
	 */
	protected void installHandler(String aAction, Object aHandler) {
		// Replaces any existing handler for the key unconditionally, unlike
		// ModuleControllerAdapter.setHandler, which keeps a handler of the same class.
		AppEnv.getStateRepository().set(aAction, aHandler, null);
	}

	/**
	 * deinstall the handler for an action
	 * 
	 * @param aAction the key value of the action
	 */
	protected void uninstallHandler(String aAction) {
		AppEnv.getStateRepository().remove(aAction, null);
	}

	/**
	 * create a new Toolbox button
	 * 
	 * @param aAction the action name to bind and create
	 * @return a push toolbox button with the specified action name
	 */
	protected ToolboxButton createPushButton(String aAction) {
		// Each call creates a new button and model, so returned components are never shared.
		return new ToolboxButton(new ModelToolboxPushButton(aAction));
	}

	/**
	 * create a new Toolbox button
	 * 
	 * @param aAction the action name to bind and create
	 * @return a latching toolbox button with the specified action name
	 */
	protected ToolboxButton createLatchButton(String aAction) {
		return new ToolboxButton(new ModelToolboxLatchButton(aAction));
	}

	/**
	 * this method make all necessary changes to the Toolbox its context, a manual
	 * change to the Toolbox is not needed
	 */
	protected abstract void updateComponents();

	/**
	 * get the default left side position for Toolbox components
	 * 
	 * @return array of default <code>ToolboxComponents</code>
	 */
	protected ToolboxComponent[] getDefaultLeftComponents() {
		// New component instances are built on every call, so two calls never share buttons or
		// separators.
		ToolboxComponent[] leftComponent = new ToolboxComponent[] { createLatchButton("ACTION_PROPERTY"),
				createPushButton("ACTION_SEARCH"), new ToolboxSeparator(), createPushButton("ACTION_COPY"),
				createPushButton("ACTION_CUT"), createPushButton("ACTION_LINK"), createPushButton("ACTION_PASTE"),
				createPushButton("ACTION_PRINT"), createPushButton("ACTION_NEW"), new ToolboxSeparator(),
				createPushButton("ACTION_DELETE") };
		return leftComponent;
	}

	/**
	 * get the default right side position for Toolbox components
	 * 
	 * @return array of default <code>ToolboxComponents</code>
	 */
	protected ToolboxComponent[] getDefaultRightComponents() {
		// The combobox is bound to ACTION_LAYOUT, the key whose changes make ModulePageAdapter
		// rebuild its pages.
		ToolboxComponent[] rightComponent = new ToolboxComponent[] {
				new ToolboxComboBox(new ModelToolboxCombobox("ACTION_LAYOUT")), new ToolboxSeparator(),
				createPushButton("ACTION_BACKUP"), createPushButton("ACTION_RESTORE"), new ToolboxSeparator(),
				createLatchButton("ACTION_FIT_TO_PAGE"), createLatchButton("ACTION_PREVIEW"),
				createLatchButton("ACTION_SETTINGS"), new ToolboxSeparator(), createPushButton("ACTION_VALSATRA_SHOP"),
				createPushButton("ACTION_HELP"), new ToolboxSeparator() };
		return rightComponent;
	}
}
