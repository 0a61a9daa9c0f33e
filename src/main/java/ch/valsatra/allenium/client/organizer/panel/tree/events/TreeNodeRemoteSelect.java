/*
 * Info bus event holding one Swing tree node reference, kept exactly as passed, null included.
 */
package ch.valsatra.allenium.client.organizer.panel.tree.events;

import ch.valsatra.runtime.infobus.InfoBusEvent;

import javax.swing.tree.DefaultMutableTreeNode;

/*
 * Purpose: Selection request from remote
 */
public class TreeNodeRemoteSelect implements InfoBusEvent {
	private DefaultMutableTreeNode node;
	
	public TreeNodeRemoteSelect(DefaultMutableTreeNode aNode) {
		super();
		node = aNode;
	}

	/**
	 * Unlike the other node events, this getter is named getTreeNode, not getNode.
	 */
	public DefaultMutableTreeNode getTreeNode() {
		return node;
	}
}
