/*
 * Toolbox push button and tree menu for creating new records under the selected folder. For a
 * selected record of type 0 or 2, and only once action 100 is allowed, getToolboxMenu and
 * createTreeMenu build the same structure. It holds an entry from createTypeMenuItem for type 2, a
 * separator, then submenus for types 3 and 4 with one item per product format from the settings
 * manager. Picking a format runs NewSlideListener, while processMenuAction builds a default record
 * for types 2, 3 or 4. Both send an insert request, with the selected record as parent, through
 * AppEnv.addBatchJob and report failures on the info bus.
 */
package ch.valsatra.allenium.client.organizer.module.archive.handler.action;

import talnora.protocol.node.AcpNodeInsertReq;
import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.gui.toolbox.handler.PushHandlerInterface;
import ch.valsatra.allenium.client.organizer.module.ModuleRightsInterface;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.HandlerAdapter;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.SelectedNodeHandlerInterface;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.allenium.client.runtime.SettingsManager;
import ch.valsatra.allenium.client.util.SendJob;
import ch.valsatra.allenium.media.pslide.util.SlideUtility;
import ch.valsatra.allenium.protocol.AcpRecordConstants;
import ch.valsatra.allenium.protocol.parser.SignProductFormatRecord;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class ArchiveActionNewHandler extends HandlerAdapter implements PushHandlerInterface {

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
	 * Press and release do nothing; records are created through the menus.
	 */
	public void pressed() {
	}

	public void released() {
	}

	/**
	 * The value 100 is also the action id the rights checks below use for the folder.
	 */
	protected int getActionId() {
		return 100;
	}

	protected String getActionAsStr() {
		return "ACTION_NEW";
	}

	public ImageIcon getIdleIcon() {
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_new_21.gif");
	}

	public ImageIcon getPressedIcon() {
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_new_21.gif");
	}

	public ImageIcon getDisabledIcon() {
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_new_disabled_21.gif");
	}

	/**
	 * Returns null when there is no node handler, no selected record, a record type other than 0
	 * or 2, or action 100 is refused.
	 */
	public JPopupMenu getToolboxMenu() {
		SelectedNodeHandlerInterface nodehandler = (SelectedNodeHandlerInterface) AppEnv.getStateRepository().get("NodeHandler");
		if (nodehandler == null) {
			return null;
		}

		AcpNodeRecord rec = nodehandler.getRecord();
		if (rec == null) {
			return null;
		}

		switch (rec.getType()) {
		case 0:
		case 2:
			// -- created folder rec --
			AcpNodeRecord frec = new AcpNodeRecord(rec);
			frec.setId(0L);

			ModuleRightsInterface moduleRights = (ModuleRightsInterface) AppEnv.getStateRepository().get("ModuleRights");
			// Rights are checked with the copy's own type, so a type 0 record is checked as type
			// 0.
			if (!moduleRights.isActionAllowed(frec, frec.getType(), 100)) {
				// -- no action allowed in this folder --
				return null;			
			}

			// -- use menu popup --
			JPopupMenu mainmenu = new JPopupMenu();

			// -- create new folder rec --
			JMenuItem type2mi = createTypeMenuItem(frec, 2, 11);
			mainmenu.add(type2mi);
			mainmenu.addSeparator(); // Add separator line

			// -- create folder rec menu --
			mainmenu.add(createFolderNewMenuForSigns(rec, 3));
			mainmenu.add(createFolderNewMenuForSigns(rec, 4));
			return mainmenu;
		default:
			return null;
		}
	}

	/**
	 * Unlike getToolboxMenu, this always returns a menu and disables it instead of returning null
	 * when nothing applies.
	 */
	public JMenu createTreeMenu() {
		JMenu menu = new JMenu(AppEnv.getLocalizedString("ACTION_NEW"));
		SelectedNodeHandlerInterface nodehandler = (SelectedNodeHandlerInterface) AppEnv.getStateRepository().get("NodeHandler");
		if (nodehandler == null) {
			menu.setEnabled(false);
			return menu;
		}

		AcpNodeRecord rec = nodehandler.getRecord();
		if (rec == null) {
			menu.setEnabled(false);
			return menu;
		}

		switch (rec.getType()) {
		case 0:
		case 2:
			// -- created folder rec --
			AcpNodeRecord frec = new AcpNodeRecord(rec);
			frec.setId(0L);

			ModuleRightsInterface moduleRights = (ModuleRightsInterface) AppEnv.getStateRepository().get("ModuleRights");
			if (!moduleRights.isActionAllowed(frec, frec.getType(), 100)) {
				// -- no action allowed in this folder --
				menu.setEnabled(false);
				return menu;
			}

			// -- create new folder rec --
			menu.add(createTypeMenuItem(frec, 2, 11));
			menu.addSeparator(); // Add separator line

			// -- create folder rec menu --
			menu.add(createFolderNewMenuForSigns(rec, 3));
			menu.add(createFolderNewMenuForSigns(rec, 4));
			return menu;
		default:
			menu.setEnabled(false);
			return menu;
		}
	}

	public void processMenuAction(int aType) {
		try {
			// -- parentrec from selected node --
			SelectedNodeHandlerInterface nodehandler = (SelectedNodeHandlerInterface) AppEnv.getStateRepository().get("NodeHandler");

			if (nodehandler == null) {
				return;
			}

			// The empty record is replaced by the selected one here, since a null handler has
			// already returned.
			AcpNodeRecord parentrec = new AcpNodeRecord();
  		if (nodehandler != null) {
  			parentrec = nodehandler.getRecord(); 
  		}

			// The new record starts from its type alone; the switch fills in identifier, comment
			// and, for types 3 and 4, default paper attributes and data.
			AcpNodeRecord rec = new AcpNodeRecord(aType);

			switch (aType) {
			case 2:
				// The identifier is the localized default name followed by the record's hash code:
				// a name "Folder" with hash 12345 gives "Folder12345".
				rec.setIdentifier(new StringBuilder( String.valueOf( AppEnv.getLocalizedString("DEFAULT_FOLDER_NAME") ) ).append(rec.hashCode()).toString());
				rec.setComment(AppEnv.getLocalizedString("DEFAULT_FOLDER_COMMENT"));
				break;
			case 3:
				rec.setIdentifier(new StringBuilder( String.valueOf( AppEnv.getLocalizedString("DEFAULT_SLIDE_NAME") ) ).append(rec.hashCode()).toString());
				rec.setComment(AppEnv.getLocalizedString("DEFAULT_SLIDE_COMMENT"));
				rec.setAttributes(SlideUtility.createDefaultPaperSlideAttribute());
				rec.setData(SlideUtility.createDefaultPaperSlideXmlDocument());
				break;
			case 4:
				rec.setIdentifier(new StringBuilder( String.valueOf( AppEnv.getLocalizedString("DEFAULT_TEMPLATE_NAME") ) ).append(rec.hashCode()).toString());
				rec.setComment(AppEnv.getLocalizedString("DEFAULT_TEMPLATE_COMMENT"));
				rec.setAttributes(SlideUtility.createDefaultPaperSlideAttribute());
				rec.setData(SlideUtility.createDefaultPaperTemplateXmlDocument());
				break;
			// Any type other than 2, 3 or 4 returns without sending a request.
			default:
				return;
			}

			AcpNodeInsertReq req = new AcpNodeInsertReq();
			req.setNodeRecord(rec);
			req.setParentRecord(parentrec);
			AppEnv.addBatchJob(new SendJob(req, null));

		} 
		catch (Throwable ex) {
			AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
		}
	}

	/**
	 * Returns a disabled plain item, labeled with the type's localized name, when no rights object
	 * exists or action 11 is refused for aType on the id-0 copy. Otherwise it returns a menu with
	 * one submenu per product and one item per format.
	 */
	private JMenuItem createFolderNewMenuForSigns(AcpNodeRecord aFolder, int aType) {
		AcpNodeRecord frec = new AcpNodeRecord(aFolder);
		frec.setId(0L);

		ModuleRightsInterface moduleRights = (ModuleRightsInterface) AppEnv.getStateRepository().get("ModuleRights");
		boolean rightsallowed = (moduleRights != null && moduleRights.isActionAllowed(frec, aType, 11));
		String classname = AppEnv.getLocalizedString(AcpRecordConstants.nodeIdNameMap.get(aType));
		if (!rightsallowed) {
			JMenuItem menu = new JMenuItem(classname);
			menu.setEnabled(false);
			return menu;
		}

		JMenu type2menu = new JMenu(classname);
		SettingsManager manager = (SettingsManager) AppEnv.getStateRepository().get("SettingsManager");
		// An empty product list leaves the type menu with no entries.
		SignProductFormatRecord[] productList = manager.getPaperSignFormatList();
		for (int product = 0; product < productList.length; product++) {
			// -- create product --
			JMenu type41menu = new JMenu(productList[product].name);
			type2menu.add(type41menu);

			SignProductFormatRecord.SignFormat[] listFormat = productList[product].format;
			for (int format = 0; format < listFormat.length; format++) {
				// -- create format --
				SignProductFormatRecord.SignFormat type411menuitem = listFormat[format];
				// A null entry in a product's format array becomes a separator instead of an item.
				if (type411menuitem == null) {
					// -- no format --
					type41menu.addSeparator(); // Add separator line
					continue;
				}

				JMenuItem type411menu = new JMenuItem(type411menuitem.getName());
				// Each item carries its own type, product id and format, so the listener needs no
				// lookup when clicked.
				type411menu.addActionListener(new NewSlideListener(aType, productList[product].id, type411menuitem));
				type41menu.add(type411menu);
			}
		}
		return type2menu;
	}

	/**
	 * Creates one slide or template record sized by the chosen format and sends it for insertion
	 * under the selected node.
	 */
	protected class NewSlideListener implements ActionListener {

		private String productId; 

		private SignProductFormatRecord.SignFormat format;
		private int type;

		public NewSlideListener(int aType, String aProductId, SignProductFormatRecord.SignFormat aFormat) {
			type = aType;
			productId = aProductId;
			format = aFormat;
		}

		public void actionPerformed(ActionEvent e) {
			try {
				// -- parentrec from selected node --
				SelectedNodeHandlerInterface nodehandler = (SelectedNodeHandlerInterface) AppEnv.getStateRepository().get("NodeHandler");
				// Without a node handler, the parent stays a new empty record.
				AcpNodeRecord parentrec = new AcpNodeRecord();
	  		if (nodehandler != null) {
	  			parentrec = nodehandler.getRecord(); 
	  		}
	
				// -- slide processing --
				AcpNodeRecord rec = new AcpNodeRecord(type);
				// The identifier is the format name followed by the hash code: a format "A4" with
				// hash 12345 gives "A412345".
				rec.setIdentifier(new StringBuilder( String.valueOf( format.getName() ) ).append(rec.hashCode()).toString());
				rec.setComment(AppEnv.getLocalizedString(type == 4 ? "DEFAULT_TEMPLATE_COMMENT" : "DEFAULT_SLIDE_COMMENT"));
				// Attributes record the product id and format id; the XML data uses the format's
				// visible width and height.
				rec.setAttributes(SlideUtility.createPaperSlideAttribute(productId, format.getId()));
				// -- type 4 is a template --
				if (type == 4) {
					rec.setData(SlideUtility.createPaperTemplateXmlDocument(format.getVisibleWidth(), format.getVisibleHeight()));
				} else {
					rec.setData(SlideUtility.createPaperSlideXmlDocument(format.getVisibleWidth(), format.getVisibleHeight()));
				}

				AcpNodeInsertReq req = new AcpNodeInsertReq();
				req.setNodeRecord(rec);
				req.setParentRecord(parentrec);
				AppEnv.addBatchJob(new SendJob(req, null));
			
			} 
			catch (Throwable ex) {
				// Any failure, including one from a null format name or settings data, is reported
				// on the info bus.
				AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
			}
		}
	}

}
