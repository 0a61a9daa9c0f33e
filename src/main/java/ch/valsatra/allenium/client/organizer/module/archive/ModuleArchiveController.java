/*
 * Installs the archive module by registering its controller, rights, node handler, toolbox, page
 * and tree model in the shared state repository, then loads the tree. Teardown removes those same
 * keys again. The transient flag makes teardown run once, even though both an explicit call and
 * finalization reach it. A node clipboard whose action is 5 is kept through teardown.
 */
package ch.valsatra.allenium.client.organizer.module.archive;

import ch.valsatra.allenium.client.organizer.module.NodeClipboard;
import ch.valsatra.allenium.client.organizer.module.adapter.ModuleControllerAdapter;
import ch.valsatra.allenium.client.organizer.module.adapter.ModulePageAdapter;
import ch.valsatra.allenium.client.organizer.module.adapter.ModuleRightsAdapter;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.node.SelectedNodeHandler;
import ch.valsatra.runtime.AppEnv;

/**
 * Implements the controller for the archive module.
 */
public class ModuleArchiveController extends ModuleControllerAdapter {
	
	private transient boolean deallocated;
	
	@Override
	public void _deallocate() {
		if (!deallocated) {
			deallocated = true;
			AppEnv.getStateRepository().remove("ModulePage", null);
			AppEnv.getStateRepository().remove("ModuleToolbox", null);
			AppEnv.getStateRepository().remove("ModuleTree", null);
			AppEnv.getStateRepository().remove("NodeHandler", null);
			AppEnv.getStateRepository().remove("ModuleRights", null);
			AppEnv.getStateRepository().remove("ModuleController", null);
			
			/* Keep the clipboard for action 5 */
			NodeClipboard nodeClipboard = (NodeClipboard)AppEnv.getStateRepository().get("NodeClipboard");
			// A clipboard with action 5 stays in the repository after the module goes away, any
			// other clipboard is dropped, and a missing one needs no removal.
			if (nodeClipboard != null && nodeClipboard.action != 5) {
				AppEnv.getStateRepository().remove("NodeClipboard", null);
			}
		}
		
		super._deallocate();
	}

	@Override
	protected void finalize() {
		_deallocate();
		super.finalize();
	}

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void install() {
		AppEnv.getStateRepository().set("ModuleController", this, null);
		
		AppEnv.getStateRepository().set("ModuleRights", new ModuleRightsAdapter(), null);
		
		AppEnv.getStateRepository().set("NodeHandler", new SelectedNodeHandler(), null);
		
		// Constructing the toolbox right away installs its action handlers and fills the left and
		// right sections of the shared toolbox.
		AppEnv.getStateRepository().set("ModuleToolbox", new ModuleArchiveToolbox(), null);
		
		AppEnv.getStateRepository().set("ModulePage", new ModulePageAdapter(), null);


		ModuleArchiveTree treemodel = new ModuleArchiveTree();
		AppEnv.getStateRepository().set("ModuleTree", treemodel, null);

		
		/* Load the model */
		treemodel.load();
		
	}

	

}
