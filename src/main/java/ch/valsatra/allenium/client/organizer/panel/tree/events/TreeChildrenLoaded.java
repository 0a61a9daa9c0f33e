/*
 * Info bus event carrying a Swing tree node as the parent; the stored reference is the sender's
 * own node, not a copy.
 */
package ch.valsatra.allenium.client.organizer.panel.tree.events;

import ch.valsatra.runtime.infobus.InfoBusEvent;

import javax.swing.tree.DefaultMutableTreeNode;

public class TreeChildrenLoaded implements InfoBusEvent {
	private DefaultMutableTreeNode parent;
	
	public TreeChildrenLoaded(DefaultMutableTreeNode aParent) {
		super();
		parent = aParent;
	}

	public DefaultMutableTreeNode getParent() {
		return parent;
	}

}
