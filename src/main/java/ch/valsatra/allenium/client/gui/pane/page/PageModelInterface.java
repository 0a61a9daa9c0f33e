/*
 * The contract for the model behind pages: it creates pages of a given class for a tree node,
 * exposes that node's path, title, comment, data and editability, and writes edits back. It also
 * maps an album table cell to a child index, which is used for child updates and selection.
 */
package ch.valsatra.allenium.client.gui.pane.page;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

public interface PageModelInterface
{
	public void createPages(Class aPageClass, DefaultMutableTreeNode aNode)
	throws InstantiationException, IllegalAccessException;
	public DefaultMutableTreeNode getTreeNode();
	public String getNodePath();
	public String getNodeTitle();
	public String getNodeComment();
	public String getNodeData();
	public boolean isNodeEditable();
	public void updateNodeTitle(String aTitle);
	public void updateNodeComment(String aComment);
	public void updateNodeData(String aData);
	public void updateNodeImage(long anInode);
	public Enumeration enumerateChildren();
	public int getTreeChildIndex(int aTableRow, int anAlbumCol);
	public void updateChildrenTitle(int anIndex, String aTitle);
	public void updateChildImage(int anIndex, long aReference);
	public void selectTreeNode(int anIndex);
}
