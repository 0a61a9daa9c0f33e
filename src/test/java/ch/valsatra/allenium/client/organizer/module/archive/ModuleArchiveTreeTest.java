/*
 * Renames the archive root in place through the tree UI and checks that the stored record follows.
 * The test selects the root's tree node, starts editing from the node's popup menu, types into the
 * cell editor's text field and commits it. It then polls the server-side record until its
 * identifier changes.
 */
package ch.valsatra.allenium.client.organizer.module.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.valsatra.allenium.client.organizer.ArchiveTestClient;
import ch.valsatra.allenium.client.organizer.panel.tree.NodeRecordTreePanel;
import ch.valsatra.runtime.AppEnv;


import javax.swing.DefaultCellEditor;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Rule;
import org.junit.Test;

/** The archive tree of the started organizer. */
public class ModuleArchiveTreeTest
 {
  @Rule
  public ArchiveTestClient client = new ArchiveTestClient(true);

  /** the popup's Rename item starts the in-place edit; Enter stores the typed identifier */
  @Test
  public void inPlaceEditRenamesTheNode() throws Throwable
   {
    final ModuleArchiveTree model = (ModuleArchiveTree)AppEnv.getStateRepository().get("ModuleTree");
    final JTree tree = ((NodeRecordTreePanel)AppEnv.getStateRepository().get("TreePanel")).getTree();
    final DefaultMutableTreeNode node = client.awaitTreeNode(ArchiveTestClient.ARCHIVE_ROOT);
    client.edt(new ArchiveTestClient.Job()
     {
      public void run()
       {
        tree.setSelectionPath(new TreePath(node.getPath()));
        ((JMenuItem)model.createTreePopupMenu(node).getComponent(0)).doClick();
        assertTrue(tree.isEditing());
        JTextField field = (JTextField)((DefaultCellEditor)tree.getCellEditor()).getComponent();
        field.setText("Renamed");
        // postActionEvent fires the field's action listeners as Enter would, so the
        // DefaultCellEditor stops editing and passes the value on.
        field.postActionEvent();
       }
     });

    String identifier = null;
    // The stored identifier changes only after the edit reaches the archive, so it is re-queried
    // up to 100 times at 50 ms; the assertEquals after the loop reports the last value seen.
    for (int i = 0; i < 100 && !"Renamed".equals(identifier); i++)
     {
      Thread.sleep(50);
      identifier = client.query(ArchiveTestClient.ARCHIVE_ROOT).getIdentifier();
     }
    assertEquals("Renamed", identifier);
   }
 } // class ModuleArchiveTreeTest
