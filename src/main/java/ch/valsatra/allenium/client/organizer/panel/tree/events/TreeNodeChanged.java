/*
 * Info bus event wrapping one Swing tree node; getNode returns exactly the reference given to the
 * constructor, and null is not rejected.
 */
package ch.valsatra.allenium.client.organizer.panel.tree.events;

import ch.valsatra.runtime.infobus.InfoBusEvent;

import javax.swing.tree.DefaultMutableTreeNode;

public class TreeNodeChanged implements InfoBusEvent {
	private DefaultMutableTreeNode node;
	
	public TreeNodeChanged(DefaultMutableTreeNode aNode) {
		super();
		node = aNode;
	}

	public DefaultMutableTreeNode getNode() {
		return node;
	}
}
