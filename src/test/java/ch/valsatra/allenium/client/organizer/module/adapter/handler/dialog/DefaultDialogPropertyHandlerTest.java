/*
 * Uses the property dialog of a started organizer, read from the state repository under
 * ACTION_PROPERTY, to protect the archive root and give it a comment. On the event dispatch thread
 * the test selects the root in the tree, latches the dialog, picks the second protection entry,
 * types a comment and accepts with Ctrl+Enter. It waits until the tree node's record shows
 * protection 1 and checks the record stored on the server. It then reselects the node and expects
 * the first popup item, in-place editing, the Delete item and the ACTION_DELETE handler all to be
 * refused.
 */
package ch.valsatra.allenium.client.organizer.module.adapter.handler.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextArea;
import ch.valsatra.allenium.client.gui.toolbox.handler.HandlerInterface;
import ch.valsatra.allenium.client.organizer.ArchiveTestClient;
import ch.valsatra.allenium.client.organizer.module.archive.ModuleArchiveTree;
import ch.valsatra.allenium.client.organizer.panel.tree.NodeRecordTreePanel;
import ch.valsatra.runtime.AppEnv;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Rule;
import org.junit.Test;

/** The property dialog of the started organizer, latched open as its toolbox button does. */
public class DefaultDialogPropertyHandlerTest
 {
  @Rule
  public ArchiveTestClient client = new ArchiveTestClient(true);

  /** comment and protection accepted in the dialog are stored; the protected node refuses Rename and Delete */
  @Test
  public void acceptedProtectionIsStoredAndRefusesRenameAndDelete() throws Throwable
   {
    final ModuleArchiveTree model = (ModuleArchiveTree)AppEnv.getStateRepository().get("ModuleTree");
    final JTree tree = ((NodeRecordTreePanel)AppEnv.getStateRepository().get("TreePanel")).getTree();
    final DefaultMutableTreeNode node = client.awaitTreeNode(ArchiveTestClient.ARCHIVE_ROOT);
    final TreePath path = new TreePath(node.getPath());
    final DefaultDialogPropertyHandler handler = (DefaultDialogPropertyHandler)AppEnv.getStateRepository().get("ACTION_PROPERTY");
    client.edt(new ArchiveTestClient.Job()
     {
      public void run()
       {
        // Selected before latching, so that the dialog opens on the root.
        tree.setSelectionPath(path);
        handler.setLatched(true);
        // tabs: information, comment, protection (no, yes)
        ArrayList<JComboBox> boxes = new ArrayList<JComboBox>();
        // The first combo box on tab 2 holds the protection choice, where index 1 is yes.
        ArchiveTestClient.collect((Component)handler.dialog.getTab(2), JComboBox.class, boxes);
        boxes.get(0).setSelectedIndex(1);
        // The comment tab is made current before its text area gets the key event.
        handler.dialog.setSelectedTab(1);
        ArrayList<BrushedMetalTextArea> areas = new ArrayList<BrushedMetalTextArea>();
        ArchiveTestClient.collect((Component)handler.dialog.getTab(1), BrushedMetalTextArea.class, areas);
        BrushedMetalTextArea comment = areas.get(0);
        comment.setText("Keep this");
        // Ctrl+Enter accepts the dialog
        comment.dispatchEvent(new KeyEvent(comment, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
          InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED));
       }
     });

    // the tree gets the server's notice of the stored record
    for (int i = 0; i < 100 && ((AcpNodeRecord)node.getUserObject()).getProtection() != 1; i++)
      Thread.sleep(50);
    // Read back from the server rather than the tree, so the asserts prove that the values were
    // stored.
    AcpNodeRecord stored = client.query(ArchiveTestClient.ARCHIVE_ROOT);
    assertEquals("Keep this", stored.getComment());
    assertEquals(1, stored.getProtection());
    client.edt(new ArchiveTestClient.Job()
     {
      public void run()
       {
        // rights are applied when a node is selected: select it again, as a click does
        tree.clearSelection();
        tree.setSelectionPath(path);
        // The popup is built for the node after reselection, and its first item must be disabled
        // for the protected node.
        JPopupMenu menu = model.createTreePopupMenu(node);
        assertFalse(((JMenuItem)menu.getComponent(0)).isEnabled());
        // Starting an edit must have no effect, so the tree is not editing afterwards.
        model.startEditingSelectedNode();
        assertFalse(tree.isEditing());
        // The last popup item is checked by its localized label to be Delete before it is asserted
        // to be disabled.
        JMenuItem delete = (JMenuItem)menu.getComponent(menu.getComponentCount() - 1);
        assertEquals(AppEnv.getLocalizedString("ACTION_DELETE"), delete.getText());
        assertFalse(delete.isEnabled());
        assertTrue(((HandlerInterface)AppEnv.getStateRepository().get("ACTION_DELETE")).isDisabled());
       }
     });
   }
 } // class DefaultDialogPropertyHandlerTest
