/*
 * Info bus event holding one long node id, set only in the constructor and read through getNodeId.
 */
package ch.valsatra.allenium.client.organizer.panel.tree.events;

import ch.valsatra.runtime.infobus.InfoBusEvent;

public class ShowPreviewEvent implements InfoBusEvent {
	private long nodeId;
	
	public ShowPreviewEvent(long aNodeId) {
		super();
		nodeId = aNodeId;
	}

	public long getNodeId() {
		return nodeId;
	}
}
