/*
 * Builds the archive module's toolbar. The constructor registers one handler per action key and
 * fills the left and right sections of the shared "Toolbox" with defaults, while updateComponents
 * rebuilds the middle section from the type of the node selected through "NodeHandler". Teardown
 * always runs the base teardown first and then unregisters the handler keys only once;
 * finalization leads into the same teardown. The toolbox must already be in the state repository
 * under "Toolbox" before construction, because the constructor uses it directly.
 */
package ch.valsatra.allenium.client.organizer.module.archive;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.gui.toolbox.Toolbox;
import ch.valsatra.allenium.client.gui.toolbox.ToolboxComponent;
import ch.valsatra.allenium.client.gui.toolbox.ToolboxSeparator;
import ch.valsatra.allenium.client.organizer.module.adapter.ModuleToolboxAdapter;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.SelectedNodeHandlerInterface;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.action.DefaultActionValsatraShopHandler;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.action.DefaultActionBackupHandler;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.action.DefaultActionCopyHandler;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.action.DefaultActionCutHandler;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.action.DefaultActionLinkHandler;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.action.DefaultActionHelpHandler;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.action.DefaultActionPaperSignFilterHandler;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.action.DefaultActionPrintHandler;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.action.DefaultActionRestoreHandler;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.action.DefaultActionSearchHandler;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.action.DefaultActionSortAscendingHandler;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.action.DefaultActionSortDescendingHandler;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.dialog.DefaultDialogPreviewHandler;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.dialog.DefaultDialogPropertyHandler;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.dialog.DefaultDialogSettingsHandler;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.state.DefaultStateFitToPageHandler;
import ch.valsatra.allenium.client.organizer.module.archive.handler.action.ArchiveActionDeleteHandler;
import ch.valsatra.allenium.client.organizer.module.archive.handler.action.ArchiveActionExportHandler;
import ch.valsatra.allenium.client.organizer.module.archive.handler.action.ArchiveActionImportHandler;
import ch.valsatra.allenium.client.organizer.module.archive.handler.action.ArchiveActionNewHandler;
import ch.valsatra.allenium.client.organizer.module.archive.handler.action.ArchiveActionPasteHandler;
import ch.valsatra.allenium.client.organizer.module.archive.handler.action.ArchiveActionReplaceHandler;
import ch.valsatra.allenium.client.organizer.module.archive.handler.action.ArchiveActionStudioSignsOfTemplateHandler;
import ch.valsatra.allenium.client.organizer.module.archive.handler.action.ArchiveActionStudioStartHandler;
import ch.valsatra.allenium.client.organizer.module.archive.handler.combobox.ArchiveComboboxLayoutHandler;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.Deallocate;

/**
 * Implements the toolbox for the archive module.
 */
public class ModuleArchiveToolbox extends ModuleToolboxAdapter implements Deallocate {
	

	/**
	 * Guards removeHandlers, so that an explicit teardown followed by finalization unregisters the
	 * action keys only once.
	 */
	private boolean deallocated;
	
	public ModuleArchiveToolbox() {
	
		
		// Handlers are registered first, then the three toolbox sections are set; the middle
		// section starts empty until updateComponents fills it.
		installHandlers();
		
		/* Add the components. */
		Toolbox toolbox = (Toolbox)AppEnv.getStateRepository().get("Toolbox");
		toolbox.setLeftComponents(getDefaultLeftComponents());
		toolbox.setRightComponents(getDefaultRightComponents());
		toolbox.setMiddleComponents(null);
	}
	
	@Override
	public void _deallocate() {
		// The base teardown is outside the guard and runs on every call; only the handler removal
		// is protected against repetition.
		super._deallocate();
		
		if (!deallocated) {
			deallocated = true;
			removeHandlers();
		}
	}

	@Override
	protected void finalize() {
		_deallocate();
		super.finalize();
	}


	
	/**
	 * Binds each action key to its handler object. Generic default handlers cover the shared
	 * actions, archive-specific classes handle paste, new, delete, export, import, replace, studio
	 * start and signs of template, and the layout key gets a combobox handler. Every key set here
	 * is listed again in removeHandlers, so a new action must be added in both places.
	 */
	private void installHandlers() {
		
		installHandler("ACTION_SORT_ASCENDING", new DefaultActionSortAscendingHandler());
		installHandler("ACTION_SORT_DESCENDING", new DefaultActionSortDescendingHandler());
		
		installHandler("ACTION_FIT_TO_PAGE", new DefaultStateFitToPageHandler());
		
		installHandler("ACTION_COPY", new DefaultActionCopyHandler());
		installHandler("ACTION_CUT", new DefaultActionCutHandler());
		installHandler("ACTION_LINK", new DefaultActionLinkHandler());
		installHandler("ACTION_PASTE", new ArchiveActionPasteHandler());
		
		installHandler("ACTION_PRINT", new DefaultActionPrintHandler());
		
		installHandler("ACTION_NEW", new ArchiveActionNewHandler());
		installHandler("ACTION_DELETE", new ArchiveActionDeleteHandler());

		installHandler("ACTION_SEARCH", new DefaultActionSearchHandler());
		
		installHandler("ACTION_BACKUP", new DefaultActionBackupHandler());
		installHandler("ACTION_RESTORE", new DefaultActionRestoreHandler());

		installHandler("ACTION_LAYOUT", new ArchiveComboboxLayoutHandler());
		
		installHandler("ACTION_SETTINGS", new DefaultDialogSettingsHandler());
		installHandler("ACTION_PROPERTY", new DefaultDialogPropertyHandler());
		installHandler("ACTION_PREVIEW", new DefaultDialogPreviewHandler());
		
		installHandler("ACTION_VALSATRA_SHOP", new DefaultActionValsatraShopHandler());
		installHandler("ACTION_HELP", new DefaultActionHelpHandler());
		
		installHandler("ACTION_EXPORT", new ArchiveActionExportHandler());
		installHandler("ACTION_IMPORT", new ArchiveActionImportHandler());
		installHandler("ACTION_REPLACE", new ArchiveActionReplaceHandler());

		installHandler("ACTION_STUDIO_START", new ArchiveActionStudioStartHandler());
		
		installHandler("ACTION_PAPER_SIGN_FILTER", new DefaultActionPaperSignFilterHandler());
		
		installHandler("ACTION_SIGNS_OF_TEMPLATE", new ArchiveActionStudioSignsOfTemplateHandler());
		
	}
	
	
	/**
	 * Mirrors installHandlers key for key, in a slightly different order, so all 25 handler slots
	 * are cleared when the module is torn down.
	 */
	private void removeHandlers() {
		uninstallHandler("ACTION_SORT_ASCENDING");
		uninstallHandler("ACTION_SORT_DESCENDING");
		
		uninstallHandler("ACTION_FIT_TO_PAGE");
		
		uninstallHandler("ACTION_COPY");
		uninstallHandler("ACTION_CUT");
		uninstallHandler("ACTION_LINK");
		uninstallHandler("ACTION_PASTE");

		uninstallHandler("ACTION_PRINT");
		
		uninstallHandler("ACTION_NEW");
		uninstallHandler("ACTION_DELETE");
		
		uninstallHandler("ACTION_SEARCH");
		
		uninstallHandler("ACTION_LAYOUT");
		
		uninstallHandler("ACTION_SETTINGS");
		uninstallHandler("ACTION_PROPERTY");
		uninstallHandler("ACTION_PREVIEW");
		
		uninstallHandler("ACTION_VALSATRA_SHOP");
		uninstallHandler("ACTION_HELP");
		
		uninstallHandler("ACTION_BACKUP");
		uninstallHandler("ACTION_RESTORE");
		
		uninstallHandler("ACTION_EXPORT");
		uninstallHandler("ACTION_IMPORT");
		uninstallHandler("ACTION_REPLACE");

		uninstallHandler("ACTION_STUDIO_START");
		
		uninstallHandler("ACTION_PAPER_SIGN_FILTER");
		
		uninstallHandler("ACTION_SIGNS_OF_TEMPLATE");
	}
	
	/**
	 * Rebuilds the middle toolbox section for the current selection. With nothing selected the
	 * section is cleared; otherwise the record type picks the buttons. For example, a type 5
	 * record yields three components: studio start, a separator and the paper sign filter. Types
	 * without a case, such as 1, also clear the section.
	 */
	@Override
	protected void updateComponents() {
		Toolbox toolbox = (Toolbox)AppEnv.getStateRepository().get("Toolbox");
		
		SelectedNodeHandlerInterface selected = (SelectedNodeHandlerInterface)AppEnv.getStateRepository().get("NodeHandler");

		AcpNodeRecord record = null;
		// The check is on the node rather than the record, and this early return skips the repaint
		// at the end of the method.
		if (selected.getNode() == null) {
			toolbox.setMiddleComponents(null);
			return;
		}
		
		record = selected.getRecord();
		
		/* check what type of node is currently selected */
		switch (record.getType()) {
		
		case 0: {
			/* Enable only the import button */
			ToolboxComponent[] comps = new ToolboxComponent[1];
			comps[0] = createPushButton("ACTION_IMPORT");
			
			toolbox.setMiddleComponents(comps);
			break;
		}
			
		// Type 2 offers import like type 0 but adds the paper sign filter after a separator.
		case 2: {
			ToolboxComponent[] comps = new ToolboxComponent[3];
			comps[0] = createPushButton("ACTION_IMPORT");
			comps[1] = new ToolboxSeparator();
			comps[2] = createPushButton("ACTION_PAPER_SIGN_FILTER");
			
			toolbox.setMiddleComponents(comps);
			break;
		}
			
		// Types 3 and 4 share the fullest set: studio start, replace and export, then the paper
		// sign filter after a separator.
		case 3:
		case 4: /* template node */ {
			ToolboxComponent[] comps = new ToolboxComponent[5];
			comps[0] = createPushButton("ACTION_STUDIO_START");
			comps[1] = createPushButton("ACTION_REPLACE");
			comps[2] = createPushButton("ACTION_EXPORT");
			comps[3] = new ToolboxSeparator();
			comps[4] = createPushButton("ACTION_PAPER_SIGN_FILTER");
			
			toolbox.setMiddleComponents(comps);
			break;
		}
			
		// Type 5 nodes, which the tree generates from template sheets, get studio start and the
		// filter but neither replace nor export.
		case 5: /* linked paper node */ {
			ToolboxComponent[] comps = new ToolboxComponent[3];
			comps[0] = createPushButton("ACTION_STUDIO_START");
			comps[1] = new ToolboxSeparator();
			comps[2] = createPushButton("ACTION_PAPER_SIGN_FILTER");
			
			toolbox.setMiddleComponents(comps);
			break;
		}
			
		// Types 6 and 7 offer only replace and export, with no separator or filter.
		case 6:
		case 7: {
			ToolboxComponent[] comps = new ToolboxComponent[2];
			comps[0] = createPushButton("ACTION_REPLACE");
			comps[1] = createPushButton("ACTION_EXPORT");
			
			toolbox.setMiddleComponents(comps);
			break;
		}
			
		default: {
			toolbox.setMiddleComponents(null);
		}
		}
		
		// One repaint after whichever case ran makes the new middle section visible.
		toolbox.repaint();
	}

}
