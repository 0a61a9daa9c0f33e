/*
 * Info bus event naming a parent by its long id rather than by a tree node, set only in the
 * constructor.
 */
package ch.valsatra.allenium.client.organizer.panel.tree.events;

import ch.valsatra.runtime.infobus.InfoBusEvent;

public class TreeChildrenChanged implements InfoBusEvent {
	private long parentId;
	
	public TreeChildrenChanged(long aParentId) {
		super();
		parentId = aParentId;
	}
	
	public long getParentId() {
		return parentId;
	}
}
