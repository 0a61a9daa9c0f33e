/*
 * Builds a slide that refers to a stored image, exports it to a zip and imports the zip back under
 * the archive root. The image is stored as a large-object node, and the slide's XML names it by
 * imageid. Export writes slide.xml, which refers to the image as file image0.png, along with the
 * image bytes. Import is driven through queued dialog answers. The result is checked through the
 * root's children, the new slide's imageid and the new image's stored bytes.
 */
package ch.valsatra.allenium.client.organizer.module.archive.inout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import talnora.protocol.node.AcpNodeInsertReq;
import talnora.protocol.node.AcpNodeLobInsertReq;
import talnora.protocol.node.AcpNodeLobQueryReq;
import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.organizer.ArchiveTestClient;
import ch.valsatra.allenium.media.pslide.util.SlideLobData;
import ch.valsatra.allenium.media.pslide.util.SlideUtility;
import ch.valsatra.util.file.ZipArchive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Rule;
import org.junit.Test;

/**
 * A slide with an image exported by NodeExportUtility and imported again by NodeImportUtility:
 * the zip holds slide.xml and the image named in it, and the import stores a new image and a new
 * slide that points at it.
 */
public class NodeExportImportTest
 {
  @Rule
  public ArchiveTestClient client = new ArchiveTestClient();

  @Test
  public void slideWithImageSurvivesExportAndImport() throws Throwable
   {
    AcpNodeRecord root = client.query(ArchiveTestClient.ARCHIVE_ROOT);
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    // A 40x30 PNG encoded in memory; its bytes are stored here and later compared with what the
    // zip and the import hold.
    ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
    byte[] imageData = png.toByteArray();

    // The type 6 image node carries its extension, size and dimensions as attributes, while its
    // bytes go into the lob insert request; sendOk returns the new id.
    AcpNodeRecord image = new AcpNodeRecord(6);
    image.setIdentifier("red.png");
    image.getAttributes().set("extension", "png");
    image.getAttributes().set("size", imageData.length);
    image.getAttributes().set("width", 40);
    image.getAttributes().set("height", 30);
    AcpNodeLobInsertReq lobInsert = new AcpNodeLobInsertReq();
    lobInsert.setNodeRecord(image);
    lobInsert.setLobData(imageData);
    lobInsert.setParentRecord(root);
    long imageId = ((Long)client.sendOk(lobInsert).getObject()).longValue();

    AcpNodeRecord slide = new AcpNodeRecord(3);
    slide.setIdentifier("Exported slide");
    slide.setAttributes(SlideUtility.createPaperSlideAttribute("1", "1"));
    // The slide's only component refers to the image through imageid.
    slide.setData("<?xml version=\"1.0\" ?><COMP_SLIDE width=\"400\" height=\"300\" opaque=\"true\">"
        + "<COMP_IMAGE x=\"10\" y=\"10\" width=\"40\" height=\"30\" imageid=\"" + imageId + "\"/></COMP_SLIDE>");
    AcpNodeInsertReq insert = new AcpNodeInsertReq();
    insert.setNodeRecord(slide);
    insert.setParentRecord(root);
    long slideId = ((Long)client.sendOk(insert).getObject()).longValue();

    final File zip = new File(client.folder.getRoot(), "slide.zip");
    NodeExportUtility.exportSlide(zip, client.query(slideId));
    ZipArchive archive = new ZipArchive();
    archive.open(zip.getPath());
    String xml = new String(archive.getResource("slide.xml"), "UTF-8");
    // The exported XML refers to the image by its file name in the zip, and the bytes under
    // image0.png must equal the original PNG.
    assertTrue(xml, xml.contains("file=\"image0.png\""));
    assertArrayEquals(imageData, archive.getResource("image0.png"));

    // The image is already stored: import it anyway, into the archive root, then confirm.
    client.answer("Yes", "select:Archive", "Import", "Continue");
    // A fresh tree node around the root record serves as the import parent.
    final DefaultMutableTreeNode parent = new DefaultMutableTreeNode(root);
    client.edt(new ArchiveTestClient.Job() { public void run() throws Throwable { NodeImportUtility.importSlide(parent, zip.getPath()); } });
    client.awaitAnswers();

    // There are four children: the original image and slide plus the new ones. The loop skips the
    // originals by id and tells the new slide, type 3, apart from the new image.
    ArrayList<AcpNodeRecord> children = client.awaitChildren(ArchiveTestClient.ARCHIVE_ROOT, 4);
    assertEquals(4, children.size());
    AcpNodeRecord newSlide = null;
    AcpNodeRecord newImage = null;
    for (AcpNodeRecord r : children)
     {
      if (r.getId() == slideId || r.getId() == imageId)
        continue;
      if (r.getType() == 3)
        newSlide = client.query(r.getId());
      else
        newImage = r;
     }
    assertEquals("Exported slide", newSlide.getIdentifier());
    // The imported slide has target 1 and an imageid that matches the new image, not the old one.
    assertEquals(1, newSlide.getAttributes().getInt("target"));
    Matcher m = Pattern.compile("imageid=\"(\\d+)\"").matcher(newSlide.getData());
    assertTrue(newSlide.getData(), m.find());
    assertEquals(newImage.getId(), Long.parseLong(m.group(1)));
    assertNotEquals(imageId, newImage.getId());
    // The new image's large object, queried with false, must hold the original PNG bytes.
    SlideLobData lob = (SlideLobData)client.sendOk(new AcpNodeLobQueryReq(newImage.getId(), false)).getObject();
    assertArrayEquals(imageData, lob.getLobData());
   }
 } // class NodeExportImportTest
