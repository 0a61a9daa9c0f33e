/*
 * Background job that asks the server for the root node records and lets the model collect them on
 * the event thread. Unlike the children loader, it passes itself to processRootNodeLoaded, and the
 * model reads the list, the failure and the given parent through the getters.
 */
package ch.valsatra.allenium.client.organizer.panel.tree.model.jobs;

import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.node.AcpRootNodeQueryReq;
import talnora.protocol.system.AcpResponseMessage;

import ch.valsatra.allenium.client.organizer.panel.tree.model.ModelTreeJobInteface;
import ch.valsatra.allenium.client.runtime.ClientEnv;
import ch.valsatra.runtime.threadpool.ThreadPoolJobAdapter;

import java.util.ArrayList;

import javax.swing.tree.TreeNode;

public class RootNodeLoader extends ThreadPoolJobAdapter
{
  private static int rootNodeLoaderId = 0;
  private String id;

  private ModelTreeJobInteface model;
  private ArrayList<AcpNodeRecord> nodes;
  private Throwable exception;
  private TreeNode parent;

  public RootNodeLoader(ModelTreeJobInteface aModel,
                        TreeNode aParent)
  {
    model = aModel;
    parent = aParent;
    // Ids run RootNodeLoader0, RootNodeLoader1 and so on in creation order.
    id = new StringBuilder("RootNodeLoader").append(rootNodeLoaderId++).toString();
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
      AcpRootNodeQueryReq req = new AcpRootNodeQueryReq();
      AcpResponseMessage response = ClientEnv.getClientConnection().send(req);
      if (!response.isSuccess())
      {
        // A refused request stores the response's cause; the list then stays null.
        exception = response.getCause();
      }
      else
      {
        nodes = (ArrayList<AcpNodeRecord>) response.getObject();
      }
    }
    catch (Throwable ex)
    {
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
    model.processRootNodeLoaded(this);
  }


  /**
   * The tree node passed to the constructor, returned unchanged for the model.
   */
  public TreeNode getParent()
  {
    return parent;
  }

  public Throwable getException()
  {
    return exception;
  }

  public ArrayList<AcpNodeRecord> getNodeList()
  {
    return nodes;
  }
}
