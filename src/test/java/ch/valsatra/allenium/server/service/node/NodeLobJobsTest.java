/*
 * Sends lob requests through the ServiceTestDatabase rule, which gives each test a database built
 * from the shipped SQL and a connected client. insertImage stores the bytes of a blank PNG as a
 * type 6 record under the archive root, and lob reads either the stored bytes or a thumbnail. The
 * tests cover insert, query and lookup by content, and how thumbnails are made and sized. They
 * check that a copy shares data and that a delete is refused while a slide refers to the image.
 * Updates must replace data and thumbnail but keep the owner, and conversion renders an image or
 * an SVG shape at a requested size.
 */
package ch.valsatra.allenium.server.service.node;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import talnora.protocol.node.AcpNodeChildrenQueryReq;
import talnora.protocol.node.AcpNodeCopyReq;
import talnora.protocol.node.AcpNodeDataToLobConversionReq;
import talnora.protocol.node.AcpNodeDeleteReq;
import talnora.protocol.node.AcpNodeLobExistQueryReq;
import talnora.protocol.node.AcpNodeLobInsertReq;
import talnora.protocol.node.AcpNodeLobQueryReq;
import talnora.protocol.node.AcpNodeLobUpdateReq;
import talnora.protocol.node.AcpNodeQueryReq;
import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.node.AcpNodeUpdateReq;
import talnora.protocol.node.NodeUsedException;
import talnora.protocol.system.AcpImageThumbnailClearReq;
import talnora.protocol.system.AcpResponseMessage;

import ch.valsatra.allenium.media.pslide.util.SlideLobData;
import ch.valsatra.allenium.server.service.ServiceTestDatabase;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;

/** Lob jobs as the importer, the lob cache and the settings send them. */
public class NodeLobJobsTest
 {
  @Rule
  public ServiceTestDatabase db = new ServiceTestDatabase();

  /**
   * An all-black RGB image of the given size, encoded as PNG.
   */
  private static byte[] png(int aWidth, int aHeight) throws IOException
   {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(new BufferedImage(aWidth, aHeight, BufferedImage.TYPE_INT_RGB), "png", out);
    return out.toByteArray();
   }

  /** inserts an image as NodeImportUtility.importLob does */
  private AcpNodeRecord insertImage(byte[] aData, int aWidth, int aHeight)
   {
    AcpNodeRecord parent = new AcpNodeRecord();
    parent.setId(ServiceTestDatabase.ARCHIVE_ROOT);
    // Type 6 record with the extension, byte size, width and height attributes filled in before
    // sending.
    AcpNodeRecord record = new AcpNodeRecord(6);
    record.setIdentifier("image.png");
    record.getAttributes().set("extension", "png");
    record.getAttributes().set("size", aData.length);
    record.getAttributes().set("width", aWidth);
    record.getAttributes().set("height", aHeight);
    AcpNodeLobInsertReq req = new AcpNodeLobInsertReq();
    req.setNodeRecord(record);
    req.setLobData(aData);
    req.setParentRecord(parent);
    // The response object is the new node id, stored back on the record.
    record.setId(((Long)db.sendOk(req).getObject()).longValue());
    return record;
   }

  private SlideLobData lob(long aId, boolean aThumbnail)
   {
    // aThumbnail chooses between the stored bytes and a thumbnail.
    return (SlideLobData)db.sendOk(new AcpNodeLobQueryReq(aId, aThumbnail)).getObject();
   }

  @Test
  public void insertQueryAndExist() throws IOException
   {
    byte[] data = png(20, 10);
    AcpNodeRecord image = insertImage(data, 20, 10);

    SlideLobData lob = lob(image.getId(), false);
    assertArrayEquals(data, lob.getLobData());
    assertEquals("png", lob.getNodeRecord().getAttributes().getString("extension"));
    assertFalse(lob.isThumbnail());

    // The lookup is by content: the same bytes find the stored image.
    AcpNodeRecord found = (AcpNodeRecord)db.sendOk(new AcpNodeLobExistQueryReq(data)).getObject();
    assertEquals(image.getId(), found.getId());
    // Bytes of a 3 by 3 image were never stored, so the lookup returns null.
    assertNull(db.sendOk(new AcpNodeLobExistQueryReq(png(3, 3))).getObject());
    // an unknown node gives an error
    assertFalse(db.connection.send(new AcpNodeLobQueryReq(99999L, false)).isSuccess());
   }

  @Test
  public void thumbnailIsMadeStoredAndCleared() throws IOException
   {
    // the shipped settings enable thumbnails of 150 pixels
    AcpNodeRecord image = insertImage(png(400, 200), 400, 200);

    // From 400 by 200 with size 150, the longer side becomes 150, giving 150 by 75.
    SlideLobData thumb = lob(image.getId(), true);
    assertTrue(thumb.isThumbnail());
    BufferedImage small = ImageIO.read(new ByteArrayInputStream(thumb.getLobData()));
    assertEquals(150, Math.max(small.getWidth(), small.getHeight()));
    // the second query reads the stored thumbnail
    assertArrayEquals(thumb.getLobData(), lob(image.getId(), true).getLobData());

    // a new size in the settings record takes effect once the stored thumbnails are cleared
    AcpNodeRecord settings = (AcpNodeRecord)db.sendOk(new AcpNodeQueryReq(2L)).getObject();
    // Record 2 holds the thumbnail settings; the size changes from 150 to 100.
    settings.setData("<thumbnail><enable>true</enable><size>100</size></thumbnail>");
    db.sendOk(new AcpNodeUpdateReq(settings));
    // Clears stored thumbnails so the next query makes a new one at the new size.
    db.sendOk(new AcpImageThumbnailClearReq());
    small = ImageIO.read(new ByteArrayInputStream(lob(image.getId(), true).getLobData()));
    // The width is the longer side, so 400 by 200 now gives 100 by 50.
    assertEquals(100, small.getWidth());

    // 30 by 30 is below the size of 100.
    AcpNodeRecord small2 = insertImage(png(30, 30), 30, 30);
    // an image smaller than the thumbnail size is handed out as it is
    assertFalse(lob(small2.getId(), true).isThumbnail());
   }

  @Test
  public void copyTakesLobAlongAndDeleteDropsIt() throws IOException
   {
    byte[] data = png(20, 10);
    AcpNodeRecord image = insertImage(data, 20, 10);
    AcpNodeRecord folder = db.insert(ServiceTestDatabase.ARCHIVE_ROOT, 2, "Folder");
    AcpNodeCopyReq copy = new AcpNodeCopyReq();
    // A new record built from the image is sent as the copy source.
    copy.setNodeRecord(new AcpNodeRecord(image));
    copy.setParentRecord(folder);
    db.sendOk(copy);
    @SuppressWarnings("unchecked")
    long copyId = ((ArrayList<AcpNodeRecord>)db.sendOk(new AcpNodeChildrenQueryReq(folder.getId())).getObject()).get(0).getId();
    assertArrayEquals(data, lob(copyId, false).getLobData());

    // an image a slide refers to is not deleted
    AcpNodeRecord slide = db.insert(folder.getId(), 3, "Slide");
    // Re-read so the update carries the stored record's fields.
    slide = (AcpNodeRecord)db.sendOk(new AcpNodeQueryReq(slide.getId())).getObject();
    // The slide data names the image id, which makes the image used.
    slide.setData("<slide><picture imageid=\"" + image.getId() + "\"/></slide>");
    db.sendOk(new AcpNodeUpdateReq(slide));
    AcpNodeRecord root = new AcpNodeRecord();
    root.setId(ServiceTestDatabase.ARCHIVE_ROOT);
    AcpNodeDeleteReq delete = new AcpNodeDeleteReq();
    delete.setNodeRecord(image);
    delete.setParentRecord(root);
    // Sent without sendOk, because this delete is expected to fail.
    AcpResponseMessage response = db.connection.send(delete);
    assertTrue(response.getCause() instanceof NodeUsedException);
    // The cause lists the referring slide first.
    assertEquals(slide.getId(), ((NodeUsedException)response.getCause()).getObjectList().get(0).getId());

    // the copy nobody uses goes with its lob
    AcpNodeRecord copyRecord = new AcpNodeRecord(image);
    copyRecord.setId(copyId);
    delete.setNodeRecord(copyRecord);
    delete.setParentRecord(folder);
    db.sendOk(delete);
    // After the copy is deleted, a lookup by the same bytes still finds the original image.
    assertEquals(image.getId(), ((AcpNodeRecord)db.sendOk(new AcpNodeLobExistQueryReq(data)).getObject()).getId());
   }

  @Test
  public void updateReplacesDataAndThumbnail() throws IOException
   {
    AcpNodeRecord image = insertImage(png(400, 200), 400, 200);
    // Thumbnail before the update, 150 by 75.
    byte[] old = lob(image.getId(), true).getLobData();

    // as NodeImportUtility.replaceLob sends it
    AcpNodeRecord doc = new AcpNodeRecord((AcpNodeRecord)db.sendOk(new AcpNodeQueryReq(image.getId())).getObject());
    // The new data is tall, 300 by 600, so its thumbnail differs in shape.
    byte[] data = png(300, 600);
    doc.getAttributes().set("extension", "png");
    doc.getAttributes().set("width", 300);
    doc.getAttributes().set("height", 600);
    // protection level 2 gave the node to owner 1, and replacing its data keeps that owner
    doc.setOwnerId(1L);
    // The update carries owner 1, which the re-read must show.
    db.sendOk(new AcpNodeLobUpdateReq(doc, data));
    assertEquals(1L, ((AcpNodeRecord)db.sendOk(new AcpNodeQueryReq(image.getId())).getObject()).getOwnerId());

    assertArrayEquals(data, lob(image.getId(), false).getLobData());
    byte[] thumb = lob(image.getId(), true).getLobData();
    // The thumbnail was remade from the new data.
    assertFalse(java.util.Arrays.equals(old, thumb));
    // With the longer side at 150, 300 by 600 gives 75 by 150, and 150 times 2 is 300.
    assertEquals(300, ImageIO.read(new ByteArrayInputStream(thumb)).getHeight() * 2);
   }

  @Test
  public void dataToLobConversionRendersImage() throws IOException
   {
    AcpNodeRecord image = insertImage(png(40, 20), 40, 20);
    // Asks for 80 by 60 with adjust 2.
    AcpNodeDataToLobConversionReq req = new AcpNodeDataToLobConversionReq();
    req.setNodeId(image.getId());
    req.setWidth(80);
    req.setHeight(60);
    req.setAdjust(2);
    SlideLobData lob = (SlideLobData)db.sendOk(req).getObject();
    BufferedImage result = ImageIO.read(new ByteArrayInputStream(lob.getLobData()));
    // Although the source is 40 by 20, the output is exactly the requested 80 by 60.
    assertEquals(80, result.getWidth());
    assertEquals(60, result.getHeight());

    // a shape is drawn from its SVG data
    AcpNodeRecord shape = db.insert(ServiceTestDatabase.ARCHIVE_ROOT, 7, "shape");
    // Re-read so the update carries the stored record's fields.
    shape = (AcpNodeRecord)db.sendOk(new AcpNodeQueryReq(shape.getId())).getObject();
    // A 10 by 10 SVG filled entirely red.
    shape.setData("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"10\" height=\"10\"><rect width=\"10\" height=\"10\" fill=\"red\"/></svg>");
    db.sendOk(new AcpNodeUpdateReq(shape));
    // The same request is reused; only the node id changes, so size and adjust stay as before.
    req.setNodeId(shape.getId());
    lob = (SlideLobData)db.sendOk(req).getObject();
    result = ImageIO.read(new ByteArrayInputStream(lob.getLobData()));
    assertEquals(80, result.getWidth());
    // The centre pixel at 40, 30 reads opaque red as ARGB 0xffff0000, so the shape covers the
    // middle of the output.
    assertEquals(0xffff0000, result.getRGB(40, 30));
   }
 } // class NodeLobJobsTest
