/*
 * Binds the studio's action keys to handler objects and lays out the application-wide toolbox for
 * studio work. The toolbox is not owned here: the constructor and updateComponents both fetch it
 * from the state repository under "Toolbox" and replace its component groups. Construction
 * installs the handlers, sets the left and right groups, empties the middle group and then refills
 * it with the studio buttons. Each button is created from an action key, and every key placed on a
 * button is one that installHandlers binds. Handlers are released once through _deallocate, which
 * may be called directly or from finalize.
 */
package ch.valsatra.allenium.client.organizer.module.studio;

import ch.valsatra.allenium.client.gui.toolbox.Toolbox;
import ch.valsatra.allenium.client.gui.toolbox.ToolboxComponent;
import ch.valsatra.allenium.client.gui.toolbox.ToolboxSeparator;
import ch.valsatra.allenium.client.organizer.module.adapter.ModuleToolboxAdapter;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.action.DefaultActionHelpHandler;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.action.DefaultActionPrintHandler;
import ch.valsatra.allenium.client.organizer.module.studio.handler.action.StudioActionCopyHandler;
import ch.valsatra.allenium.client.organizer.module.studio.handler.action.StudioActionCutHandler;
import ch.valsatra.allenium.client.organizer.module.studio.handler.action.StudioActionDeleteHandler;
import ch.valsatra.allenium.client.organizer.module.studio.handler.action.StudioActionInsertArcHandler;
import ch.valsatra.allenium.client.organizer.module.studio.handler.action.StudioActionInsertCircleHandler;
import ch.valsatra.allenium.client.organizer.module.studio.handler.action.StudioActionInsertLineHandler;
import ch.valsatra.allenium.client.organizer.module.studio.handler.action.StudioActionInsertPieHandler;
import ch.valsatra.allenium.client.organizer.module.studio.handler.action.StudioActionInsertPolygonHandler;
import ch.valsatra.allenium.client.organizer.module.studio.handler.action.StudioActionInsertRectangleHandler;
import ch.valsatra.allenium.client.organizer.module.studio.handler.action.StudioActionInsertRoundRectangleHandler;
import ch.valsatra.allenium.client.organizer.module.studio.handler.action.StudioActionInsertTableHandler;
import ch.valsatra.allenium.client.organizer.module.studio.handler.action.StudioActionInsertTextHandler;
import ch.valsatra.allenium.client.organizer.module.studio.handler.action.StudioActionPasteHandler;
import ch.valsatra.allenium.client.organizer.module.studio.handler.action.StudioActionSaveHandler;
import ch.valsatra.allenium.client.organizer.module.studio.handler.action.StudioActionStudioStopHandler;
import ch.valsatra.allenium.client.organizer.module.studio.handler.action.StudioActionToBackHandler;
import ch.valsatra.allenium.client.organizer.module.studio.handler.action.StudioActionToFrontHandler;
import ch.valsatra.allenium.client.organizer.module.studio.handler.action.StudioActionUndoHandler;
import ch.valsatra.allenium.client.organizer.module.studio.handler.dialog.StudioDialogObjectSelectorHandler;
import ch.valsatra.allenium.client.organizer.module.studio.handler.dialog.StudioDialogPreviewHandler;
import ch.valsatra.allenium.client.organizer.module.studio.handler.dialog.StudioDialogPropertyHandler;
import ch.valsatra.allenium.client.organizer.module.studio.handler.dialog.StudioDialogSettingsHandler;
import ch.valsatra.allenium.client.organizer.module.studio.handler.dialog.StudioSlideComponentDialogHandler;
import ch.valsatra.allenium.client.organizer.module.studio.handler.state.StudioStateFitToPageHandler;
import ch.valsatra.allenium.client.organizer.module.studio.handler.state.StudioStateRasterHandler;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.Deallocate;

public class StudioModelToolbox extends ModuleToolboxAdapter implements Deallocate
{
	/**
	 * Set on the first _deallocate call so the handlers are uninstalled only once, even if
	 * _deallocate runs again, for example a direct call followed later by finalize.
	 */
	private boolean deallocated;

	public StudioModelToolbox()
	{
		super();
		// Handlers are bound before any button is created from their action keys.
		installHandlers();

		// The cast throws ClassCastException if the repository holds something other than a
		// Toolbox under this key.
		Toolbox toolbox = (Toolbox)AppEnv.getStateRepository().get("Toolbox");
		toolbox.setLeftComponents(getDefaultLeftComponents());
		toolbox.setRightComponents(getDefaultRightComponents());
		// Cleared first; updateComponents on the next line then supplies the studio's 22 middle
		// entries.
		toolbox.setMiddleComponents(null);
		updateComponents();
	}

	@Override
	public void _deallocate()
	{
		// The superclass cleanup runs on every call; only the handler removal below is guarded by
		// the flag.
		super._deallocate();
		if(deallocated == false)
		{
			deallocated = true;
			removeHandlers();
		}
	}

	@Override
	protected void finalize()
	{
        // Releases the handlers during garbage collection when nobody called _deallocate before;
        // if it was already called, only the superclass part repeats.
        _deallocate();
		super.finalize();
	}

	/**
	 * Binds 27 action keys, each to a new handler instance, mixing studio handlers with the
	 * default print and help handlers. Copy, cut, paste, print, delete and property get handlers
	 * here but no button in either group this class builds. removeHandlers lists the same 27 keys,
	 * so a key added here must be added there too to be released on deallocation.
	 */
	private void installHandlers()
	{
		installHandler("ACTION_STUDIO_SAVE", new StudioActionSaveHandler());
		installHandler("ACTION_FIT_TO_PAGE", new StudioStateFitToPageHandler());
		installHandler("ACTION_COPY", new StudioActionCopyHandler());
		installHandler("ACTION_CUT", new StudioActionCutHandler());
		installHandler("ACTION_PASTE", new StudioActionPasteHandler());
		installHandler("ACTION_PRINT", new DefaultActionPrintHandler());
		installHandler("ACTION_DELETE", new StudioActionDeleteHandler());
		installHandler("ACTION_SLIDE_COMPONENT_TREE", new StudioSlideComponentDialogHandler());
		installHandler("ACTION_SETTINGS", new StudioDialogSettingsHandler());
		installHandler("ACTION_PROPERTY", new StudioDialogPropertyHandler());
		installHandler("ACTION_PREVIEW", new StudioDialogPreviewHandler());
		installHandler("ACTION_HELP", new DefaultActionHelpHandler());
		installHandler("ACTION_STUDIO_INSERT_ARC", new StudioActionInsertArcHandler());
		installHandler("ACTION_STUDIO_INSERT_CIRCLE", new StudioActionInsertCircleHandler());
		installHandler("ACTION_STUDIO_INSERT_LINE", new StudioActionInsertLineHandler());
		installHandler("ACTION_INSERT_OBJECT", new StudioDialogObjectSelectorHandler());
		installHandler("ACTION_STUDIO_INSERT_PIE", new StudioActionInsertPieHandler());
		installHandler("ACTION_STUDIO_INSERT_POLYGON", new StudioActionInsertPolygonHandler());
		installHandler("ACTION_STUDIO_INSERT_RECTANGLE", new StudioActionInsertRectangleHandler());
		installHandler("ACTION_STUDIO_INSERT_ROUNDRECTANGLE", new StudioActionInsertRoundRectangleHandler());
		installHandler("ACTION_STUDIO_INSERT_TEXT", new StudioActionInsertTextHandler());
		installHandler("ACTION_STUDIO_INSERT_TABLE", new StudioActionInsertTableHandler());
		installHandler("ACTION_STUDIO_STOP", new StudioActionStudioStopHandler());
		installHandler("ACTION_STUDIO_TOBACK", new StudioActionToBackHandler());
		installHandler("ACTION_STUDIO_TOFRONT", new StudioActionToFrontHandler());
		installHandler("ACTION_STUDIO_UNDO", new StudioActionUndoHandler());
		installHandler("ACTION_STUDIO_RASTER", new StudioStateRasterHandler());
	}

	/**
	 * Mirrors installHandlers key for key and in the same order.
	 */
	private void removeHandlers()
	{
		uninstallHandler("ACTION_STUDIO_SAVE");
		uninstallHandler("ACTION_FIT_TO_PAGE");
		uninstallHandler("ACTION_COPY");
		uninstallHandler("ACTION_CUT");
		uninstallHandler("ACTION_PASTE");
		uninstallHandler("ACTION_PRINT");
		uninstallHandler("ACTION_DELETE");
		uninstallHandler("ACTION_SLIDE_COMPONENT_TREE");
		uninstallHandler("ACTION_SETTINGS");
		uninstallHandler("ACTION_PROPERTY");
		uninstallHandler("ACTION_PREVIEW");
		uninstallHandler("ACTION_HELP");
		uninstallHandler("ACTION_STUDIO_INSERT_ARC");
		uninstallHandler("ACTION_STUDIO_INSERT_CIRCLE");
		uninstallHandler("ACTION_STUDIO_INSERT_LINE");
		uninstallHandler("ACTION_INSERT_OBJECT");
		uninstallHandler("ACTION_STUDIO_INSERT_PIE");
		uninstallHandler("ACTION_STUDIO_INSERT_POLYGON");
		uninstallHandler("ACTION_STUDIO_INSERT_RECTANGLE");
		uninstallHandler("ACTION_STUDIO_INSERT_ROUNDRECTANGLE");
		uninstallHandler("ACTION_STUDIO_INSERT_TEXT");
		uninstallHandler("ACTION_STUDIO_INSERT_TABLE");
		uninstallHandler("ACTION_STUDIO_STOP");
		uninstallHandler("ACTION_STUDIO_TOBACK");
		uninstallHandler("ACTION_STUDIO_TOFRONT");
		uninstallHandler("ACTION_STUDIO_UNDO");
		uninstallHandler("ACTION_STUDIO_RASTER");
	}

	/**
	 * Six fixed slots: fit-to-page, preview and settings as latch buttons, a separator, help as a
	 * push button and a trailing separator. The array length must equal the number of assignments:
	 * one entry more throws ArrayIndexOutOfBoundsException, one fewer leaves a null at the end.
	 */
	@Override
	public ToolboxComponent[] getDefaultRightComponents()
	{
		ToolboxComponent[] rightComponent = new ToolboxComponent[6];

		int i = 0;
		rightComponent[i++] = createLatchButton("ACTION_FIT_TO_PAGE");
		rightComponent[i++] = createLatchButton("ACTION_PREVIEW");
		rightComponent[i++] = createLatchButton("ACTION_SETTINGS");
		rightComponent[i++] = new ToolboxSeparator();
		rightComponent[i++] = createPushButton("ACTION_HELP");
		rightComponent[i++] = new ToolboxSeparator();

		return rightComponent;
	}

	/**
	 * Builds the studio's middle group, hands it to the shared toolbox and repaints so the new
	 * buttons show. Latch buttons are used for the component tree, raster and insert-object keys;
	 * every other key becomes a push button.
	 */
	@Override
	protected void updateComponents()
	{
		Toolbox toolbox = (Toolbox)AppEnv.getStateRepository().get("Toolbox");

		// Sized for exactly 22 entries, 17 buttons and 5 separators. Changing the list below means
		// changing this length, since a shortfall leaves trailing nulls and an excess throws
		// ArrayIndexOutOfBoundsException.
		ToolboxComponent comps[] = new ToolboxComponent[22];

		int i = 0;
		comps[i++] = createPushButton("ACTION_STUDIO_STOP");
		comps[i++] = new ToolboxSeparator();
		comps[i++] = createPushButton("ACTION_STUDIO_SAVE");
		comps[i++] = new ToolboxSeparator();
		comps[i++] = createLatchButton("ACTION_SLIDE_COMPONENT_TREE");
		comps[i++] = new ToolboxSeparator();
		comps[i++] = createLatchButton("ACTION_STUDIO_RASTER");
		comps[i++] = createPushButton("ACTION_STUDIO_UNDO");
		comps[i++] = createPushButton("ACTION_STUDIO_TOBACK");
		comps[i++] = createPushButton("ACTION_STUDIO_TOFRONT");
		comps[i++] = new ToolboxSeparator();
		comps[i++] = createPushButton("ACTION_STUDIO_INSERT_TEXT");
		comps[i++] = createPushButton("ACTION_STUDIO_INSERT_LINE");
		comps[i++] = createPushButton("ACTION_STUDIO_INSERT_RECTANGLE");
		comps[i++] = createPushButton("ACTION_STUDIO_INSERT_ROUNDRECTANGLE");
		comps[i++] = createPushButton("ACTION_STUDIO_INSERT_CIRCLE");
		comps[i++] = createPushButton("ACTION_STUDIO_INSERT_ARC");
		comps[i++] = createPushButton("ACTION_STUDIO_INSERT_PIE");
		comps[i++] = createPushButton("ACTION_STUDIO_INSERT_POLYGON");
		comps[i++] = createPushButton("ACTION_STUDIO_INSERT_TABLE");
		comps[i++] = new ToolboxSeparator();
		comps[i++] = createLatchButton("ACTION_INSERT_OBJECT");

		toolbox.setMiddleComponents(comps);
        toolbox.repaint();
	}
}
