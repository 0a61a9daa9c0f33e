/*
 * Exercises three adapter handlers by calling released on the event dispatch thread, as a button
 * click does. The sort test adds b, c and a under the archive root and selects the root. It then
 * reads the server's child list until it spells abc after the ascending sort and cba after the
 * descending one. The backup test answers the file chooser with a path in the temporary folder and
 * then opens the written zip to check for two entries.
 */
package ch.valsatra.allenium.client.organizer.module.adapter.handler.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import talnora.protocol.node.AcpNodeInsertReq;
import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.organizer.ArchiveTestClient;
import ch.valsatra.util.file.ZipArchive;

import java.io.File;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;

/** Sort and backup actions of the module adapter, run as a click runs them. */
public class DefaultActionsTest
 {
  @Rule
  public ArchiveTestClient client = new ArchiveTestClient();

  @Test
  public void sortOrdersTheChildrenOfTheSelectedFolder() throws Throwable
   {
    AcpNodeRecord root = client.query(ArchiveTestClient.ARCHIVE_ROOT);
    for (String name : new String[] { "b", "c", "a" })
      insertFolder(root, name);
    // Both sort tests work on the selected node, so the root is selected before either handler
    // runs.
    client.select(root, null);

    final DefaultActionSortAscendingHandler ascending = new DefaultActionSortAscendingHandler();
    client.edt(new ArchiveTestClient.Job() { public void run() { ascending.released(); } });
    assertEquals("abc", awaitOrder("abc"));
    final DefaultActionSortDescendingHandler descending = new DefaultActionSortDescendingHandler();
    client.edt(new ArchiveTestClient.Job() { public void run() { descending.released(); } });
    assertEquals("cba", awaitOrder("cba"));
   }

  @Test
  public void backupWritesTheDatabaseToTheChosenFile() throws Throwable
   {
    client.select(client.query(ArchiveTestClient.ARCHIVE_ROOT), null);
    File backup = new File(client.folder.getRoot(), "office.bak");
    client.answer("file:" + backup.getPath());
    final DefaultActionBackupHandler handler = new DefaultActionBackupHandler();
    client.edt(new ArchiveTestClient.Job() { public void run() { handler.released(); } });
    client.awaitAnswers();

    ZipArchive archive = new ZipArchive();
    archive.open(backup.getPath());
    assertNotNull(archive.getResource("A-Design Office"));
    assertNotNull(archive.getResource("script.sql"));
   }

  private void insertFolder(AcpNodeRecord aParent, String aName)
   {
    AcpNodeRecord folder = new AcpNodeRecord(2);
    folder.setIdentifier(aName);
    AcpNodeInsertReq insert = new AcpNodeInsertReq();
    insert.setNodeRecord(folder);
    insert.setParentRecord(aParent);
    client.sendOk(insert);
   }

  private String awaitOrder(String aExpected) throws InterruptedException
   {
    // Null never equals aExpected, so the loop always reads at least once.
    String order = null;
    for (int i = 0; i < 100 && !aExpected.equals(order); i++)
     {
      Thread.sleep(50);
      StringBuilder sb = new StringBuilder();
      ArrayList<AcpNodeRecord> children = client.children(ArchiveTestClient.ARCHIVE_ROOT);
      for (AcpNodeRecord r : children)
        sb.append(r.getIdentifier());
      order = sb.toString();
     }
    return order;
   }
 } // class DefaultActionsTest
