package ch.valsatra.allenium.client.organizer.module.adapter;

import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.system.AcpInfoRecord;

import ch.valsatra.allenium.client.organizer.manager.module.ModuleManager;
import ch.valsatra.allenium.client.organizer.module.ModuleRightsInterface;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.SelectedNodeHandlerInterface;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.Logging;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * get all the rights for an action or TreeNode.
 * That decides, if an action is allowed for a
 * TreeNode or not.
 */
public class ModuleRightsAdapter implements ModuleRightsInterface {

	/**
	 * returns true if an action on a guiData component is allowed or not. This
	 * default implementation allows no action.
	 * 
	 * @param aObject guiData Object to test
	 * @param aAction action to execute on that Object
	 * @return true if that action is allowed
	 */
	public boolean isActionAllowed(Object aObject, int aAction) {
		// This overload denies everything unless a subclass overrides it.
		return false;
	}

	/**
	 * returns true if a menu- or button-action is allowed. This default
	 * implementation allows every action.
	 * 
	 * @param aAction action to execute
	 * @return true if that action is allowed
	 */
	public boolean isActionAllowed(int aAction) {
		return true;
	}

	/**
	 * returns true if a menu- or button-action is allowed for an file entry.
	 * 
	 * @param aRecord values to test
	 * @param aType   object type to test against
	 * @param aAction action to execute
	 * @return true if that action is allowed
	 */
	public boolean isActionAllowed(AcpInfoRecord aRecord, int aType, int aAction) {
		// A null record is replaced by an empty one, so the child and protection checks below
		// never dereference null.
		if (aRecord == null)
			aRecord = new AcpInfoRecord();
		// check the action
		switch (aAction) {
		// all this action have no restrictions
		case 1:
		case 17:
		case 24:
		case 81:
		case 83:
		case 84:
			// These actions break out of the switch to the final return true and skip the
			// protection check.
			break;
		// denied for nodes with children and for slides linked to a paper
		case 2:
			// Having children is checked before the type-specific rule.
			if (aRecord.isHasChildren())
				return false;
			try {
				if (aType == 5) {
					// A type 5 record is cast to AcpNodeRecord. A failed cast or null data lands
					// in the catch and denies the action.
					if (((AcpNodeRecord) aRecord).getData().contains("<COMP_SLIDELINKED_PAPER")) {
						return false;
					}
				}
			} catch (Throwable ex) {
				// log the exception
				Logging.logException(ex);
				return false;
			}
			return defaultIsActionAllowed(aRecord, aType, aAction);
		case 3:
		case 4:
		case 69:
			if (aType == 0)
				return false;
			return defaultIsActionAllowed(aRecord, aType, aAction);
		// allowed only if the module has a help file
		case 8:
			// The help action ignores both the record and its protection. It needs a non-empty
			// help file name from the ModuleManager.
			ModuleManager mm = (ModuleManager) AppEnv.getStateRepository().get("ModuleManager");
			if (mm != null) {
				String helpfile = mm.getHelpFileName();
				if (helpfile != null && helpfile.length() > 0) {
					return true;
				}
			}
			return false;
		// needs a filled clipboard
		case 12:
			// A filled clipboard is required, and only types 0 and 2 go on to the protection
			// check.
			Object o = AppEnv.getStateRepository().get("NodeClipboard");
			if (o == null)
				return false;
			// do the default check
			switch (aType) {
			case 0:
			case 2:
				return defaultIsActionAllowed(aRecord, aType, aAction);
			}
			return false;
		case 13:
			return defaultIsActionAllowed(aRecord, aType, aAction);
		// allow this only for some object types
		case 14:
			switch (aType) {
			case 6:
			case 7:
				return defaultIsActionAllowed(aRecord, aType, aAction);
			}
			return false;
		case 100:
			switch (aType) {
			case 0:
			case 2:
				return defaultIsActionAllowed(aRecord, aType, aAction);
			}
			return false;
		default:
			return defaultIsActionAllowed(aRecord, aType, aAction);
		}

		// ok all done
		return true;
	}

	/**
	 * check the action against the record protection; a protected record allows
	 * only a few actions
	 * 
	 * @param aRecord values to test
	 * @param aType   object type to test against
	 * @param aAction action to execute
	 * @return true if that action is allowed
	 */
	private boolean defaultIsActionAllowed(AcpInfoRecord aRecord, int aType, int aAction) {
		// action 38 is checked like action 6
		if (aAction == 38)
			aAction = 6;

		// check the node protection
		switch (aRecord.getProtection()) {
		// no limit at all -> all actions can be done
		default:
			// The order of the labels does not matter in a switch. Any protection other than 1 or
			// 2 allows every action.
			return true;
		// protected node: only some actions are allowed
		case 2:
		case 1:
			switch (aAction) {
			case 2:
				// Under protection, action 2 is denied only for type 7, actions 13 and 16 are
				// always allowed, and everything else is denied.
				if (aType != 7)
					return true;
				return false;
			case 13:
			case 16:
				return true;
			default:
				return false;
			}
		}
	}

	/**
	 * get the selected node from the repository
	 * 
	 * @return the selected TreeNode
	 */
	protected DefaultMutableTreeNode getSelectedNode() {
		// Throws NullPointerException when no NodeHandler is in the repository.
		return ((SelectedNodeHandlerInterface) AppEnv.getStateRepository().get("NodeHandler")).getNode();
	}

	/**
	 * check if a TreeNode can have children
	 * 
	 * @param aType the object type from the TreeNode user object
	 * @return true if the node type allows sub nodes
	 */
	protected boolean canHaveChildren(int aType) {
		// Only type 2 can have sub nodes.
		switch (aType) {
		case 2:
			return true;
		default:
			return false;
		}
	}
}
