/*
 * Toolbox push button for importing files into the selected folder, driven by a popup menu rather
 * than by press or release. isDisabled and getToolboxMenu read the node handler and module rights
 * from the shared state repository and check rights against a copy of the selected record whose id
 * is set to 0. The popup offers one entry for each importable type the rights allow. Choosing an
 * entry runs processImportAction, which opens a file dialog, rejects files over the configured
 * size limit and passes the file to the import utility for that type.
 */
package ch.valsatra.allenium.client.organizer.module.archive.handler.action;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.gui.brushed.filedialog.FileDialog;
import ch.valsatra.allenium.client.gui.dialog.modal.MessageDialog;
import ch.valsatra.allenium.client.gui.toolbox.handler.PushHandlerInterface;
import ch.valsatra.allenium.client.organizer.module.ModuleRightsInterface;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.HandlerAdapter;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.SelectedNodeHandlerInterface;
import ch.valsatra.allenium.client.organizer.module.archive.inout.NodeImportUtility;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.allenium.protocol.AcpRecordConstants;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Class responsible to manage file import
 *
 */

public class ArchiveActionImportHandler extends HandlerAdapter implements PushHandlerInterface {

	/**
	 * <b>destructor</b>
	 */
	private boolean deallocated = false;

	//////////////////////////////////////////////////
	/// destructor support, object finalisation
	//////////////////////////////////////////////////
	public void _deallocate() {
		// Only the first call flips the flag; later calls change nothing.
		if (!deallocated) {
			deallocated = true;
		}
	}

	/**
	 * Runs _deallocate during finalization and discards any Throwable from the superclass
	 * finalizer.
	 */
	protected void finalize() {
		_deallocate();
		try {
			super.finalize();
		} 
		catch (Throwable e) {
		}
	}

	/**
	 * Press and release do nothing; imports start only from the popup menu entries.
	 */
	public void pressed() {
	}

	public void released() {
	}

	protected int getActionId() {
		return 9;
	}

	protected String getActionAsStr() {
		return "ACTION_IMPORT";
	}

	public ImageIcon getIdleIcon() {
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_import_21.gif");
	}

	public ImageIcon getPressedIcon() {
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_import_21.gif");
	}

	public ImageIcon getDisabledIcon() {
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_import_disabled_21.gif");
	}

	/**
	 * Returns false, which enables the button, only when a node is selected and action 100 is
	 * allowed for the selected record's own type. Action 9 must also be allowed on the id-0 copy
	 * for at least one of types 3, 4, 6 or 7.
	 */
	public boolean isDisabled() {
		SelectedNodeHandlerInterface nodehandler = (SelectedNodeHandlerInterface) AppEnv.getStateRepository().get("NodeHandler");
		if (nodehandler != null && nodehandler.getNode() != null) {
			AcpNodeRecord rec = nodehandler.getRecord();
			ModuleRightsInterface moduleRights = (ModuleRightsInterface) AppEnv.getStateRepository().get("ModuleRights");
			// A missing rights object counts as not allowed, so the button stays disabled.
			if (moduleRights != null && moduleRights.isActionAllowed(rec, rec.getType(), 100)) {
				// -- created folder rec --
				AcpNodeRecord frec = new AcpNodeRecord(rec);
				frec.setId(0L);
				// -- enabled as soon as one importable type may be imported --
				if (moduleRights.isActionAllowed(frec, 3, 9)
				|| moduleRights.isActionAllowed(frec, 4, 9)
				|| moduleRights.isActionAllowed(frec, 6, 9)
				|| moduleRights.isActionAllowed(frec, 7, 9)) {
					return false;
				}
			}
			return true;
		}
		return true;
	}

	public JPopupMenu getToolboxMenu() {
		SelectedNodeHandlerInterface nodehandler = (SelectedNodeHandlerInterface) AppEnv.getStateRepository().get("NodeHandler");
		if (nodehandler == null) {
			return null;
		}

		AcpNodeRecord rec = nodehandler.getRecord();
		// Only a selected record of type 2 gets a menu; no record or any other type yields null.
		if (rec != null && rec.getType() == 2) {
			// -- created folder rec --
			AcpNodeRecord frec = new AcpNodeRecord(rec);
			frec.setId(0L);

			ModuleRightsInterface moduleRights = (ModuleRightsInterface) AppEnv.getStateRepository().get("ModuleRights");
			// If action 100 is refused for the copy's own type, no menu is shown at all.
			if (!moduleRights.isActionAllowed(frec, frec.getType(), 100)) {
				// -- no action allowed in this folder --
				return null;			
			}

			// -- use menu popup --
			JPopupMenu submenu = new JPopupMenu();
			
			// Entries are added for types 3, 6 and 7, in that order, each only when action 9 is
			// allowed on the copy for that type; if none is allowed, the popup is returned empty.
			if (moduleRights.isActionAllowed(frec, 3, 9)) {
				// -- create all normal rec actions --
				JMenuItem type2mi = new JMenuItem(AppEnv.getLocalizedString(AcpRecordConstants.nodeIdNameMap.get(3L)));
				type2mi.setEnabled(true);
				type2mi.addActionListener(new ArchiveActionImportHandler.MenuPopupistener(3));
				submenu.add(type2mi);
			}

			if (moduleRights.isActionAllowed(frec, 6, 9)) {
				// -- create all normal rec actions --
				JMenuItem type2mi = new JMenuItem(AppEnv.getLocalizedString(AcpRecordConstants.nodeIdNameMap.get(6L)));
				type2mi.setEnabled(true);
				type2mi.addActionListener(new ArchiveActionImportHandler.MenuPopupistener(6));
				submenu.add(type2mi);
			}
			
			if (moduleRights.isActionAllowed(frec, 7, 9)) {
				// -- create all normal rec actions --
				JMenuItem type1mi = new JMenuItem(AppEnv.getLocalizedString(AcpRecordConstants.nodeIdNameMap.get(7L)));
				type1mi.setEnabled(true);
				type1mi.addActionListener(new ArchiveActionImportHandler.MenuPopupistener(7));
				submenu.add(type1mi);
			}
			return submenu;
		}
		return null;
	}

	private class MenuPopupistener implements ActionListener {

		/**
		 * Record type this entry imports; it is handed to processImportAction unchanged.
		 */
		private int type;

		public MenuPopupistener(int aType) {
			type = aType;
		}

		public void actionPerformed(ActionEvent e) {
			processImportAction(type);
		}

	}

	/// process import action (AWT)
	private void processImportAction(int aType) {
		// The same dialog instance is kept because its getFileData is read later for image and
		// shape imports.
		FileDialog fd = new FileDialog();
		File file = fd.openFileDialog();
		if (file == null) {
			return;
		}

		// A limit of 0 or less, including the default -1, turns the size check off. Otherwise the
		// limit is read in units of 1,000,000 bytes: with 5, a 6,000,000 byte file is rejected and
		// a 5,000,000 byte file passes.
		int maxsize = AppEnv.getPropertyFile().getIntegerProperty("property.maxdocumentsize", -1);
		// The long multiplication keeps large limits from overflowing int.
		if (maxsize > 0 && file.length() > (long) maxsize * 1000000L) {
			MessageDialog dlg = new MessageDialog(
				AppEnv.getLocalizedString("TITLE_DOCUMENT_SIZE_EXCEEDED"),
				AppEnv.getLocalizedString("TEXT_DOCUMENT_SIZE_EXCEEDED", new String[] { Integer.toString(maxsize) } ),
				new String[] { AppEnv.getLocalizedString("BUTTON_CONTINUE") }		
				);
			dlg.doDialog();
			return;
		}

		// A missing node handler makes the calls below throw, and the catch reports that as a
		// status message.
		SelectedNodeHandlerInterface nodehandler = (SelectedNodeHandlerInterface) AppEnv.getStateRepository().get("NodeHandler");
		try {
			switch (aType) {
			// Types 3 and 4 import a slide from the file path; 6 imports an image and 7 a shape,
			// both with the dialog's file data. Any other type imports nothing.
			case 3:
			case 4:
				NodeImportUtility.importSlide(nodehandler.getNode(), file.getPath());
				break;
			case 6:
				NodeImportUtility.importImage(nodehandler.getNode(), file, fd.getFileData(), null);
				break;
			case 7:
				NodeImportUtility.importShape(nodehandler.getNode(), file, aType, fd.getFileData(), null);
				break;
			}
		} 
		catch (Throwable ex) {
			AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
		}
	}

}
