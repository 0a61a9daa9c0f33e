/*
 * Background job that asks the server for the children of one tree node's record and passes them
 * to the model on the event thread. executeInBackground keeps either the returned list or the
 * failure cause in fields, and executeInEventThread hands parent, list and failure to
 * processChildrenNodesLoaded unless the job was cancelled.
 */
package ch.valsatra.allenium.client.organizer.panel.tree.model.jobs;

import talnora.protocol.node.AcpNodeChildrenQueryReq;
import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.system.AcpResponseMessage;

import ch.valsatra.allenium.client.organizer.panel.tree.model.ModelTreeJobInteface;
import ch.valsatra.allenium.client.runtime.ClientEnv;
import ch.valsatra.runtime.threadpool.ThreadPoolJobAdapter;

import java.util.ArrayList;

import javax.swing.tree.DefaultMutableTreeNode;

public class ChildrenNodeLoader extends ThreadPoolJobAdapter
{
  private static int childrenNodeLoaderId = 0;
  private String id;

  private ModelTreeJobInteface model;
  private ArrayList<AcpNodeRecord> nodes;
  private Throwable exception;
  private DefaultMutableTreeNode parent;

  public ChildrenNodeLoader(ModelTreeJobInteface aModel,
                            DefaultMutableTreeNode aParent)
  {
    model = aModel;
    parent = aParent;
    // The static counter yields ids such as ChildrenNodeLoader0, ChildrenNodeLoader1 in creation
    // order.
    id = new StringBuilder("ChildrenNodeLoader").append(childrenNodeLoaderId++).toString();
  }
  @Override
  public String getId()
  {
    return id;
  }
  @Override
  public void executeInBackground()
  {
    try
    {
      long id = ((AcpNodeRecord) parent.getUserObject()).getId();
      AcpNodeChildrenQueryReq req = new AcpNodeChildrenQueryReq(id);
      AcpResponseMessage response = ClientEnv.getClientConnection().send(req);
      if (!response.isSuccess())
      {
        exception = response.getCause();
      }
      else
      {
        nodes = (ArrayList<AcpNodeRecord>) response.getObject();
      }
    }
    catch (Throwable ex)
    {
      // Any throwable, connection failures included, is kept for the event-thread step rather than
      // thrown in the pool thread.
      exception = ex;
    }
  }

  @Override
  public void executeInEventThread()
  {
    if (isCancelled())
    {
      return;
    }
    model.processChildrenNodesLoaded(parent, nodes, exception);
  }

}
