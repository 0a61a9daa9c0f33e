/*
 * Turns a tree selection path into the comma separated id string that TreePathExpander reads back,
 * and stores it in the PaperRegistry from the state repository on the event thread.
 */
package ch.valsatra.allenium.client.organizer.panel.tree.model.jobs;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.PaperRegistry;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.threadpool.ThreadPoolJobAdapter;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class TreePathSaver extends ThreadPoolJobAdapter
{
  private static int treePathSaverId = 0;
  private String id;

  private StringBuffer strpath;
  private TreePath path;

  public TreePathSaver(TreePath aPath)
  {
    id = new StringBuilder("TreePathSaver").append(treePathSaverId++).toString();
    path = aPath;
  }

  @Override
  public String getId()
  {
    return id;
  }

  @Override
  public void executeInBackground()
  {
    strpath = new StringBuffer();
    Object[] comps = path.getPath();
    // Starts at 1, so the root is left out. Example: a path of root, A with id 5 and B with id 9
    // gives "5,9".
    for (int i = 1; i < comps.length; i++)
    {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) comps[i];
      AcpNodeRecord n = (AcpNodeRecord) node.getUserObject();
      if (i > 1)
      {
        strpath.append(',');
      }
      strpath.append(n.getId());
    }
  }

  @Override
  public void executeInEventThread()
  {
    if (isCancelled())
    {
      return;
    }
    // Skips the save if the background step never built a string.
    if (strpath == null)
    {
      return;
    }
    PaperRegistry registry = (PaperRegistry) AppEnv.getStateRepository().get("PaperRegistry");
    registry.setTreePath(strpath.toString());
  }
}
