/*
 * Callbacks of TreePathExpander, made on the event thread: one per loaded level with that node's
 * child records, and one at the end with the deepest node reached and any failure.
 */
package ch.valsatra.allenium.client.organizer.panel.tree.model.jobs;

import talnora.protocol.node.AcpNodeRecord;

import java.util.ArrayList;

import javax.swing.tree.DefaultMutableTreeNode;

public interface TreePathExpanderListener
{
  public void processChildrenNodesLoaded(DefaultMutableTreeNode aParent,
                                         ArrayList<AcpNodeRecord> aNodes,
                                         Throwable aException);

  public void processTreeExpanded(DefaultMutableTreeNode aParentNode,
                                  Throwable aException);

}
