/*
 * Checks the tree's drag and drop: a move drop on a folder row moves the source node under it, and
 * a copy drop adds a new copy while the source stays. drag selects the source on the event thread
 * and asks the tree's transfer handler for a transferable. It then feeds dragEnter, dragOver and
 * drop to the tree's drop target, all at the centre of the target's row, as a mouse drag would.
 * The test then waits for the archive to list the target's children.
 */
package ch.valsatra.allenium.client.organizer.panel.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.organizer.ArchiveTestClient;
import ch.valsatra.allenium.client.organizer.panel.tree.model.ModelTreeNodeMap;
import ch.valsatra.runtime.AppEnv;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.util.ArrayList;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Rule;
import org.junit.Test;

/** Drag and drop in the started organizer's tree: its transfer handler and drop target. */
public class TreeNodeDropTargetTest
 {
  /**
   * Gives each test a started client with archive access and event-thread jobs.
   */
  @Rule
  public ArchiveTestClient client = new ArchiveTestClient(true);

  @Test
  public void aDropOnAFolderMovesTheNodeAndACopyDropCopiesIt() throws Throwable
   {
    AcpNodeRecord root = client.query(ArchiveTestClient.ARCHIVE_ROOT);
    // Three type 2 records under the root: the drop target and one source for each action.
    AcpNodeRecord target = client.insert(root, 2, "Target");
    AcpNodeRecord moved = client.insert(root, 2, "Moved");
    AcpNodeRecord copied = client.insert(root, 2, "Copied");

    // After the move, the target must hold exactly the moved record.
    drag(moved, target, DnDConstants.ACTION_MOVE);
    ArrayList<AcpNodeRecord> children = client.awaitChildren(target.getId(), 1);
    assertEquals(1, children.size());
    assertEquals(moved.getId(), children.get(0).getId());
    // Drops the second source with the copy action.
    drag(copied, target, DnDConstants.ACTION_COPY);
    children = client.awaitChildren(target.getId(), 2);
    assertEquals(2, children.size());
    // Child order is not assumed: whichever child is not the moved record is the copy.
    AcpNodeRecord copy = children.get(0).getId() == moved.getId() ? children.get(1) : children.get(0);
    // startsWith allows the copy's identifier to differ from the source's after the Copied prefix;
    // the identifier is the failure message.
    assertTrue(copy.getIdentifier(), copy.getIdentifier().startsWith("Copied"));
    // A copy gets its own id, so it must not equal the source's.
    assertNotEquals(copied.getId(), copy.getId());
    // The root keeps Target and Copied: Moved left it, and the copy's source stayed.
    ArrayList<AcpNodeRecord> left = client.children(ArchiveTestClient.ARCHIVE_ROOT);
    assertEquals(2, left.size());
    assertTrue(left.get(0).getId() == copied.getId() || left.get(1).getId() == copied.getId());
   }

  /** selects aNode, starts its drag and drops it on aTarget's row as the mouse does */
  private void drag(AcpNodeRecord aNode, AcpNodeRecord aTarget, final int aAction) throws Throwable
   {
    // Both tree nodes are awaited before the job, because the tree adds nodes for new records
    // asynchronously.
    final DefaultMutableTreeNode node = treeNode(aNode.getId());
    final DefaultMutableTreeNode target = treeNode(aTarget.getId());
    client.edt(new ArchiveTestClient.Job()
     {
      public void run()
       {
        NodeRecordTree tree = ((NodeRecordTreePanel)AppEnv.getStateRepository().get("TreePanel")).getTree();
        tree.setSelectionPath(new TreePath(node.getPath()));
        ((TreeNodeTransferHandler)tree.getTransferHandler()).createTransferable(tree);
        // Expands the target's ancestors; JTree.getPathBounds returns null for a path that is not
        // visible.
        tree.makeVisible(new TreePath(target.getPath()));
        Rectangle row = tree.getPathBounds(new TreePath(target.getPath()));
        // The row's centre, so the drop lands on the target row.
        Point p = new Point((int)row.getCenterX(), (int)row.getCenterY());
        TreeNodeDropTarget drop = (TreeNodeDropTarget)tree.getDropTarget();
        // Enter, over and drop come in the order a real drag sends them; the drop action is
        // aAction and the source allows copy or move.
        drop.dragEnter(new DropTargetDragEvent(drop.getDropTargetContext(), p, aAction, DnDConstants.ACTION_COPY_OR_MOVE));
        drop.dragOver(new DropTargetDragEvent(drop.getDropTargetContext(), p, aAction, DnDConstants.ACTION_COPY_OR_MOVE));
        drop.drop(new DropTargetDropEvent(drop.getDropTargetContext(), p, aAction, DnDConstants.ACTION_COPY_OR_MOVE));
       }
     });
   }

  /** the tree node showing aId, once the tree has it */
  private DefaultMutableTreeNode treeNode(long aId) throws InterruptedException
   {
    ModelTreeNodeMap model = (ModelTreeNodeMap)AppEnv.getStateRepository().get("ModuleTree");
    // Polls up to 100 times at 50 ms; if the node never appears, get(0) throws on an empty list.
    for (int i = 0; i < 100 && model.getNodeMap().getTreeNodes(aId).isEmpty(); i++)
      Thread.sleep(50);
    return model.getNodeMap().getTreeNodes(aId).get(0);
   }
 } // class TreeNodeDropTargetTest
