/*
 * Describes the selected-node holder that HandlerAdapter looks up under "NodeHandler": it exposes
 * the selected tree node and its record, and it accepts updated node and info records.
 */
package ch.valsatra.allenium.client.organizer.module.adapter.handler;

import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.system.AcpInfoRecord;

import javax.swing.tree.DefaultMutableTreeNode;

public interface SelectedNodeHandlerInterface 
{
    
    public void setNode(DefaultMutableTreeNode aNode);
       
    public DefaultMutableTreeNode getNode();
    
    public AcpNodeRecord getRecord();
    
    public void updateInfo(AcpInfoRecord aInfo);
    
    public void updateRecord(AcpNodeRecord aNodeRecord);
}
