package ch.valsatra.allenium.client.organizer.module.adapter.handler.node;

import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.node.AcpNodeUpdateInfoReq;
import talnora.protocol.node.AcpNodeUpdateReq;
import talnora.protocol.system.AcpInfoRecord;

import ch.valsatra.allenium.client.organizer.module.adapter.handler.SelectedNodeHandlerInterface;
import ch.valsatra.allenium.client.util.SendJob;
import ch.valsatra.runtime.AppEnv;

import javax.swing.tree.DefaultMutableTreeNode;

//##################################################
// Selected node handler.
public class SelectedNodeHandler implements SelectedNodeHandlerInterface 
{
  //##################################################
  // Members.
  //**************************************************
  //! Selected node.
  private DefaultMutableTreeNode selectedNode = null;


  //##################################################
  // Constructor.
  //**************************************************
  //! Constructor.
  public SelectedNodeHandler()
  {
  }


  //##################################################
  // Interface implementations.
  //**************************************************
  //! Set node.
  /** This method sets the actually selected node
   * in the nodes tree and fires a state repository event
   * if the selection has changed.
   * @param aNode Node.
   */
  public void setNode( DefaultMutableTreeNode aNode)
  { if( selectedNode != aNode) { selectedNode = aNode; AppEnv.getStateRepository().fireStateRepositoryEvent( "NodeHandler", null);}
  }

  //**************************************************
  //! Get node.
  /** This method gets the selected node.
   * @return Node.
   */
  public DefaultMutableTreeNode getNode()
  { return selectedNode;
  }

  //**************************************************
  //! getRecord.
  /** This method returns the wrapped data
   * of selected node.
   * @return Data.
   */
  public AcpNodeRecord getRecord()
  { return( (selectedNode != null) ? (AcpNodeRecord)selectedNode.getUserObject() : null);
  }


  //**************************************************
  //! Update info.
  /** This method sends an info update request
   * for the node.
   * @param aRecord Record.
   */
  public void updateInfo( AcpInfoRecord aRecord)
  { AcpNodeUpdateInfoReq req = new AcpNodeUpdateInfoReq( aRecord);
    // The request is handed to AppEnv as a batch job instead of being sent from this method, and
    // SendJob gets null as its second argument. The selected node is not read here, so only the
    // record passed in goes into the request.
    AppEnv.addBatchJob( new SendJob( req, null));
  }

  //**************************************************
  //! Update record.
  /** This method sends a record update request
   * for the node.
   * @param aRecord Record.
   */
  public void updateRecord( AcpNodeRecord aRecord)
  { AcpNodeUpdateReq req = new AcpNodeUpdateReq( aRecord);
    // This queues the request the same way as updateInfo. It also ignores selectedNode, so
    // updating a record does not need a current selection.
    AppEnv.addBatchJob( new SendJob( req, null));
  }
}
