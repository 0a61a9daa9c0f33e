/*
 * Reopens a saved tree path: the string is a comma separated list of record ids, as TreePathSaver
 * writes, and the job walks it from the start node down the tree. For each id it finds the
 * matching child; for every id but the last it fetches that child's children from the server and
 * hands them to the listener on the event thread, waiting until that is done. The final
 * event-thread step reports the deepest node reached and any failure.
 */
package ch.valsatra.allenium.client.organizer.panel.tree.model.jobs;

import talnora.protocol.node.AcpNodeChildrenQueryReq;
import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.system.AcpResponseMessage;

import ch.valsatra.allenium.client.runtime.ClientEnv;
import ch.valsatra.runtime.threadpool.ThreadPoolJobAdapter;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

public class TreePathExpander extends ThreadPoolJobAdapter implements Runnable
{
  private static int treePathExpanderId = 0;
  private String id;

  private TreePathExpanderListener listener;
  private transient DefaultMutableTreeNode parent;
  private transient ArrayList<AcpNodeRecord> nodes;
  private transient Throwable exception;
  private String strPath;

  public TreePathExpander(TreePathExpanderListener aListener,
                          DefaultMutableTreeNode aParent,
                          String aStrPath)
  {
    id = new StringBuilder("TreePathExpander").append(treePathExpanderId++).toString();
    listener = aListener;
    strPath = aStrPath;
    parent = aParent;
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
      // Example: "12,34,56" gives 12, 34, 56; a non-numeric token throws and is reported as the
      // failure.
      StringTokenizer tokens = new StringTokenizer(strPath, ",");
      int n = tokens.countTokens();
      long list[] = new long[n];
      for (int i = 0; i < n; i++)
      {
        list[i] = Long.parseLong(tokens.nextToken());
      }

      for (int i = 0; !isCancelled() && i < list.length; i++)
      {
        Enumeration enumnode = parent.children();

        // children() returns this shared empty enumeration when a node has no child list yet, so
        // the walk ends at the current node.
        if (enumnode == DefaultMutableTreeNode.EMPTY_ENUMERATION)
        {
          return;
        }
        while (!isCancelled() && enumnode.hasMoreElements())
        {
          DefaultMutableTreeNode node = (DefaultMutableTreeNode) enumnode.nextElement();
          AcpNodeRecord nuo = (AcpNodeRecord) node.getUserObject();
          if (nuo.getId() != list[i])
          {
            continue;
          }
          // The matched node becomes the start for the next id and the node reported at the end.
          parent = node;
          if (i == list.length - 1)
          {
            // the last node of the chain needs no children loaded
            break;
          }

          AcpNodeChildrenQueryReq req = new AcpNodeChildrenQueryReq(nuo.getId());
          AcpResponseMessage response = ClientEnv.getClientConnection().send(req);
          if (!response.isSuccess())
          {
            exception = response.getCause();
            return;
          }
          else
          {
            nodes = (ArrayList<AcpNodeRecord>) response.getObject();
          }
          // hand the loaded children to the listener in the event thread and wait for it
          SwingUtilities.invokeAndWait(this);
          break;
        }
      }
    }
    catch (Throwable ex)
    {
      exception = ex;
    }
  }

  @Override
  public void run()
  {
    if (isCancelled())
    {
      return;
    }
    listener.processChildrenNodesLoaded(parent, nodes, null);
  }

  @Override
  public void executeInEventThread()
  {
    if (isCancelled())
    {
      return;
    }
    listener.processTreeExpanded(parent, exception);
  }

}
