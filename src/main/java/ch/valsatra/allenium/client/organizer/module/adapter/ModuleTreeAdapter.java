package ch.valsatra.allenium.client.organizer.module.adapter;

import talnora.protocol.node.AcpNodeCopyReq;
import talnora.protocol.node.AcpNodeMoveReq;
import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.gui.toolbox.handler.PushHandlerInterface;
import ch.valsatra.allenium.client.organizer.module.ModelTreeUtility;
import ch.valsatra.allenium.client.organizer.module.ModelUtility;
import ch.valsatra.allenium.client.organizer.module.ModuleRightsInterface;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.SelectedNodeHandlerInterface;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.dialog.DialogHandlerAdapter;
import ch.valsatra.allenium.client.organizer.panel.tree.NodeRecordTreeModelInterface;
import ch.valsatra.allenium.client.organizer.panel.tree.model.ModelTreeNodeMap;
import ch.valsatra.allenium.client.util.SendJob;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.Logging;

import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * ModuleTreeAdapter is base for all modules containing a tree
 * including special tree specific menupad and popup elements, drag&drop support and tree
 * item utilities.
 * 
 */
abstract public class ModuleTreeAdapter extends ModelTreeNodeMap
{
	private static final long serialVersionUID = -3734641472598898855L;

	/**
	 * Constructor
	 */
	public ModuleTreeAdapter() 
	{
		// A double-click on the tree latches the property dialog handler, but only when the
		// selected record allows action code 16.
		tree.addMouseListener(new MouseAdapter() 
		{
			@Override
			public void mouseClicked(MouseEvent ev) 
			{
				if (ev.getClickCount() > 1)
				{	
					ModuleRightsInterface mua = (ModuleRightsInterface)AppEnv.getStateRepository().get("ModuleRights");
					SelectedNodeHandlerInterface selected = (SelectedNodeHandlerInterface)AppEnv.getStateRepository().get("NodeHandler");
					// If either repository entry is missing, a double-click does nothing.
					if (mua != null && selected != null)
					{
						// Any failure, such as a selected record that is not an AcpNodeRecord, is
						// logged and swallowed so the mouse event still completes.
						try {
								AcpNodeRecord childrec = (AcpNodeRecord) selected.getRecord();
								if (mua.isActionAllowed(childrec,childrec.getType(),16))								
								{
									Object property = AppEnv.getStateRepository().get("ACTION_PROPERTY");
									if (property instanceof DialogHandlerAdapter)
									{
										DialogHandlerAdapter propertyhandler = (DialogHandlerAdapter) property;
										// The latch is only switched on here, never off, and is
										// left alone if it is already set.
										if (propertyhandler.isLatched() == false)
											propertyhandler.setLatched(true);
									}
								}		
							} catch (Throwable ex) 
							{
								Logging.logWarning(ex);
							}
					}
				}
			}
		});
	}
	
	/**
	 * Afte adding a child node, we normally have to check if any special action is
	 * required. By default no action.
	 * @see ch.valsatra.allenium.client.organizer.panel.tree.model.ModelTreeNodeMap#processAddChildNode(javax.swing.tree.DefaultMutableTreeNode, talnora.protocol.node.AcpNodeRecord)
	 */
	@Override
	public void processAddChildNode(
			DefaultMutableTreeNode aChild,
			AcpNodeRecord aRecord)
	{
		// By default no action.
	}	
	
	/**
	 * Store the given node as being selected currently.
	 * @see ch.valsatra.allenium.client.organizer.panel.tree.model.ModelTreeNodeMap#setSelectedTreeNode(javax.swing.tree.DefaultMutableTreeNode)
	 */
	@Override
	public void setSelectedTreeNode(DefaultMutableTreeNode aNode)
	{
		// The "NodeHandler" entry must exist; a missing entry throws a NullPointerException here.
		SelectedNodeHandlerInterface selected = (SelectedNodeHandlerInterface) AppEnv.getStateRepository().get("NodeHandler");
		selected.setNode(aNode);
	}
	
	/**
	 * Return true if the given Node is considered a protected node. Global utility is used for that.
	 * @see ch.valsatra.allenium.client.organizer.panel.tree.model.ModelTreeNodeMap#isProtected(talnora.protocol.node.AcpNodeRecord)
	 */
	@Override
	public boolean isProtected(AcpNodeRecord aRecord)
	{
		return ModelTreeUtility.isProtected(aRecord);
	}
	
	/**
	 * Return true if the drop given by mode is allowed into the given parent
	 * for this tree and the given move node. The global module rights are checked
	 * for the move node and for adding into the parent.
	 * @see ch.valsatra.allenium.client.organizer.panel.tree.model.ModelTreeNodeMap#isDropAllowed(javax.swing.tree.DefaultMutableTreeNode, javax.swing.tree.DefaultMutableTreeNode, int)
	 */
	@Override
	public boolean isDropAllowed(
			DefaultMutableTreeNode aParent, 
			DefaultMutableTreeNode aMoveNode, 
			int aDropAction)
	{
		// Every drop action other than ACTION_COPY, including move and copy-or-move, is checked
		// with action code 3; only a copy uses code 2.
		int userAction = 3; 
		if (aDropAction == DnDConstants.ACTION_COPY)
			userAction = 2;

		// Test against the global rights which may disable this option.
		ModuleRightsInterface mua = (ModuleRightsInterface)AppEnv.getStateRepository().get("ModuleRights");
		// Without module rights no drop is allowed.
		if (mua == null)
			return false;
		try {
			// A node can never be dropped onto itself.
			if (aMoveNode == aParent)
				return false;
			// Both checks must pass: the moved node for the drag action, then the parent with
			// action code 100.
			AcpNodeRecord childrec = (AcpNodeRecord) aMoveNode.getUserObject();
			if (!mua.isActionAllowed(childrec,childrec.getType(),userAction))
				return false;
			AcpNodeRecord parentrec = (AcpNodeRecord) aParent.getUserObject();
			return mua.isActionAllowed(parentrec,parentrec.getType(),100);	
		} catch (Throwable ex)
		{
			Logging.logWarning(ex);
		}
		// Reached only after an exception, so a failed check always refuses the drop.
		return false;
	}
	
	/**
	 * Returns the tree icon. A global utility is used for this purpose.
	 * @see ch.valsatra.allenium.client.organizer.panel.tree.model.ModelTreeNodeMap#createTreeIcon(talnora.protocol.node.AcpNodeRecord, talnora.protocol.node.AcpNodeRecord)
	 */
	@Override
	public Icon createTreeIcon(AcpNodeRecord aRecord, AcpNodeRecord aParentRecord) 
	{
		return ModelTreeUtility.createTreeIcon(aRecord,aParentRecord);
	}

	/**
	 * Returns the tree label for the given node record considering especially a parent row.
	 * @see ch.valsatra.allenium.client.organizer.panel.tree.model.ModelTreeNodeMap#createTreeStatusText(talnora.protocol.node.AcpNodeRecord, talnora.protocol.node.AcpNodeRecord)
	 */
	@Override
	public String createTreeStatusText(AcpNodeRecord aRecord, AcpNodeRecord aParentRecord) 
	{
		return ModelTreeUtility.createTreeStatusText(aRecord, aParentRecord,false);
	}	 
	
	/**
	 * Creates a special nodecopy call. The new node is prepared first. Then we use the
	 * current selected node from state repository in order to have the parent.
	 * @see ch.valsatra.allenium.client.organizer.panel.tree.model.ModelTreeNodeMap#processCopy(javax.swing.tree.DefaultMutableTreeNode, int)
	 */
	@Override
	public void processCopy(
			DefaultMutableTreeNode aNode,
			int aPosition)
	{
		SelectedNodeHandlerInterface selected = (SelectedNodeHandlerInterface) AppEnv.getStateRepository().get("NodeHandler");
		// The copy starts from a new record built from the dragged one and is sent unprotected.
		AcpNodeRecord newrec = new AcpNodeRecord((AcpNodeRecord) aNode.getUserObject());
		newrec.setProtection(0);
		// The record's hash code is appended so the copy's identifier differs from the source,
		// e.g. "doc" becomes "doc123456"; a null identifier becomes "null" followed by the hash.
		newrec.setIdentifier(String.valueOf(newrec.getIdentifier())+newrec.hashCode());
		AcpNodeCopyReq req = new AcpNodeCopyReq();
		req.setNodeRecord(newrec);
		// The parent is the node selected when this runs, not a position read from aNode.
		req.setParentRecord(selected.getRecord());
		req.setPosition(aPosition);
		// The request is queued as a batch job; the local tree is not changed here.
		AppEnv.addBatchJob(new SendJob(req,null));
	}
	
	/**
	 * Creates a nodemove.
	 * @see ch.valsatra.allenium.client.organizer.panel.tree.model.ModelTreeNodeMap#processMove(javax.swing.tree.DefaultMutableTreeNode, int)
	 */
	@Override
	public void processMove(
			DefaultMutableTreeNode aNode,
			int aPosition)
	{
		SelectedNodeHandlerInterface selected = (SelectedNodeHandlerInterface) AppEnv.getStateRepository().get("NodeHandler");
		AcpNodeMoveReq req = new AcpNodeMoveReq();
		req.setNodeRecord((AcpNodeRecord) aNode.getUserObject());
		// The old parent and usergroup come from the node's current place in the tree, so they
		// must be read before any update moves it.
		req.setOldParentRecord(ModelUtility.getParentRecordOfNode(aNode));
		req.setOldUsergroupId(ModelUtility.getUsergroupIdOfNode(aNode));
		// The target is again the current selection.
		req.setNewParentRecord(selected.getRecord());
		req.setNewUsergroupId(ModelUtility.getUsergroupIdOfNode(selected.getNode()));
		req.setModule(ModelUtility.getModuleNameOfNode());
		req.setPosition(aPosition);
		AppEnv.addBatchJob(new SendJob(req,null)); 
	}

	/**
	 * Create a popup menu item that pushes a special action.
	 * @param aRecord
	 * @param aType recordtype
	 * @param aAction
	 * @param aActionAsStr
	 * @return
	 */
	protected JMenuItem createActionMenuItem(
			AcpNodeRecord aRecord,
			int aType,
			int aAction,
			String aActionAsStr)
	{
		// The "ModuleRights" entry must exist, otherwise this throws a NullPointerException.
		ModuleRightsInterface rights = (ModuleRightsInterface) AppEnv.getStateRepository().get("ModuleRights");
		JMenuItem item = new JMenuItem(AppEnv.getLocalizedString(aActionAsStr));
		item.setEnabled(rights.isActionAllowed(aRecord,aType,aAction));
		// The same string is both the label key and the repository key of the push handler that is
		// fired.
		item.addActionListener(new MenuPopupActionListener(aActionAsStr));
		return item;
	}
	
	/**
	 * Create a popup menu item that starts the model edit for the selected node.
	 * @param aRecord
	 * @param aType
	 * @param aAction
	 * @param aActionAsStr
	 * @return
	 */
	protected JMenuItem createEditMenuItem(
			AcpNodeRecord aRecord,
			int aType,
			int aAction,
			String aActionAsStr)
	{
		ModuleRightsInterface rights = (ModuleRightsInterface) AppEnv.getStateRepository().get("ModuleRights");
		JMenuItem item = new JMenuItem(AppEnv.getLocalizedString(aActionAsStr));
		item.setEnabled(rights.isActionAllowed(aRecord,aType,aAction));
		item.addActionListener(new MenuPopupEditListener());
		return item;
	}

	/**
	 * Create the sorting menu with a check for existing children.
	 * @param aRecord
	 * @param aType
	 * @param aHasChildren
	 * @return
	 */
	protected JMenu createSortMenuItem(
			AcpNodeRecord aRecord,
			int aType,
			boolean aHasChildren)
	{
		JMenu sortitem = new JMenu(AppEnv.getLocalizedString("ITEM_SORT"));
		if (aHasChildren)
		{
			JMenuItem im1 = createActionMenuItem(aRecord,aType,85,"ACTION_SORT_ASCENDING");
			JMenuItem im2 = createActionMenuItem(aRecord,aType,86,"ACTION_SORT_DESCENDING");
			sortitem.add(im1);
			sortitem.add(im2);
			// The submenu is enabled only if there are children and at least one sort direction is
			// allowed; without children it stays empty and disabled.
			sortitem.setEnabled(im1.isEnabled() || im2.isEnabled());
		} else
			sortitem.setEnabled(false);
		return sortitem;
	}
	
	/**
	 * Starts editing the selected node of the module tree.
	 */
	protected static class MenuPopupEditListener implements ActionListener
	{
		public MenuPopupEditListener()
		{	
		}
		
		/**
		 * Start editing the selected node
		 */
		@Override
		public void actionPerformed(ActionEvent arg0) 
		{
			NodeRecordTreeModelInterface treemodel = (NodeRecordTreeModelInterface) AppEnv.getStateRepository().get("ModuleTree");
			// Without a registered tree model the click does nothing.
			if (treemodel == null)
				return;
			treemodel.startEditingSelectedNode();
		}
	}	
	
	/**
	 * Helper for action push.
	 */
	protected static class MenuPopupActionListener implements ActionListener
	{
		private String action;
		
		public MenuPopupActionListener(String aAction)
		{
			action = aAction;
		}
		
		/**
		 * Push and release the corresponding state repository property push handler.
		 */
		@Override
		public void actionPerformed(ActionEvent e)
		{
			PushHandlerInterface handler = (PushHandlerInterface)AppEnv.getStateRepository().get(action);
			if (handler != null)
			{
				// Both calls in this order give a full press-and-release; a missing handler makes
				// the click a no-op.
				handler.pressed();
				handler.released();
			}
		}
	}
}
