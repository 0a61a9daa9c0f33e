/*
 * Lets the user edit the signs stored on a template node and writes the result back. released()
 * parses the record's signs_of_template attribute into sheet columns and parses the record's data
 * into template components. It aligns and sorts the columns against those components and shows
 * them in SignsOfTemplateDialog. If the dialog is accepted, the edited columns are written into
 * the same attribute, the record goes through the selected node handler's updateRecord, and the
 * archive tree re-adds the node. Any exception restores the pre-studio module and is logged as a
 * warning.
 */
package ch.valsatra.allenium.client.organizer.module.archive.handler.action;

import talnora.protocol.acp.AcpDataInterfaceMap;
import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.gui.toolbox.handler.PushHandlerInterface;
import ch.valsatra.allenium.client.organizer.manager.module.ModuleManager;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.HandlerAdapter;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.SelectedNodeHandlerInterface;
import ch.valsatra.allenium.client.organizer.module.archive.ModuleArchiveTree;
import ch.valsatra.allenium.client.organizer.module.archive.dialog.modal.signsoftemplate.SignsOfTemplateDialog;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.allenium.client.util.slide.SignOfTemplateUtility;
import ch.valsatra.allenium.client.util.slide.TemplateComponent;
import ch.valsatra.allenium.client.util.slide.TemplateSheetColumn;
import ch.valsatra.allenium.client.util.slide.XMLTemplateSheetParser;
import ch.valsatra.allenium.client.util.slide.XmlTemplateDefinitionParser;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.Logging;

import javax.swing.ImageIcon;

public class ArchiveActionStudioSignsOfTemplateHandler extends HandlerAdapter
		implements PushHandlerInterface {

	//---- Instance Variables-------------------------------------------------

	private boolean deallocated = false;

	//---- Life Cycle Methods -----------------------------------------------

	@Override
	public void _deallocate() {
		if (!this.deallocated) {
			this.deallocated = true;
		}
	}

	/**
	 * Finalizes the object. So, _deallocate is called also from GC.
	 */
	@Override
	protected void finalize() {

		this._deallocate();

		try {
			super.finalize();
		} catch (Throwable th) {
			;
		}
	}

	//---- Overriding Methods -----------------------------------------------

	public void pressed() {

	}

	public void released() {

		// The module manager is fetched before the try so that the catch block can call
		// restorePreStudioModule on it.
		ModuleManager mm = (ModuleManager) AppEnv.getStateRepository().get(
				"ModuleManager");

		try {

			SelectedNodeHandlerInterface selected = (SelectedNodeHandlerInterface) AppEnv
					.getStateRepository().get("NodeHandler");

			AcpNodeRecord template = selected.getRecord();

			// Only records of type 4 are handled; any other type returns without showing a dialog.
			if (template.getType() != 4) {
				return;
			}

			AcpDataInterfaceMap attr = template.getAttributes();
			String signsoftemplate = attr
					.getString("signs_of_template");

			XMLTemplateSheetParser parser = new XMLTemplateSheetParser();
			parser.parse(signsoftemplate);
			TemplateSheetColumn sheet[] = parser.getTempateSheetList();
			// Value counts are evened out before synchronization, which can only run once both the
			// sheet and the component array are parsed.
			SignOfTemplateUtility.ensureSameValueCount(sheet);

			XmlTemplateDefinitionParser tparser = new XmlTemplateDefinitionParser();
			tparser.parse(template.getData());
			TemplateComponent comp[] = tparser.getTemplateComponent();

			sheet = SignOfTemplateUtility.synchronizeTemplateSheet(sheet, comp);
			sheet = SignOfTemplateUtility.sortTemplateSheet(sheet);

			SignsOfTemplateDialog dlg = new SignsOfTemplateDialog(sheet,
					"TITLE_SIGNS_OF_TEMPLATE");

			// The dialog's result is read straight after construction; no separate show call is
			// made here.
			if (dlg.isAccepted()) {

				sheet = dlg.getTemplateSheetColumn();
				// The same parser instance that read the attribute serializes the edited columns
				// back into it.
				attr.set("signs_of_template", parser
						.writeTemplateSheet(sheet));

				template.setAttributes(attr);

				selected.updateRecord(template);

				ModuleArchiveTree mat = (ModuleArchiveTree) AppEnv
						.getStateRepository().get("ModuleTree");
				// The tree step is skipped when no ModuleTree is registered; the record update
				// above has already been made by then.
				if (mat != null) {
					mat.processAddChildNode(selected.getNode(), template);
				}
			}
		} catch (Throwable ex) {

			if (mm != null) {
				mm.restorePreStudioModule();
			}

			Logging.logWarning(ex);
		}
	}

	@Override
	protected int getActionId() {
		return 98;
	}

	@Override
	protected String getActionAsStr() {
		return "ACTION_SIGNS_OF_TEMPLATE";
	}

	@Override
	public ImageIcon getIdleIcon() {
		return Icon21Resource
				.getIcon("/resources/organizer/images/icon21/icon_children_21.gif");
	}

	@Override
	public ImageIcon getPressedIcon() {
		return Icon21Resource
				.getIcon("/resources/organizer/images/icon21/icon_children_21.gif");
	}

	@Override
	public ImageIcon getDisabledIcon() {
		return Icon21Resource
				.getIcon("/resources/organizer/images/icon21/icon_children_disabled_21.gif");
	}
}
