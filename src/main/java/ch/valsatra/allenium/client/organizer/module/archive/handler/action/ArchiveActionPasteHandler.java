/*
 * Builds the paste choices for an archive node and carries out the typed paste variants.
 * getToolboxMenu and createTreeMenu each read the selected node handler, the module rights and the
 * node clipboard from the shared AppEnv state repository. Each checks rights on an id-zeroed copy
 * of the selected record and offers one item per paste form that suits the clipboard record's
 * type. Chosen items reach processMenuAction as action ids: 12 goes to the inherited released(),
 * and 21, 22 and 23 go to the three private paste methods. For a matching source type, each paste
 * method copies the clipboard record under a new type, converts its data and queues a copy request
 * as a batch job. It then empties the clipboard and repaints the toolbox.
 */
package ch.valsatra.allenium.client.organizer.module.archive.handler.action;

import talnora.protocol.node.AcpNodeCopyReq;
import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.gui.toolbox.Toolbox;
import ch.valsatra.allenium.client.organizer.module.ModuleRightsInterface;
import ch.valsatra.allenium.client.organizer.module.NodeClipboard;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.HandlerAdapter;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.SelectedNodeHandlerInterface;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.action.DefaultActionPasteHandler;
import ch.valsatra.allenium.client.util.SendJob;
import ch.valsatra.allenium.client.util.slide.SlideConversionUtility;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class ArchiveActionPasteHandler extends DefaultActionPasteHandler {

	//---- Instance Variables-------------------------------------------------

	private boolean deallocated = false;

	//---- Life Cycle Methods -----------------------------------------------

	@Override
	public void _deallocate() {
		// The flag is only set, never cleared, so repeated calls, including the one made from
		// finalize, change nothing after the first.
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
		super.finalize();
	}

	//---- Overriding Methods -----------------------------------------------

	@Override
	public JPopupMenu getToolboxMenu() {

		// Every failed precondition in this method returns null rather than a disabled menu,
		// unlike createTreeMenu, which always returns an item.
		SelectedNodeHandlerInterface selected = (SelectedNodeHandlerInterface) AppEnv
				.getStateRepository().get("NodeHandler");
		if (selected == null) {
			return null;
		}

		AcpNodeRecord record = selected.getRecord();
		if (record == null) {
			return null;
		}

		// Only a selected record of type 2 can receive a paste from the toolbox; the tree menu
		// also accepts type 0.
		if (record.getType() != 2) {
			return null;
		}

		// Rights are checked against a copy whose id is set to 0, so the selected record keeps its
		// own id; the checked action is 12, the id that processMenuAction routes to released().
		AcpNodeRecord rightRecord = new AcpNodeRecord(record);
		rightRecord.setId(0);

		ModuleRightsInterface rights = (ModuleRightsInterface) AppEnv
				.getStateRepository().get("ModuleRights");

		if (rights == null || !rights.isActionAllowed(rightRecord, rightRecord.getType(),
				12)) {
			return null;
		}

		NodeClipboard clipboard = (NodeClipboard) AppEnv.getStateRepository()
				.get("NodeClipboard");

		// Only clipboard action 2 yields a toolbox menu; for any other action the tree menu falls
		// back to a single plain paste item instead.
		if (clipboard == null || clipboard.action != 2 || clipboard.node == null) {
			return null;
		}

		// The clipboard node's user object must be an AcpNodeRecord, or this cast throws
		// ClassCastException.
		AcpNodeRecord copynode = (AcpNodeRecord) clipboard.node
				.getUserObject();

		JPopupMenu menu = null;
		JMenuItem item = null;

		// A clipboard record of any type other than 3, 4 or 5 matches no case, so menu stays null
		// and null is returned.
		switch (copynode.getType()) {

		case 3:

			menu = new JPopupMenu();

			item = this.createActionMenuItem(rightRecord, rightRecord.getType(),
					12, "ACTION_PASTE");
			// The second rights check runs only when createActionMenuItem already enabled the
			// item, so the final state is the AND of both checks.
			if (item.isEnabled()) {
				item.setEnabled(rights.isActionAllowed(null,
						3,
						21));
			}
			menu.add(item);

			// The action id given here, 22, is what processMenuAction later receives, so this item
			// leads to processPasteAsTemplate.
			item = this.createActionMenuItem(null,
					3,
					22,
					"ACTION_PASTE_AS_TEMPLAGE");
			if (item.isEnabled()) {
				item.setEnabled(rights.isActionAllowed(rightRecord,
						rightRecord.getType(), 12));
			}
			menu.add(item);
			break;

		case 4:

			menu = new JPopupMenu();

			item = this.createActionMenuItem(rightRecord, rightRecord.getType(),
					12, "ACTION_PASTE");
			if (item.isEnabled()) {
				item.setEnabled(rights.isActionAllowed(null,
						4,
						22));
			}
			menu.add(item);

			// Action 21 leads to processPasteAsSlide, and action 23 in the next item leads to
			// processPasteAsSlideLinked.
			item = this.createActionMenuItem(null,
					4,
					21,
					"ACTION_PASTE_AS_SLIDE");
			if (item.isEnabled()) {
				item.setEnabled(rights.isActionAllowed(rightRecord,
						rightRecord.getType(), 12));
			}
			menu.add(item);

			item = this.createActionMenuItem(null,
					4,
					23,
					"ACTION_PASTE_AS_SLIDELINKED");
			if (item.isEnabled()) {
				item.setEnabled(rights.isActionAllowed(rightRecord,
						rightRecord.getType(), 12));
			}
			menu.add(item);
			break;

		// A type 5 record is offered the two forms with ids 21 and 22, beside the plain paste;
		// there is no id 23 item for it.
		case 5:

			menu = new JPopupMenu();

			item = this.createActionMenuItem(rightRecord, rightRecord.getType(),
					12, "ACTION_PASTE");
			if (item.isEnabled()) {
				item.setEnabled(rights.isActionAllowed(null,
						5,
						23));
			}
			menu.add(item);

			item = this.createActionMenuItem(null,
					5,
					21,
					"ACTION_PASTE_AS_SLIDE");
			if (item.isEnabled()) {
				item.setEnabled(rights.isActionAllowed(rightRecord,
						rightRecord.getType(), 12));
			}
			menu.add(item);

			item = this.createActionMenuItem(null,
					5,
					22,
					"ACTION_PASTE_AS_TEMPLAGE");
			if (item.isEnabled()) {
				item.setEnabled(rights.isActionAllowed(rightRecord,
						rightRecord.getType(), 12));
			}
			menu.add(item);
			break;
		}
		return menu;
	}

	@Override
	public JMenuItem createTreeMenu() {

		JMenuItem submenu = null;
		SelectedNodeHandlerInterface selected = null;

		selected = (SelectedNodeHandlerInterface) AppEnv.getStateRepository()
				.get("NodeHandler");
		// Every failed precondition below also returns a disabled plain ACTION_PASTE item, so the
		// tree always receives a non-null entry.
		if (selected == null) {

			submenu = new JMenuItem(AppEnv.getLocalizedString("ACTION_PASTE"));
			submenu.setEnabled(false);
			return submenu;
		}

		AcpNodeRecord record = selected.getRecord();
		if (record == null) {

			submenu = new JMenuItem(AppEnv.getLocalizedString("ACTION_PASTE"));
			submenu.setEnabled(false);
			return submenu;
		}

		// Types 2 and 0 are both accepted here, one more than getToolboxMenu allows.
		if (record.getType() != 2
				&& record.getType() != 0) {

			submenu = new JMenuItem(AppEnv.getLocalizedString("ACTION_PASTE"));
			submenu.setEnabled(false);
			return submenu;
		}

		AcpNodeRecord rightRecord = new AcpNodeRecord(record);
		rightRecord.setId(0);

		ModuleRightsInterface rights = (ModuleRightsInterface) AppEnv
				.getStateRepository().get("ModuleRights");

		if (rights == null) {

			submenu = new JMenuItem(AppEnv.getLocalizedString("ACTION_PASTE"));
			submenu.setEnabled(false);
			return submenu;
		}

		if (!rights.isActionAllowed(rightRecord, rightRecord.getType(),
				12)) {

			submenu = new JMenuItem(AppEnv.getLocalizedString("ACTION_PASTE"));
			submenu.setEnabled(false);
			return submenu;
		}

		NodeClipboard clipboard = (NodeClipboard) AppEnv.getStateRepository()
				.get("NodeClipboard");
		// Unlike the toolbox path, the clipboard action is not checked here; it decides further
		// down between a submenu and a single item.
		if (clipboard == null || clipboard.node == null) {

			submenu = new JMenuItem(AppEnv.getLocalizedString("ACTION_PASTE"));
			submenu.setEnabled(false);
			return submenu;
		}

		AcpNodeRecord copynode = (AcpNodeRecord) clipboard.node
				.getUserObject();

		JMenuItem item = null;

		// With action 2 and a record type of 3, 4 or 5 the result is a JMenu of typed paste items;
		// every other combination gives one enabled item whose listener reports action 12.
		if (clipboard.action == 2) {

			switch (copynode.getType()) {

			case 3:

				// JMenu is a subclass of JMenuItem, so the submenu fits the declared return type.
				submenu = new JMenu(AppEnv.getLocalizedString("ACTION_PASTE"));
				item = this.createActionMenuItem(rightRecord,
						rightRecord.getType(), 12, "ACTION_PASTE");
				if (item.isEnabled()) {
					// Here the type comes from copynode.getType(), which is always 3 in this case,
					// the same value the toolbox menu passes as a literal.
					item.setEnabled(rights.isActionAllowed(null,
							copynode.getType(), 21));
				}
				submenu.add(item);
				item = this.createActionMenuItem(null,
						3,
						22, "ACTION_PASTE_AS_TEMPLAGE");
				if (item.isEnabled()) {
					item.setEnabled(rights.isActionAllowed(rightRecord,
							rightRecord.getType(), 12));
				}
				submenu.add(item);
				break;

			case 4:

				submenu = new JMenu(AppEnv.getLocalizedString("ACTION_PASTE"));

				item = this.createActionMenuItem(rightRecord,
						rightRecord.getType(), 12, "ACTION_PASTE");
				if (item.isEnabled()) {
					item.setEnabled(rights.isActionAllowed(null,
							4,
							22));
				}
				submenu.add(item);

				item = this.createActionMenuItem(null,
						4,
						21, "ACTION_PASTE_AS_SLIDE");
				if (item.isEnabled()) {
					item.setEnabled(rights.isActionAllowed(rightRecord,
							rightRecord.getType(), 12));
				}
				submenu.add(item);

				item = this.createActionMenuItem(null,
						4,
						23,
						"ACTION_PASTE_AS_SLIDELINKED");
				if (item.isEnabled()) {
					item.setEnabled(rights.isActionAllowed(rightRecord,
							rightRecord.getType(), 12));
				}
				submenu.add(item);
				break;

			case 5:

				submenu = new JMenu(AppEnv.getLocalizedString("ACTION_PASTE"));

				item = this.createActionMenuItem(rightRecord,
						rightRecord.getType(), 12, "ACTION_PASTE");
				if (item.isEnabled()) {
					item.setEnabled(rights.isActionAllowed(null,
							5,
							23));
				}
				submenu.add(item);

				item = this.createActionMenuItem(null,
						5,
						21, "ACTION_PASTE_AS_SLIDE");
				if (item.isEnabled()) {
					item.setEnabled(rights.isActionAllowed(rightRecord,
							rightRecord.getType(), 12));
				}
				submenu.add(item);

				item = this.createActionMenuItem(null,
						5,
						22, "ACTION_PASTE_AS_TEMPLAGE");
				if (item.isEnabled()) {
					item.setEnabled(rights.isActionAllowed(rightRecord,
							rightRecord.getType(), 12));
				}
				submenu.add(item);
				break;

			// Types without a typed variant get the plain paste through action 12 only.
			default:

				submenu = new JMenuItem(AppEnv.getLocalizedString("ACTION_PASTE"));
				submenu.setEnabled(true);
				submenu
						.addActionListener(new HandlerAdapter.MenuPopupistener(
								12));
				break;
			}
		}
		else {

			submenu = new JMenuItem(AppEnv.getLocalizedString("ACTION_PASTE"));
			submenu.setEnabled(true);
			submenu.addActionListener(new HandlerAdapter.MenuPopupistener(
					12));
		}

		return submenu;
	}

	@Override
	public void processMenuAction(int aId) {

		// Ids other than 12, 21, 22 and 23 fall through the switch and are ignored.
		switch (aId) {

		case 12:
			this.released();
			break;

		case 21:
			this.processPasteAsSlide();
			break;

		case 22:
			this.processPasteAsTemplate();
			break;

		case 23:
			this.processPasteAsSlideLinked();
			break;
		}
	}

	//---- Private Methods --------------------------------------------------

	// ---- This is for paste as slide --------------------------------------

	private void processPasteAsSlide() {

		NodeClipboard clipboard = (NodeClipboard) AppEnv.getStateRepository()
				.get("NodeClipboard");
		// The clipboard is read again when the action runs, so a paste chosen after the clipboard
		// was cleared or its action changed does nothing.
		if (clipboard == null || clipboard.action != 2) {
			return;
		}

		// Everything after the clipboard check runs inside the try, so a missing node handler or
		// clipboard node raises an exception that is reported as a status message event instead of
		// leaving the menu action.
		try {

			SelectedNodeHandlerInterface selected = (SelectedNodeHandlerInterface) AppEnv
					.getStateRepository().get("NodeHandler");

			AcpNodeRecord copynode = (AcpNodeRecord) clipboard.node
					.getUserObject();

			// The copy keeps the source's fields except type, identifier and protection, and, for
			// a matching source type, its data.
			AcpNodeRecord newrec = new AcpNodeRecord(copynode);
			newrec.setType(3);
			// The new identifier is derived from the source identifier and the new record's
			// hashCode.
			newrec.setIdentifier(newrec.getIdentifier() + newrec.hashCode());
			newrec.setProtection(0);

			AcpNodeCopyReq req = new AcpNodeCopyReq();
			req.setNodeRecord(newrec);
			req.setParentRecord(selected.getRecord());

			// Only source types 4 and 5 get converted data and a queued SendJob; for any other
			// type nothing is sent.
			switch (copynode.getType()) {

			case 4:
				newrec.setData(SlideConversionUtility
						.convertTemplateToSlide(copynode.getData()));
				AppEnv.addBatchJob(new SendJob(req, null));
				break;

			case 5:
				newrec.setData(SlideConversionUtility
						.convertLinkedToSlide(copynode.getData()));

				AppEnv.addBatchJob(new SendJob(req, null));
				break;
			}

			// The clipboard is removed and the toolbox repainted after the switch whether or not a
			// job was queued, so each clipboard entry serves one paste.
			AppEnv.getStateRepository().remove("NodeClipboard", null);
			Toolbox toolbar = (Toolbox) AppEnv.getStateRepository().get("Toolbox");
			if (toolbar != null) {
				toolbar.repaint();
			}
		} catch (Throwable ex) {
			AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
		}
	}

	// -- This is for paste as template ------------------------------------

	private void processPasteAsTemplate() {

		NodeClipboard clipboard = (NodeClipboard) AppEnv.getStateRepository()
				.get("NodeClipboard");
		if (clipboard == null || clipboard.action != 2) {
			return;
		}

		try {

			SelectedNodeHandlerInterface selected = (SelectedNodeHandlerInterface) AppEnv
					.getStateRepository().get("NodeHandler");

			AcpNodeRecord copynode = (AcpNodeRecord) clipboard.node
					.getUserObject();

			AcpNodeRecord newrec = new AcpNodeRecord(copynode);
			// The steps are the same as in processPasteAsSlide, with target type 4 and source
			// types 3 and 5 converted.
			newrec.setType(4);
			newrec.setIdentifier(newrec.getIdentifier() + newrec.hashCode());
			newrec.setProtection(0);

			AcpNodeCopyReq req = new AcpNodeCopyReq();
			req.setNodeRecord(newrec);
			req.setParentRecord(selected.getRecord());

			switch (copynode.getType()) {

			case 3:
				newrec.setData(SlideConversionUtility
						.convertSlideToTemplate(copynode.getData()));
				AppEnv.addBatchJob(new SendJob(req, null));
				break;

			case 5:
				newrec.setData(SlideConversionUtility
						.convertLinkedToTemplate(copynode.getData()));

				AppEnv.addBatchJob(new SendJob(req, null));
				break;
			}

			AppEnv.getStateRepository().remove("NodeClipboard", null);
			Toolbox toolbar = (Toolbox) AppEnv.getStateRepository().get("Toolbox");
			if (toolbar != null) {
				toolbar.repaint();
			}
		} catch (Throwable ex) {
			AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
		}
	}

	// -- This is for special paste as linked  ----------------------------

	private void processPasteAsSlideLinked() {

		NodeClipboard clipboard = (NodeClipboard) AppEnv.getStateRepository()
				.get("NodeClipboard");
		if (clipboard == null || clipboard.action != 2) {
			return;
		}

		try {

			SelectedNodeHandlerInterface selected = (SelectedNodeHandlerInterface) AppEnv
					.getStateRepository().get("NodeHandler");
			
			AcpNodeRecord copynode = (AcpNodeRecord) clipboard.node.getUserObject();

			AcpNodeRecord newrec = new AcpNodeRecord(copynode);
			// Target type 5; only a source of type 4 is converted and sent, yet the clipboard is
			// cleared for any source type.
			newrec.setType(5);
			newrec.setIdentifier(newrec.getIdentifier() + newrec.hashCode());
			newrec.setProtection(0);

			AcpNodeCopyReq req = new AcpNodeCopyReq();
			req.setNodeRecord(newrec);
			req.setParentRecord(selected.getRecord());

			switch (copynode.getType()) {

			case 4:
				newrec.setData(SlideConversionUtility
						.convertTemplateToLinked(newrec));
				AppEnv.addBatchJob(new SendJob(req, null));
				break;
			}

			AppEnv.getStateRepository().remove("NodeClipboard", null);
			Toolbox toolbar = (Toolbox) AppEnv.getStateRepository().get("Toolbox");
			if (toolbar != null) {
				toolbar.repaint();
			}
		} catch (Throwable ex) {
			AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
		}
	}
}
