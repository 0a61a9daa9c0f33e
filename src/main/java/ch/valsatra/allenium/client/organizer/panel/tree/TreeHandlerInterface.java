/*
 * Declares a handler contract for node-record trees: whether a drop is allowed and a record is
 * protected, the icon, status text and popup menu for a record, and carrying out copy or move.
 */
package ch.valsatra.allenium.client.organizer.panel.tree;

import talnora.protocol.node.AcpNodeRecord;

import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

public interface TreeHandlerInterface {
	
	public boolean isDropAllowed(DefaultMutableTreeNode sourceNode, DefaultMutableTreeNode dropNode, int action);
	public boolean isProtected(AcpNodeRecord dropNode);
	
	
	/**
	 * Unlike the matching methods of NodeRecordTreeModelInterface, these take only the record and
	 * no parent record.
	 */
	public Icon createTreeIcon(AcpNodeRecord record);
	public String createTreeStatusText(AcpNodeRecord record);
	
	public JPopupMenu createTreePopupMenu(AcpNodeRecord record);
	
	public void processCopy(DefaultMutableTreeNode data, int action);
	public void processMove(DefaultMutableTreeNode data, int action);
	
}
