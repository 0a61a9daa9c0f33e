/*
 * Tests the backup and restore requests of the system service against the rule's database. A
 * backup written to a file in the rule's folder must carry the database id marker. Restoring it
 * must drop nodes added afterwards, and inserts must keep working after the restore. A zip without
 * the marker, or a missing file, is refused.
 */
package ch.valsatra.allenium.server.service.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import talnora.protocol.node.AcpNodeQueryReq;
import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.system.AcpBackupReq;
import talnora.protocol.system.AcpResponseMessage;
import talnora.protocol.system.AcpRestoreReq;

import ch.valsatra.allenium.server.service.ServiceTestDatabase;
import ch.valsatra.util.file.ZipArchive;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;

/** Backup and restore as BackupUtility sends them. */
public class BackupRestoreJobsTest
 {
  @Rule
  public ServiceTestDatabase db = new ServiceTestDatabase();

  @Test
  public void restoreBringsBackTheBackedUpDatabase() throws Exception
   {
    AcpNodeRecord kept = db.insert(ServiceTestDatabase.ARCHIVE_ROOT, 2, "Kept");
    // The backup file is placed under the rule's folder.
    String file = new File(db.folder.getRoot(), "A-DesignOffice_20240101 000000.bak").getPath();
    db.sendOk(new AcpBackupReq(file));

    ZipArchive archive = new ZipArchive();
    archive.open(file);
    // The backup zip must contain the entry DATABASE_ID_NAME holding the UTF-8 bytes of
    // DATABASE_ID_VALUE.
    assertArrayEquals(AcpBackup.DATABASE_ID_VALUE.getBytes(StandardCharsets.UTF_8), archive.getResource(AcpBackup.DATABASE_ID_NAME));

    // This node is added after the backup, so the restore must remove it.
    AcpNodeRecord later = db.insert(ServiceTestDatabase.ARCHIVE_ROOT, 2, "Later");
    db.sendOk(new AcpRestoreReq(file));

    assertNotNull(db.sendOk(new AcpNodeQueryReq(kept.getId())).getObject());
    assertNull(db.sendOk(new AcpNodeQueryReq(later.getId())).getObject());
    // the sequence goes on after the restore
    AcpNodeRecord next = db.insert(ServiceTestDatabase.ARCHIVE_ROOT, 2, "Next");
    assertEquals("Next", ((AcpNodeRecord)db.sendOk(new AcpNodeQueryReq(next.getId())).getObject()).getIdentifier());
   }

  @Test
  public void restoreRefusesOtherFiles() throws Exception
   {
    File other = new File(db.folder.getRoot(), "other.zip");
    ZipArchive archive = new ZipArchive();
    // A valid zip without the database id entry.
    archive.add("script.sql", "DROP ALL OBJECTS".getBytes(StandardCharsets.UTF_8));
    archive.create(other.getPath());
    AcpResponseMessage response = db.connection.send(new AcpRestoreReq(other.getPath()));
    assertFalse(response.isSuccess());
    // The test expects code 1112 for a file that is not such a backup.
    assertEquals(1112, response.getCause().getErrorCode());
    response = db.connection.send(new AcpRestoreReq(new File(db.folder.getRoot(), "missing.bak").getPath()));
    // A file that does not exist is refused with the same code.
    assertEquals(1112, response.getCause().getErrorCode());
   }
 } // class BackupRestoreJobsTest
