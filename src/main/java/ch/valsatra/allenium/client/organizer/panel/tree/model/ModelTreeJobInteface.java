/*
 * Callbacks for loading jobs: processRootNodeLoaded receives the RootNodeLoader instance itself,
 * and processChildrenNodesLoaded receives a parent tree node with its list of node records.
 */
package ch.valsatra.allenium.client.organizer.panel.tree.model;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.organizer.panel.tree.model.jobs.RootNodeLoader;

import java.util.ArrayList;

import javax.swing.tree.DefaultMutableTreeNode;

public interface ModelTreeJobInteface {
	public void processRootNodeLoaded(
			RootNodeLoader aRootNodeLoader
			);

	/**
	 * Failure arrives through the Throwable parameter instead of being thrown, so one call carries
	 * either records or an error.
	 */
	public void processChildrenNodesLoaded(
			DefaultMutableTreeNode    aParentTreeNode, 
			ArrayList<AcpNodeRecord> aNodeRecordArrayList,
			Throwable                thrownError
		);

}
