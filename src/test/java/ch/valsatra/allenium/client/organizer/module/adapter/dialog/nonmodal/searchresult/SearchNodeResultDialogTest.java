/*
 * Drives a search in a started organizer, from the ACTION_SEARCH push handler to the tree
 * selection. Three nodes go into one folder, and the search dialog is answered with Needle. The
 * result dialog, once it is registered in the state repository, must list one row. Selecting that
 * row must leave Needle's record in the client's node handler.
 */
package ch.valsatra.allenium.client.organizer.module.adapter.dialog.nonmodal.searchresult;

import static org.junit.Assert.assertEquals;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.gui.toolbox.handler.PushHandlerInterface;
import ch.valsatra.allenium.client.organizer.ArchiveTestClient;
import ch.valsatra.runtime.AppEnv;

import java.util.ArrayList;

import javax.swing.JTable;

import org.junit.Rule;
import org.junit.Test;

/** The Search button of the started organizer: the search dialog, the result dialog and the tree. */
public class SearchNodeResultDialogTest
 {
  @Rule
  public ArchiveTestClient client = new ArchiveTestClient(true);

  @Test
  public void aNameFindsItsNodeAndChoosingTheRowSelectsItInTheTree() throws Throwable
   {
    AcpNodeRecord folder = client.insert(client.query(ArchiveTestClient.ARCHIVE_ROOT), 2, "Box");
    AcpNodeRecord needle = client.insert(folder, 2, "Needle");
    // Thread shares the folder but not the name, so a single result row shows that the search
    // filters by name.
    client.insert(folder, 2, "Thread");

    client.answer("text:Needle", "Search");
    client.edt(new ArchiveTestClient.Job()
     {
      public void run()
       {
        ((PushHandlerInterface)AppEnv.getStateRepository().get("ACTION_SEARCH")).released();
       }
     });
    client.awaitAnswers();
    // The result dialog appears after released returns, so this polls for up to five seconds until
    // it is registered.
    for (int i = 0; i < 100 && AppEnv.getStateRepository().get("SearchResultDialog") == null; i++)
      Thread.sleep(50);
    ArrayList<JTable> tables = new ArrayList<JTable>();
    ArchiveTestClient.collect((SearchNodeResultDialog)AppEnv.getStateRepository().get("SearchResultDialog"), JTable.class, tables);
    final JTable table = tables.get(0);
    assertEquals(1, table.getRowCount());
    assertEquals("Needle", table.getValueAt(0, SearchResultTableModel.COLUMN_NAME));

    client.edt(new ArchiveTestClient.Job() { public void run() { table.setRowSelectionInterval(0, 0); } });
    // The selection reaches the node handler later, so this polls until the ids match.
    for (int i = 0; i < 100 && client.nodeHandler.getRecord().getId() != needle.getId(); i++)
      Thread.sleep(50);
    assertEquals(needle.getId(), client.nodeHandler.getRecord().getId());
   }
 } // class SearchNodeResultDialogTest
