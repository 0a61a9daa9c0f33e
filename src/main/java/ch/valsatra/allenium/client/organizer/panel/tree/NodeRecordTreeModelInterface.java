package ch.valsatra.allenium.client.organizer.panel.tree;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.organizer.panel.tree.model.NodeMap;
import ch.valsatra.util.Deallocate;

import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Interface for the node record tree model.
 *
 */

public interface NodeRecordTreeModelInterface
	extends Deallocate {

	/**
	 * Return the default tree icon
	 *
	 * @param aRecord     node record
	 * @param aParent     parent node record
	 * @return Icon
	 */

	 public Icon createTreeIcon(AcpNodeRecord aRecord, AcpNodeRecord aParent);

	/**
	 * Return the default status text
	 *
	 * @param aRecord node record
	 * @param aParent parent record
	 * @return status text
	 */

	public String createTreeStatusText(AcpNodeRecord aRecord, AcpNodeRecord aParent);

	/**
	 * Return the popup menu for the node record
	 *
	 * @param aNode Tree node
	 *
	 * @return JPopupMenu
	 */

	public JPopupMenu createTreePopupMenu(DefaultMutableTreeNode aNode);

	/**
	 * Root whose popup menu is shown when nothing is selected. The panel also reports it as
	 * selected when the selection is cleared.
	 */
	public DefaultMutableTreeNode getRoot();

	public NodeMap getNodeMap();

	public void load();

	/**
	 * Called on every expansion, including those caused by scrollPathToVisible.
	 */
	public void expandTreeNode(DefaultMutableTreeNode node);

	public void saveTreePath(TreePath treePath);

	public DefaultMutableTreeNode getSelectedTreeNode();

	public void setSelectedTreeNode(DefaultMutableTreeNode sourceNode);

	/**
	 * Protected records render in italic and make the tree non-editable while selected.
	 */
	public boolean isProtected(AcpNodeRecord pRecord);

	public void startEditingSelectedNode();
	
	public boolean isDropAllowed(DefaultMutableTreeNode sourceNode, DefaultMutableTreeNode dropNode, int action);
	
	public void processCopy(DefaultMutableTreeNode data, int action);
	
	public void processMove(DefaultMutableTreeNode data, int action);
}
