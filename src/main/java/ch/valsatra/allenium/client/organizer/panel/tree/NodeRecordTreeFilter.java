package ch.valsatra.allenium.client.organizer.panel.tree;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.gui.tree.TreeFilterInterface;
import ch.valsatra.allenium.protocol.AcpRecordConstants;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * default filter for node record tree panel
 *
 *
 */
public class NodeRecordTreeFilter
	implements TreeFilterInterface
{
	/* Instance variables */

	private boolean folderSelectable;
	private boolean leafSelectable;

	/**
	 * Identifiers of the enabled nodes. Null means no node is disabled; an empty array disables
	 * every node.
	 */
	private String[] filterList;

//--------------------------------------------------------------------------------------------------------
	/**
	 * Constructor
	 */

	public NodeRecordTreeFilter() {

		// Default: every node is selectable and none is disabled.
		folderSelectable = true;
		leafSelectable = true;
		filterList = null;
	}

	/**
	 * Constructor
	 *
	 * @param   aFolderSelectable  true if a folder is selectable
	 * @param   aLeafSelectable    true if a leaf is selectable
	 * @param	aFilterList filter list, which contains all element which are available for selection
	 */

	public NodeRecordTreeFilter(boolean aFolderSelectable, boolean aLeafSelectable, String[] aFilterList) {

		folderSelectable = aFolderSelectable;
		leafSelectable = aLeafSelectable;
		filterList = aFilterList;
	}
//--------------------------------------------------------------------------------------------------------
	/**
	 * Set the folder selectable flag
	 *
	 * @param   aFlag  true if the folder should be selectable
	 */

	public void setFolderSelectable(boolean aFlag) {
		folderSelectable = aFlag;
	}

	/**
	 * Set the leaf selectable flag
	 *
	 * @param   aFlag  true is the leaf should be selectable
	 */

	public void setLeafSelectable(boolean aFlag) {
		leafSelectable = aFlag;
	}

	/**
	 * Set the list with the selectable/disabled nodes
	 *
	 * @param	aFilterList with the names of the nodes which are
	 * 			selectable or disabled
	 */

	public void setFilterList(String[] aFilterList) {
		filterList = aFilterList;
	}
//--------------------------------------------------------------------------------------------------------
	/**
	 * Return true if node is disabled
	 *
	 * @param     aNode node
	 * @return    boolean true if disabled
	 */

	public boolean isDisabled(DefaultMutableTreeNode aNode) {

		if (filterList == null)
			return false;

		AcpNodeRecord object = (AcpNodeRecord) aNode.getUserObject();

		// the identifier is used as name of the node

		String name = object.getIdentifier();

		// check if the name is on the list of names which are
		// enabled

		for (int i = 0; i < filterList.length; i++) {
			// Exact, case-sensitive match against the record identifier.
			if (filterList[i].equals(name))
				return false;
		}

		return true;
	}

	/**
	 * Return true if node is selectable
	 *
	 * @param     aNode node
	 * @return    boolean true if selectable
	 */

	public boolean isSelectable(DefaultMutableTreeNode aNode) {

		AcpNodeRecord object = (AcpNodeRecord) aNode.getUserObject();

		// a node which can have children is a folder

		if (AcpRecordConstants.canHaveChildren(object.getType())) {
			// With folders not selectable, a folder passes only while it has no children and
			// leaves are selectable. For example, an empty folder passes and a filled one does
			// not.
			if (!folderSelectable) {
				if (aNode.isLeaf() && leafSelectable)
					return true;
				else
					return false;
			}
		}

		// isLeaf looks at current children, not the record type, so a non-folder record with
		// children is always selectable.
		if (aNode.isLeaf() && !leafSelectable)
			return false;

		return true;
	}
}
