/*
 * Tree model for the archive module. load builds a hidden root and starts root loaders, and the
 * saved working-set path is restored once no loaders remain. When a type 4 record is added, its
 * old children are cleared and it gets one generated type 5 child per row of its
 * "signs_of_template" sheet, unless the sheet holds no text. Renaming sends an info record with
 * the new identifier through "NodeHandler". Popup menus depend on the record type, and only types
 * 0 and 2 get sort and handler-built new and paste entries.
 */
package ch.valsatra.allenium.client.organizer.module.archive;

import talnora.protocol.acp.AcpDataInterfaceMap;
import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.system.AcpInfoRecord;

import ch.valsatra.allenium.client.gui.toolbox.handler.HandlerInterface;
import ch.valsatra.allenium.client.organizer.module.ModelTreeUtility;
import ch.valsatra.allenium.client.organizer.module.adapter.ModuleTreeAdapter;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.SelectedNodeHandlerInterface;
import ch.valsatra.allenium.client.organizer.panel.tree.model.jobs.RootNodeLoader;
import ch.valsatra.allenium.client.runtime.ClientEnv;
import ch.valsatra.allenium.client.runtime.SettingsManager;
import ch.valsatra.allenium.client.util.slide.SlideConversionUtility;
import ch.valsatra.allenium.client.util.slide.TemplateSheetColumn;
import ch.valsatra.allenium.client.util.slide.XMLTemplateSheetParser;
import ch.valsatra.allenium.protocol.parser.SignProductFormatRecord;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Implements the complete Archive Tree Model
 */
public class ModuleArchiveTree extends ModuleTreeAdapter {
	
	/*  The serialVersionUID. */
	private static final long serialVersionUID = -868438276063541164L;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void load() {		
		createHiddentRootNode(tree);		
		loadRootNodes(root);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void processRootNodeLoaded(RootNodeLoader aLoader) {
		super.processRootNodeLoaded(aLoader);

		// The working-set path is restored only when rootLoaderList is empty after the base class
		// processed this loader; earlier completions restore nothing.
		if (rootLoaderList.size() == 0) {
			restoreWorkingsetPath();
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void processAddChildNode(DefaultMutableTreeNode aChild, AcpNodeRecord aRecord) {
		/* Only template nodes get linked paper children */
		if (aRecord.getType() != 4) {
			return;
		}
		
		// Existing children are cleared first, so adding the same template again replaces its
		// generated rows instead of adding a second set.
		if (aChild.getChildCount() != 0) {
			/* Remove all children */
			recursiveBranchRemove(aChild, false);
		}
		
		
		// Any failure while parsing or converting is caught below and sent to the status line;
		// children added before the failure stay attached.
		try {
			AcpDataInterfaceMap attr = aRecord.getAttributes();
			String signsoftemplate = attr.getString("signs_of_template");
			if (signsoftemplate == null) {
				return;
			}
			
			XMLTemplateSheetParser parser = new XMLTemplateSheetParser();
			parser.parse(signsoftemplate);
		
			TemplateSheetColumn[] sheet = parser.getTempateSheetList();
			if (isSheetEmpty(sheet)) {
				return;
			}
			
			if (sheet.length > 0) {
				// The row count comes from the first column only. For example, a first column
				// holding 3 values yields children with ids 0, 1 and 2 and identifiers "1", "2"
				// and "3".
				int nrow = sheet[0].value.length;
				for (int ir = 0; ir < nrow; ir++) {
					/* Create a new record */
					AcpNodeRecord newrec = new AcpNodeRecord(aRecord);
					newrec.setId(ir);
					newrec.setType(5);
					newrec.setIdentifier(Integer.toString(ir+1));
					newrec.setProtection(2);
					/* Create the data for the paper */
					String data = SlideConversionUtility.convertTemplateToLinkedPaper(aRecord, ir);
					newrec.setData(data);
					
					DefaultMutableTreeNode tnode = new DefaultMutableTreeNode(newrec);
					aChild.add(tnode);
				}
				
				return;
			}
			
			
		}
		catch(Throwable ex) {
			/* Inform the status line */
			AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
		}
	}
	
	
	/**
	 * A sheet is empty when no type 0 column holds a string with non-blank text and no nested
	 * sheet in the other columns does. Null sheets, null columns, null value arrays and
	 * zero-length sheets count as empty. For example, a single type 0 column with "  " and null is
	 * empty, but one containing "A" is not.
	 */
	private boolean isSheetEmpty(TemplateSheetColumn[] aSheet) {
		
		if (aSheet == null) {
			return true;
		}
		
		/* Check each column */
		for (TemplateSheetColumn col : aSheet) {
			if (col == null || col.value == null) {
				continue;
			}
			
			if (col.type == 0) {
				/* Check each value for content */
				for (Object v : col.value) {
					if (v != null && ((String)v).trim().length() > 0) {
						return false;
					}
				}
			}
			else {
				/* Check the nested sheets */
				for (Object v : col.value) {
					// Values in columns of other types that are not nested sheets are ignored, so
					// text held directly in such columns does not count.
					if (v instanceof TemplateSheetColumn[]) {
						if (isSheetEmpty((TemplateSheetColumn[])v) == false) {
							return false;
						}
					}
				}
			}
		}
		
		return true;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public Icon createTreeIcon(AcpNodeRecord aRecord, AcpNodeRecord aParent) {
		return ModelTreeUtility.createTreeIcon(aRecord, aParent);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String createTreeStatusText(AcpNodeRecord aRecord, AcpNodeRecord aParent) {
		return ModelTreeUtility.createTreeStatusText(aRecord, aParent,false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isProtected(AcpNodeRecord aRecord) {
		return ModelTreeUtility.isProtected(aRecord);
	}
	

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
		/* Get the node. */
		DefaultMutableTreeNode aNode = (DefaultMutableTreeNode)path.getLastPathComponent();
		// newValue is the edited text and is cast to String; the rename goes out through the node
		// handler's updateInfo rather than being set on the tree node here.
		AcpNodeRecord record = (AcpNodeRecord)aNode.getUserObject();
		
		SelectedNodeHandlerInterface selected = 
			(SelectedNodeHandlerInterface)AppEnv.getStateRepository().get("NodeHandler");
		
		/* Update the info record. */
		AcpInfoRecord info = record.createInfoRecord();
		info.setIdentifier((String)newValue);
		selected.updateInfo(info);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public JPopupMenu createTreePopupMenu(DefaultMutableTreeNode aNode) {
		/* Get the record */
		AcpNodeRecord record = (AcpNodeRecord)aNode.getUserObject();
		
		
		// Types 0 and 2 get the menu with sort, new and handler-built paste entries and pass the
		// child count; every other type, including generated type 5 rows, gets the shorter menu.
		switch (record.getType()) {
		case 0:
		case 2: {
			return createFolderTreePopupMenu(record, record.getType(), aNode.getChildCount());
		}
		
		default: {
			return createOthersTreePopupMenu(record, record.getType());
		}
		}
	}
	
	private JPopupMenu createFolderTreePopupMenu(AcpNodeRecord aRecord, int aType, int aChildCount) {

		JPopupMenu menu = new JPopupMenu();
		/* Edit */
		menu.add(createEditMenuItem(aRecord, aType, KeyEvent.VK_E, "ACTION_RENAME"));
		
		// The sort item gets aChildCount > 1 as its flag, so a node with zero or one child passes
		// false.
		menu.addSeparator();
		
		/* Sort */
		menu.add(createSortMenuItem(aRecord, aType, aChildCount > 1));
		
		menu.addSeparator();
		
		/* New */
		HandlerInterface handler = (HandlerInterface)AppEnv.getStateRepository().get("ACTION_NEW");
		// Unlike copy, cut and delete, the new and paste entries are built by the handlers
		// registered under their action keys, which the archive toolbox installs.
		menu.add(handler.createTreeMenu());
		
		
		menu.addSeparator();
		
		
		/* Paste */
		handler = (HandlerInterface)AppEnv.getStateRepository().get("ACTION_PASTE");
		menu.add(handler.createTreeMenu());
		
		/* Copy */
		menu.add(createActionMenuItem(aRecord, aType, 2, "ACTION_COPY"));
		
		/* Cut */
		menu.add(createActionMenuItem(aRecord, aType, 3, "ACTION_CUT"));
		
		
		menu.addSeparator();
		
		
		/* Delete */
		menu.add(createActionMenuItem(aRecord, aType, 4, "ACTION_DELETE"));
		
		return menu;

	}
	
	private JPopupMenu createOthersTreePopupMenu(AcpNodeRecord aRecord, int aType) {

		JPopupMenu menu = new JPopupMenu();
		/* Edit */
		menu.add(createEditMenuItem(aRecord, aType, KeyEvent.VK_E, "ACTION_RENAME"));
		
		
		menu.addSeparator();
		
		
		/* Paste */
		menu.add(createActionMenuItem(aRecord, aType, 12, "ACTION_PASTE"));
		
		/* Copy */
		menu.add(createActionMenuItem(aRecord, aType, 2, "ACTION_COPY"));
		
		/* Cut */
		menu.add(createActionMenuItem(aRecord, aType, 3, "ACTION_CUT"));
		
		menu.addSeparator();
		
		/* Delete */
		menu.add(createActionMenuItem(aRecord, aType, 4, "ACTION_DELETE"));
		
		if (aType == 4) {
			menu.addSeparator();
			
			/* Signs of template */
			menu.add(createActionMenuItem(aRecord, aType, 98, "ACTION_SIGNS_OF_TEMPLATE"));
		}
		
		
		
		// Types 3, 4 and 5 get a shop item, but only when the record's "product" attribute is
		// non-empty and the settings manager resolves it to a product with an id.
		if (aType == 3 
				|| aType == 4
				|| aType == 5)
		{
			SettingsManager settingsManager  = (SettingsManager)AppEnv.getStateRepository().get("SettingsManager");
			
			SignProductFormatRecord product = null;
			String value = aRecord.getAttributes().getString("product");
			if (value != null && value.length() > 0) {
				product = settingsManager.getPaperSignProductRecord(value);
			}
			
			
			if (product != null && product.id != null) {
				// The id is parsed when the menu is built, and this final local is what the
				// anonymous listener reads when the item is clicked.
				final int productId = Integer.parseInt(product.id);
				
				
				menu.addSeparator();

				/* Shop link for the product */
				JMenuItem item5 = new JMenuItem("Vendor Shop ...");
				item5.setBackground(new Color(201, 201, 201));
				item5.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						
						String url = null;
						// Most ids map to their own product page, ids 9 and 10 share one page, and
						// any other id, such as 4, 5 or 8, falls to the general shop page.
						switch (productId) {
						case 0:
							url = "http://www.vendor.example/alias/eshop_slim_bond.html"; break;

						case 1:
							url = "http://www.vendor.example/alias/eshop_slide_basic.html"; break;
						
						case 2:
							url = "http://www.vendor.example/alias/eshop_slim_magnetic1.html"; break;

						case 3: 
							url = "http://www.vendor.example/alias/eshop_slim_magnetic2.html"; break;

						case 6:
							url = "http://www.vendor.example/alias/eshop_slim_clip.html"; break;
							
						case 7:
							url = "http://www.vendor.example/alias/eshop_slide_cover.html"; break;
							
						case 9:	
						case 10:	
							url = "http://www.vendor.example/alias/eshop_sign_point.html"; break;
							
						default: 
							url = "http://www.vendor.example/e-shop/bequem-online-einkaufen"; break;
							
						}

						ClientEnv.showDocument(url);
					}
				});
				menu.add(item5);
				
			}
			
		}
		

		
		return menu;

	}
	
}
