/*
 * Tests the search and bulk queries of the node tree, each against a fresh rule database. The
 * search returns each hit with the ids of its ancestors. The other queries fetch nodes by id, by
 * type, or by type below a folder, and one checks for nodes of a type with equal data. Each result
 * comes back as the response object and is cast to the type the test expects.
 */
package ch.valsatra.allenium.server.service.node;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import talnora.protocol.node.AcpNodeAllQueryReq;
import talnora.protocol.node.AcpNodeDataExistQueryReq;
import talnora.protocol.node.AcpNodeInfoAllQueryReq;
import talnora.protocol.node.AcpNodeLikeQueryReq;
import talnora.protocol.node.AcpNodeListQueryReq;
import talnora.protocol.node.AcpNodeQueryReq;
import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.node.AcpNodeRecursiveQueryReq;
import talnora.protocol.node.AcpNodeSearchInfo;
import talnora.protocol.node.AcpNodeUpdateReq;
import talnora.protocol.system.AcpInfoRecord;
import talnora.protocol.system.AcpTreeRootQueryReq;

import ch.valsatra.allenium.server.service.ServiceTestDatabase;
import ch.valsatra.collection.TLongHashSet;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;

/** Search and the list, recursive, all-of-type and root queries. */
public class NodeQueryJobsTest
 {
  @Rule
  public ServiceTestDatabase db = new ServiceTestDatabase();

  @Test
  @SuppressWarnings("unchecked")
  public void searchFindsNodesInTheTreeWithTheirPath()
   {
    AcpNodeRecord folder = db.insert(ServiceTestDatabase.ARCHIVE_ROOT, 2, "Reports");
    AcpNodeRecord slide = db.insert(folder.getId(), 3, "Quarter REPORT");

    // as DefaultActionSearchHandler sends it
    ArrayList<AcpNodeSearchInfo> found = (ArrayList<AcpNodeSearchInfo>)db.sendOk(new AcpNodeLikeQueryReq("report", "", -1, "MODULE_ARCHIVE", 0L, 100)).getObject();
    assertEquals(2, found.size());
    assertEquals(slide.getId(), found.get(0).node.getId());
    // The path lists the ancestor ids from the archive root down to the direct parent and excludes
    // the node itself.
    assertArrayEquals(new long[] { ServiceTestDatabase.ARCHIVE_ROOT, folder.getId() }, found.get(0).path.toNativeArray());
    assertEquals(folder.getId(), found.get(1).node.getId());

    // the module record "Archive" is outside the tree, only the root folder is found
    found = (ArrayList<AcpNodeSearchInfo>)db.sendOk(new AcpNodeLikeQueryReq("archive", null, -1, "MODULE_ARCHIVE", 0L, 100)).getObject();
    assertEquals(1, found.size());
    assertEquals(ServiceTestDatabase.ARCHIVE_ROOT, found.get(0).node.getId());
    // The archive root is the top of the tree, so its path is empty.
    assertEquals(0, found.get(0).path.size());

    // name and comment both left empty find every node of the tree
    found = (ArrayList<AcpNodeSearchInfo>)db.sendOk(new AcpNodeLikeQueryReq("", "", -1, "MODULE_ARCHIVE", 0L, 100)).getObject();
    // Matching everything yields the archive root, Reports and the slide.
    assertEquals(3, found.size());
   }

  @Test
  @SuppressWarnings("unchecked")
  public void infoAllQueryListsNodesOfAType()
   {
    db.insert(ServiceTestDatabase.ARCHIVE_ROOT, 3, "b");
    db.insert(ServiceTestDatabase.ARCHIVE_ROOT, 3, "a");
    // The test relies on this query and the info query both listing node "a" first.
    AcpNodeRecord a = ((ArrayList<AcpNodeRecord>)db.sendOk(new AcpNodeAllQueryReq(3)).getObject()).get(0);

    ArrayList<AcpInfoRecord> infos = (ArrayList<AcpInfoRecord>)db.sendOk(new AcpNodeInfoAllQueryReq(3)).getObject();
    assertEquals(2, infos.size());
    assertEquals("a", infos.get(0).getIdentifier());
    // the info carries the same modify time as the full record
    assertEquals(a.getModifyTime().getTimeInMillis(), infos.get(0).getModifyTime().getTimeInMillis());
   }

  @Test
  @SuppressWarnings("unchecked")
  public void listRecursiveAndRootQueries()
   {
    AcpNodeRecord folder = db.insert(ServiceTestDatabase.ARCHIVE_ROOT, 2, "F");
    AcpNodeRecord sub = db.insert(folder.getId(), 2, "S");
    AcpNodeRecord s1 = db.insert(sub.getId(), 3, "s1");
    AcpNodeRecord s2 = db.insert(folder.getId(), 3, "s2");

    // The recursive query reaches s1 through the subfolder S and s2 directly under F. Only type 3
    // nodes are returned, so S itself is left out.
    ArrayList<AcpNodeRecord> slides = (ArrayList<AcpNodeRecord>)db.sendOk(new AcpNodeRecursiveQueryReq(folder.getId(), 3)).getObject();
    assertEquals(2, slides.size());
    assertEquals(s1.getId(), slides.get(0).getId());
    assertEquals(s2.getId(), slides.get(1).getId());

    ArrayList<AcpNodeRecord> list = (ArrayList<AcpNodeRecord>)db.sendOk(new AcpNodeListQueryReq(new long[] { s2.getId(), sub.getId() })).getObject();
    assertEquals(2, list.size());
    // Given an id array, the node query returns a list. Given a single id, as at the data-exist
    // test below, it returns one record.
    list = (ArrayList<AcpNodeRecord>)db.sendOk(new AcpNodeQueryReq(new long[] { s1.getId() })).getObject();
    assertEquals("s1", list.get(0).getIdentifier());

    // The only tree root is the archive root.
    TLongHashSet roots = (TLongHashSet)db.sendOk(new AcpTreeRootQueryReq()).getObject();
    assertEquals(1, roots.size());
    assertTrue(roots.contains(ServiceTestDatabase.ARCHIVE_ROOT));
   }

  @Test
  public void dataExistQueryFindsEqualShape()
   {
    AcpNodeRecord shape = db.insert(ServiceTestDatabase.ARCHIVE_ROOT, 7, "shape");
    AcpNodeRecord rec = (AcpNodeRecord)db.sendOk(new AcpNodeQueryReq(shape.getId())).getObject();
    rec.setData("<svg/>");
    // The data is stored by updating the record read back from the server.
    db.sendOk(new AcpNodeUpdateReq(rec));
    assertEquals(shape.getId(), ((AcpNodeRecord)db.sendOk(new AcpNodeDataExistQueryReq(7, "<svg/>")).getObject()).getId());
    // "<svg />" differs from the stored "<svg/>" by only a space, and nothing is found. So data is
    // compared as text, not as equivalent XML.
    assertEquals(null, db.sendOk(new AcpNodeDataExistQueryReq(7, "<svg />")).getObject());
   }
 } // class NodeQueryJobsTest
