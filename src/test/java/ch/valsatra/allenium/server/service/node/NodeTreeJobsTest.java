/*
 * Tests the basic archive tree requests: inserting folders and slides, updating a node's data and
 * info, and deleting a node. Two helpers wrap the children query and the single-node query, and
 * each assertion reads the state back from the server rather than trusting the records that were
 * sent.
 */
package ch.valsatra.allenium.server.service.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import talnora.protocol.node.AcpNodeChildrenQueryReq;
import talnora.protocol.node.AcpNodeDeleteReq;
import talnora.protocol.node.AcpNodeQueryReq;
import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.node.AcpNodeUpdateInfoReq;
import talnora.protocol.node.AcpNodeUpdateReq;
import talnora.protocol.node.AcpRootNodeQueryReq;
import talnora.protocol.system.AcpResponseMessage;

import ch.valsatra.allenium.server.service.ServiceTestDatabase;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;

/** Node tree jobs of the archive as the client sends them: insert, update, delete. */
public class NodeTreeJobsTest
 {
  @Rule
  public ServiceTestDatabase db = new ServiceTestDatabase();

  /**
   * Returns the parent's children in the order the server lists them.
   */
  @SuppressWarnings("unchecked")
  private ArrayList<AcpNodeRecord> children(long aParentId)
   {
    return (ArrayList<AcpNodeRecord>)db.sendOk(new AcpNodeChildrenQueryReq(aParentId)).getObject();
   }

  /**
   * Returns null for an id that no longer exists, as the delete test relies on.
   */
  private AcpNodeRecord node(long aId)
   {
    return (AcpNodeRecord)db.sendOk(new AcpNodeQueryReq(aId)).getObject();
   }

  @Test
  public void insertFolderAndSlide()
   {
    AcpNodeRecord folder = db.insert(ServiceTestDatabase.ARCHIVE_ROOT, 2, "Folder");
    AcpNodeRecord slide = db.insert(folder.getId(), 3, "Slide");
    // a second insert at position 0 goes in front
    AcpNodeRecord first = db.insert(folder.getId(), 3, "First");

    @SuppressWarnings("unchecked")
    ArrayList<AcpNodeRecord> roots = (ArrayList<AcpNodeRecord>)db.sendOk(new AcpRootNodeQueryReq()).getObject();
    // The single root is the archive root, and after the insert it reports children.
    assertEquals(1, roots.size());
    assertTrue(roots.get(0).isHasChildren());
    assertEquals(folder.getId(), children(ServiceTestDatabase.ARCHIVE_ROOT).get(0).getId());
    ArrayList<AcpNodeRecord> list = children(folder.getId());
    assertEquals(2, list.size());
    assertEquals(first.getId(), list.get(0).getId());
    assertEquals(slide.getId(), list.get(1).getId());
    assertEquals(3, list.get(1).getType());
   }

  @Test
  public void updateNodeAndInfo()
   {
    AcpNodeRecord slide = db.insert(ServiceTestDatabase.ARCHIVE_ROOT, 3, "Slide");
    // The record is read back first so that the update carries what the server holds.
    AcpNodeRecord rec = node(slide.getId());
    rec.setData("<slide/>");
    rec.getAttributes().set("width", "210");
    db.sendOk(new AcpNodeUpdateReq(rec));
    // Re-read after the data update, so the info update starts from the saved data and attributes.
    AcpNodeRecord info = node(slide.getId());
    info.setIdentifier("Renamed");
    info.setComment("a comment");
    db.sendOk(new AcpNodeUpdateInfoReq(info));

    AcpNodeRecord read = node(slide.getId());
    // Data and attributes survive the later info update, and the identifier and comment from it
    // are stored as well.
    assertEquals("<slide/>", read.getData());
    assertEquals("210", read.getAttributes().getString("width"));
    assertEquals("Renamed", read.getIdentifier());
    assertEquals("a comment", read.getComment());
   }

  @Test
  public void deleteNode()
   {
    AcpNodeRecord folder = db.insert(ServiceTestDatabase.ARCHIVE_ROOT, 2, "Folder");
    AcpNodeRecord a = db.insert(folder.getId(), 3, "A");
    AcpNodeRecord b = db.insert(folder.getId(), 3, "B");

    AcpNodeDeleteReq req = new AcpNodeDeleteReq();
    req.setNodeRecord(b);
    req.setParentRecord(folder);
    db.sendOk(req);

    ArrayList<AcpNodeRecord> list = children(folder.getId());
    assertEquals(1, list.size());
    assertEquals(a.getId(), list.get(0).getId());
    // The node is gone entirely, not only unlinked from the folder.
    assertNull(node(b.getId()));

    // a folder that still has children is not deleted
    req = new AcpNodeDeleteReq();
    req.setNodeRecord(folder);
    // The parent is the archive root as the server returns it.
    req.setParentRecord(node(ServiceTestDatabase.ARCHIVE_ROOT));
    AcpResponseMessage response = db.connection.send(req);
    assertFalse(response.isSuccess());
    // The refused delete leaves Folder in place under the archive root.
    assertEquals(1, children(ServiceTestDatabase.ARCHIVE_ROOT).size());
   }
 } // class NodeTreeJobsTest
