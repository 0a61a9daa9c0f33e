/*
 * Runs a backup and a restore through BackupUtility in a started organizer, then checks the
 * organizer that comes back. A node inserted before the backup must be in the archive tree after
 * the restore, one inserted after it must not be, and ApplicationManager.getCurrent must return a
 * new instance. The test then checks that the restarted client still works: the New handler adds a
 * folder to the tree, and a rename sent to the server reaches the node cache. Each wait polls up
 * to 100 times at 50 ms, so about five seconds.
 */
package ch.valsatra.allenium.client.organizer.module.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.node.AcpNodeUpdateReq;

import ch.valsatra.allenium.client.organizer.ArchiveTestClient;
import ch.valsatra.allenium.client.organizer.manager.ApplicationManager;
import ch.valsatra.allenium.client.organizer.module.archive.ModuleArchiveTree;
import ch.valsatra.allenium.client.organizer.module.archive.handler.action.ArchiveActionNewHandler;
import ch.valsatra.allenium.client.runtime.ClientEnv;
import ch.valsatra.allenium.client.runtime.cache.NodeCache;
import ch.valsatra.runtime.AppEnv;

import java.io.File;
import java.util.Enumeration;
import java.util.TreeSet;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Rule;
import org.junit.Test;

/** Backup and restore from the running organizer: the restore restarts it on the restored archive. */
public class BackupUtilityTest
 {
  @Rule
  public ArchiveTestClient client = new ArchiveTestClient(true);

  /** identifiers of the nodes the archive tree shows */
  private static String shown()
   {
    TreeSet<String> names = new TreeSet<String>();
    ModuleArchiveTree tree = (ModuleArchiveTree)AppEnv.getStateRepository().get("ModuleTree");
    Enumeration<?> e = ((DefaultMutableTreeNode)tree.getRoot()).breadthFirstEnumeration();
    while (e.hasMoreElements())
     {
      Object o = ((DefaultMutableTreeNode)e.nextElement()).getUserObject();
      if (o instanceof AcpNodeRecord)
        names.add(((AcpNodeRecord)o).getIdentifier());
     }
    return names.toString();
   }

  @Test
  public void restoreRestartsTheOrganizerWithTheRestoredArchive() throws Throwable
   {
    // The id is kept so the node can be looked up in the node cache after the restart.
    long kept = client.insert(client.query(ArchiveTestClient.ARCHIVE_ROOT), 2, "Kept").getId();
    File backup = new File(client.folder.getRoot(), "office.bak");
    client.answer("file:" + backup.getPath());
    client.edt(new ArchiveTestClient.Job() { public void run() { BackupUtility.backupDatabase(); } });
    client.awaitAnswers();
    // Inserted after the backup, so the restore must drop it; the expected tree string has no
    // Later.
    client.insert(client.query(ArchiveTestClient.ARCHIVE_ROOT), 2, "Later");
    // Kept to prove that the restore made a new manager rather than reusing this one.
    ApplicationManager before = ApplicationManager.getCurrent();

    client.answer("file:" + backup.getPath());
    client.edt(new ArchiveTestClient.Job() { public void run() { BackupUtility.restoreDatabase(); } });
    client.awaitAnswers();
    // The restart does not finish within restoreDatabase, so this polls until the restored node
    // shows in the tree.
    for (int i = 0; i < 100 && !shown().contains("Kept"); i++)
      Thread.sleep(50);
    assertNotSame(before, ApplicationManager.getCurrent());
    assertEquals("[, Archive, Kept]", shown());

    // the restarted organizer goes on working: New makes a folder beside the restored one
    final ModuleArchiveTree tree = (ModuleArchiveTree)AppEnv.getStateRepository().get("ModuleTree");
    client.edt(new ArchiveTestClient.Job()
     {
      public void run()
       {
        // Selects the first child of the root as the place where New makes its folder.
        tree.setSelectedTreeNode((DefaultMutableTreeNode)((DefaultMutableTreeNode)tree.getRoot()).getChildAt(0));
        new ArchiveActionNewHandler().processMenuAction(2);
       }
     });
    String folder = AppEnv.getLocalizedString("DEFAULT_FOLDER_NAME");
    for (int i = 0; i < 100 && !shown().contains(folder); i++)
      Thread.sleep(50);
    // The new folder's name may carry a number, optionally with a minus sign, after the localized
    // default name, hence the pattern.
    assertTrue(shown(), shown().matches("\\[, Archive, " + folder + "-?\\d+, Kept\\]"));

    // the restarted node cache hears of node changes again
    AcpNodeRecord renamed = new AcpNodeRecord(NodeCache.queryNodeRecord(kept));
    renamed.setIdentifier("Renamed");
    assertTrue(ClientEnv.getClientConnection().send(new AcpNodeUpdateReq(renamed)).isSuccess());
    for (int i = 0; i < 100 && !"Renamed".equals(NodeCache.getCacheObject(kept).getIdentifier()); i++)
      Thread.sleep(50);
    assertEquals("Renamed", NodeCache.getCacheObject(kept).getIdentifier());
   }
 } // class BackupUtilityTest
