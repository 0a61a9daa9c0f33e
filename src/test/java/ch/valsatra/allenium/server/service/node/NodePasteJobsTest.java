/*
 * Tests the node move, copy, link, sort and delete requests against the per-test database held by
 * the rule. Each test builds nodes with db.insert and sends requests through the rule's
 * connection. It then reads the resulting order back with the children or root query and compares
 * whole id arrays, so both membership and order are checked. The assertions expect a later insert
 * to land in front of earlier ones: inserting C, B, A yields A, B, C.
 */
package ch.valsatra.allenium.server.service.node;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import talnora.protocol.node.AcpNodeChildrenQueryReq;
import talnora.protocol.node.AcpNodeCopyReq;
import talnora.protocol.node.AcpNodeDeleteReq;
import talnora.protocol.node.AcpNodeLinkReq;
import talnora.protocol.node.AcpNodeMoveReq;
import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.node.AcpNodeSortReq;
import talnora.protocol.node.AcpRootNodeQueryReq;
import talnora.protocol.system.AcpResponseMessage;

import ch.valsatra.allenium.server.service.ServiceTestDatabase;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;

/** Cut/paste (move), copy/paste, link and sort as the paste and sort handlers send them. */
public class NodePasteJobsTest
 {
  /**
   * JUnit 4 creates a new test-class instance for each test method, so each test gets its own rule
   * object.
   */
  @Rule
  public ServiceTestDatabase db = new ServiceTestDatabase();

  /**
   * Returns the ids in the order the children query lists them. Callers compare with
   * assertArrayEquals, so that order is part of what is tested.
   */
  private long[] childIds(long aParentId)
   {
    @SuppressWarnings("unchecked")
    ArrayList<AcpNodeRecord> list = (ArrayList<AcpNodeRecord>)db.sendOk(new AcpNodeChildrenQueryReq(aParentId)).getObject();
    long[] ids = new long[list.size()];
    for (int i = 0; i < ids.length; i++)
      ids[i] = list.get(i).getId();
    return ids;
   }

  /**
   * The position counts the new parent's list as it stands before the node is taken out. For
   * example, with [a, c], moving a to position 2 gives [c, a].
   */
  private AcpNodeMoveReq move(AcpNodeRecord aNode, AcpNodeRecord aOldParent, AcpNodeRecord aNewParent, int aPosition)
   {
    AcpNodeMoveReq req = new AcpNodeMoveReq();
    req.setNodeRecord(aNode);
    req.setOldParentRecord(aOldParent);
    req.setNewParentRecord(aNewParent);
    req.setPosition(aPosition);
    return req;
   }

  @Test
  public void cutAndPasteMovesNode()
   {
    AcpNodeRecord from = db.insert(ServiceTestDatabase.ARCHIVE_ROOT, 2, "From");
    AcpNodeRecord to = db.insert(ServiceTestDatabase.ARCHIVE_ROOT, 2, "To");
    // Inserted as C, B, A so that the folder lists them as A, B, C.
    AcpNodeRecord c = db.insert(from.getId(), 3, "C");
    AcpNodeRecord b = db.insert(from.getId(), 3, "B");
    AcpNodeRecord a = db.insert(from.getId(), 3, "A");

    // paste into another folder
    db.sendOk(move(b, from, to, 0));
    // Only b leaves; the remaining two keep their relative order.
    assertArrayEquals(new long[] { a.getId(), c.getId() }, childIds(from.getId()));
    assertArrayEquals(new long[] { b.getId() }, childIds(to.getId()));

    // drag within the folder: down behind the last, then up to the front
    db.sendOk(move(a, from, from, 2));
    // Position 2 is behind c in [a, c], the list that still includes a.
    assertArrayEquals(new long[] { c.getId(), a.getId() }, childIds(from.getId()));
    db.sendOk(move(a, from, from, 0));
    assertArrayEquals(new long[] { a.getId(), c.getId() }, childIds(from.getId()));

    // a folder cannot go into itself or below itself
    assertFalse(db.connection.send(move(from, new AcpNodeRecord(), from, 0)).isSuccess());
    // A record carrying only the archive root id serves as the old parent.
    AcpNodeRecord root = new AcpNodeRecord();
    root.setId(ServiceTestDatabase.ARCHIVE_ROOT);
    // "to" now holds b and Sub. Sub is the newer insert, so it is listed first.
    db.insert(to.getId(), 2, "Sub");
    AcpNodeRecord sub = new AcpNodeRecord();
    sub.setId(childIds(to.getId())[0]);
    // Moving "to" under its own child. It goes through connection.send so the test can inspect the
    // failed response.
    AcpResponseMessage response = db.connection.send(move(to, root, sub, 0));
    assertFalse(response.isSuccess());
    // The test expects code 1012 for a move below the node itself.
    assertEquals(1012, response.getCause().getErrorCode());
   }

  @Test
  public void copyAndPasteInsertsNewNode()
   {
    AcpNodeRecord folder = db.insert(ServiceTestDatabase.ARCHIVE_ROOT, 2, "Folder");
    AcpNodeRecord slide = db.insert(ServiceTestDatabase.ARCHIVE_ROOT, 3, "Slide");
    // A record built from the slide with a new identifier is sent as the node to copy into the
    // folder.
    AcpNodeRecord copy = new AcpNodeRecord(slide);
    copy.setIdentifier("Slide copy");
    AcpNodeCopyReq req = new AcpNodeCopyReq();
    req.setNodeRecord(copy);
    req.setParentRecord(folder);
    req.setPosition(0);
    db.sendOk(req);

    long[] ids = childIds(folder.getId());
    assertEquals(1, ids.length);
    // The folder's single child has its own id, so the copy is a new node and not the slide moved.
    assertNotEquals(slide.getId(), ids[0]);
    // the source stays where it was
    assertEquals(2, childIds(ServiceTestDatabase.ARCHIVE_ROOT).length);
   }

  @Test
  public void linkKeepsNodeUntilLastReferenceIsDeleted()
   {
    // The root then holds Folder and Slide.
    AcpNodeRecord folder = db.insert(ServiceTestDatabase.ARCHIVE_ROOT, 2, "Folder");
    AcpNodeRecord slide = db.insert(ServiceTestDatabase.ARCHIVE_ROOT, 3, "Slide");
    AcpNodeLinkReq req = new AcpNodeLinkReq();
    req.setNodeRecord(slide);
    req.setParentRecord(folder);
    req.setPosition(0);
    // After the link the slide is a child of both the archive root and the folder.
    db.sendOk(req);
    assertArrayEquals(new long[] { slide.getId() }, childIds(folder.getId()));

    // a folder holds a node once: neither a second link nor a move of the linked node from its other folder
    AcpResponseMessage response = db.connection.send(req);
    // Sending the same link a second time is refused with code 1006.
    assertEquals(1006, response.getCause().getErrorCode());
    AcpNodeRecord root = new AcpNodeRecord();
    root.setId(ServiceTestDatabase.ARCHIVE_ROOT);
    // The move is refused with the same code 1006, because the folder already holds the slide
    // through the link.
    response = db.connection.send(move(slide, root, folder, 0));
    assertEquals(1006, response.getCause().getErrorCode());
    assertArrayEquals(new long[] { slide.getId() }, childIds(folder.getId()));
    // The failed move leaves the root with both of its children.
    assertEquals(2, childIds(ServiceTestDatabase.ARCHIVE_ROOT).length);

    AcpNodeDeleteReq del = new AcpNodeDeleteReq();
    del.setNodeRecord(slide);
    del.setParentRecord(root);
    // This removes only the root's reference. The folder's link still holds the slide, so the node
    // stays.
    db.sendOk(del);
    assertArrayEquals(new long[] { slide.getId() }, childIds(folder.getId()));

    // a folder cannot be linked below itself
    req = new AcpNodeLinkReq();
    // The archive root is linked into the folder, which lies below it. No position is set for this
    // request.
    req.setNodeRecord(root);
    req.setParentRecord(folder);
    assertFalse(db.connection.send(req).isSuccess());
   }

  /**
   * Same as childIds, but for the nodes of the root level.
   */
  private long[] rootIds()
   {
    @SuppressWarnings("unchecked")
    ArrayList<AcpNodeRecord> list = (ArrayList<AcpNodeRecord>)db.sendOk(new AcpRootNodeQueryReq()).getObject();
    long[] ids = new long[list.size()];
    for (int i = 0; i < ids.length; i++)
      ids[i] = list.get(i).getId();
    return ids;
   }

  @Test
  public void rootLevelMoveSortAndDelete()
   {
    long archive = ServiceTestDatabase.ARCHIVE_ROOT;
    // An empty record passed as both old and new parent stands for the root level.
    AcpNodeRecord top = new AcpNodeRecord();
    AcpNodeRecord b = db.insert(0L, 2, "B");
    AcpNodeRecord a = db.insert(0L, 2, "A");
    // Both inserts with parent 0 land in front of the archive root, the newer one first.
    assertArrayEquals(new long[] { a.getId(), b.getId(), archive }, rootIds());

    // Position 3 is behind the archive in [a, b, archive], which gives [b, archive, a].
    db.sendOk(move(a, top, top, 3));
    assertArrayEquals(new long[] { b.getId(), archive, a.getId() }, rootIds());
    db.sendOk(move(a, top, top, 0));
    assertArrayEquals(new long[] { a.getId(), b.getId(), archive }, rootIds());

    // The test expects sorting the root level to turn [a, b, archive] into [b, archive, a].
    db.sendOk(new AcpNodeSortReq(0L, false));
    assertArrayEquals(new long[] { b.getId(), archive, a.getId() }, rootIds());

    // out of the root level into a folder and back
    AcpNodeRecord folder = new AcpNodeRecord();
    folder.setId(archive);
    // b goes from the root level to the front of the archive folder.
    db.sendOk(move(b, top, folder, 0));
    assertArrayEquals(new long[] { archive, a.getId() }, rootIds());
    assertArrayEquals(new long[] { b.getId() }, childIds(archive));
    // Position 1 in [archive, a] puts b between them.
    db.sendOk(move(b, folder, top, 1));
    assertArrayEquals(new long[] { archive, b.getId(), a.getId() }, rootIds());

    AcpNodeDeleteReq del = new AcpNodeDeleteReq();
    del.setNodeRecord(b);
    del.setParentRecord(top);
    // The empty record as parent deletes the node from the root level.
    db.sendOk(del);
    assertArrayEquals(new long[] { archive, a.getId() }, rootIds());
   }
 } // class NodePasteJobsTest
