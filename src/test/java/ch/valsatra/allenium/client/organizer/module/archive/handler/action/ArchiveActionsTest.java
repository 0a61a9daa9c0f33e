/*
 * Runs the archive toolbox's New, Import, Paste, Link and Delete handlers the way a click or menu
 * choice runs them, each through client.edt, with the archive root selected before each test.
 * Results are read back from the stored archive by polling the children of the root or of a
 * folder. Each test therefore asserts on record types, identifiers, attributes and data rather
 * than on the tree alone. In these tests, folders are type 2, slides 3, templates 4 and images 6.
 */
package ch.valsatra.allenium.client.organizer.module.archive.handler.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.organizer.ArchiveTestClient;
import ch.valsatra.allenium.client.organizer.module.adapter.ModuleRightsAdapter;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.action.DefaultActionCopyHandler;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.action.DefaultActionLinkHandler;
import ch.valsatra.allenium.media.pslide.util.SlideUtility;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.SystemUtility;

import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/** The archive toolbox actions, run as a click runs them, against a database from the shipped SQL. */
public class ArchiveActionsTest
 {
  @Rule
  public ArchiveTestClient client = new ArchiveTestClient();

  /**
   * The archive root record and the tree node that client.select returned for it; later selections
   * use rootNode as their parent.
   */
  private AcpNodeRecord root;
  private DefaultMutableTreeNode rootNode;

  @Before
  public void selectRoot()
   {
    AppEnv.getStateRepository().set("ModuleRights", new ModuleRightsAdapter(), null);
    root = client.query(ArchiveTestClient.ARCHIVE_ROOT);
    rootNode = client.select(root, null);
   }

  private AcpNodeRecord insertSlide(String aIdentifier)
   {
    // Inserts a type 3 slide with product 1 and format 1 attributes and a 210x297 paper document
    // directly under the root.
    AcpNodeRecord slide = new AcpNodeRecord(3);
    slide.setIdentifier(aIdentifier);
    slide.setAttributes(SlideUtility.createPaperSlideAttribute("1", "1"));
    slide.setData(SlideUtility.createPaperSlideXmlDocument(210, 297));
    return client.insert(root, slide);
   }

  @Test
  public void newCreatesAFolderAndASlideOfTheChosenFormat() throws Throwable
   {
    final ArchiveActionNewHandler handler = new ArchiveActionNewHandler();
    // Menu action 2 on the New handler; after it and the format choice below, the root is expected
    // to hold two children, a folder and a slide.
    client.edt(new ArchiveTestClient.Job() { public void run() { handler.processMenuAction(2); } });
    // Slide > "Slide basic" > "A4 landscape" (product 1, format 2 of the shipped papersign setting)
    client.edt(new ArchiveTestClient.Job()
     {
      public void run()
       {
        JPopupMenu menu = handler.getToolboxMenu();
        // The indexes follow the menu's layout: popup component 2, its submenu 0, and that
        // submenu's item 1.
        JMenu product = (JMenu)((JMenu)menu.getComponent(2)).getMenuComponent(0);
        ((JMenuItem)product.getMenuComponent(1)).doClick();
       }
     });

    ArrayList<AcpNodeRecord> children = client.awaitChildren(ArchiveTestClient.ARCHIVE_ROOT, 2);
    assertEquals(2, children.size());
    // Children come back in no assumed order, so the type 2 child is taken as the folder. The
    // other is the slide, which is queried again by id to read its stored attributes and data.
    AcpNodeRecord folder = children.get(0).getType() == 2 ? children.get(0) : children.get(1);
    AcpNodeRecord slide = client.query((children.get(0) == folder ? children.get(1) : children.get(0)).getId());
    assertTrue(folder.getIdentifier(), folder.getIdentifier().startsWith(AppEnv.getLocalizedString("DEFAULT_FOLDER_NAME")));
    assertEquals(3, slide.getType());
    assertTrue(slide.getIdentifier(), slide.getIdentifier().startsWith("A4 landscape"));
    assertEquals("1", slide.getAttributes().getString("product"));
    assertEquals("2", slide.getAttributes().getString("format"));
    // Landscape puts the long A4 side in the width, so mmToPixel(297), cast to int, must appear as
    // the width attribute.
    assertTrue(slide.getData(), slide.getData().contains("width=\"" + (int)SystemUtility.mmToPixel(297) + "\""));
   }

  @Test
  public void importStoresAnImageUnderTheSelectedFolder() throws Throwable
   {
    File png = new File(client.folder.getRoot(), "red.png");
    ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
    final ArchiveActionImportHandler handler = new ArchiveActionImportHandler();
    // Answers are queued for the file dialog and a Continue confirmation; awaitAnswers below waits
    // for them before the archive is read.
    client.answer("file:" + png.getPath(), "Continue");
    // Slide, Image, Shape
    client.edt(new ArchiveTestClient.Job() { public void run() { ((JMenuItem)handler.getToolboxMenu().getComponent(1)).doClick(); } });
    client.awaitAnswers();

    // The 40x30 PNG must become one type 6 node named after the file, with width 40 and extension
    // png.
    ArrayList<AcpNodeRecord> children = client.awaitChildren(ArchiveTestClient.ARCHIVE_ROOT, 1);
    assertEquals(1, children.size());
    AcpNodeRecord image = children.get(0);
    assertEquals(6, image.getType());
    assertEquals("red.png", image.getIdentifier());
    assertEquals(40, image.getAttributes().getInt("width"));
    assertEquals("png", image.getAttributes().getString("extension"));
   }

  @Test
  public void pasteCopiesTheClipboardSlideAndPasteAsTemplateConvertsIt() throws Throwable
   {
    AcpNodeRecord slide = insertSlide("Original");
    final ArchiveActionPasteHandler paste = new ArchiveActionPasteHandler();
    final DefaultActionCopyHandler copy = new DefaultActionCopyHandler();
    // Action 12 pastes and action 22 pastes as a template. Each round copies the slide anew from
    // its own selection, then pastes with the root selected.
    for (final int action : new int[] { 12, 22 })
     {
      client.select(slide, rootNode);
      client.edt(new ArchiveTestClient.Job() { public void run() { copy.released(); } });
      client.select(root, null);
      client.edt(new ArchiveTestClient.Job() { public void run() { paste.processMenuAction(action); } });
     }

    // The root then holds the original, one plain copy and one template: two type 3 slides, and
    // one type 4 node whose data SlideUtility accepts as a template.
    ArrayList<AcpNodeRecord> children = client.awaitChildren(ArchiveTestClient.ARCHIVE_ROOT, 3);
    assertEquals(3, children.size());
    int slides = 0;
    AcpNodeRecord template = null;
    for (AcpNodeRecord r : children)
     {
      assertTrue(r.getIdentifier(), r.getIdentifier().startsWith("Original"));
      if (r.getType() == 3)
        slides++;
      else
        template = client.query(r.getId());
     }
    assertEquals(2, slides);
    assertEquals(4, template.getType());
    assertTrue(template.getData(), SlideUtility.isTemplateSlide(template.getData()));
   }

  @Test
  public void linkPutsTheSlideIntoASecondFolderUntilItsLastReferenceIsDeleted() throws Throwable
   {
    AcpNodeRecord slide = insertSlide("Linked");
    AcpNodeRecord folder = client.insert(root, 2, "Second");
    client.select(slide, rootNode);
    final DefaultActionLinkHandler link = new DefaultActionLinkHandler();
    client.edt(new ArchiveTestClient.Job() { public void run() { link.released(); } });
    client.select(folder, rootNode);
    final ArchiveActionPasteHandler paste = new ArchiveActionPasteHandler();
    // Action 12 pastes the linked slide into the selected folder named Second.
    client.edt(new ArchiveTestClient.Job() { public void run() { paste.processMenuAction(12); } });

    ArrayList<AcpNodeRecord> linked = client.awaitChildren(folder.getId(), 1);
    assertEquals(1, linked.size());
    assertEquals(slide.getId(), linked.get(0).getId());
    // The folder's child has the slide's own id, and the root still holds only the slide and the
    // folder, so linking made no new node.
    assertEquals(2, client.children(ArchiveTestClient.ARCHIVE_ROOT).size());

    client.select(slide, rootNode);
    final ArchiveActionDeleteHandler delete = new ArchiveActionDeleteHandler();
    // Deleting the slide from the root leaves the root with one child, the folder; the record
    // keeps its identifier and stays the folder's child.
    client.edt(new ArchiveTestClient.Job() { public void run() { delete.released(); } });
    assertEquals(1, client.awaitChildren(ArchiveTestClient.ARCHIVE_ROOT, 1).size());
    assertEquals("Linked", client.query(slide.getId()).getIdentifier());
    assertEquals(slide.getId(), client.children(folder.getId()).get(0).getId());
   }

  @Test
  public void deleteRemovesTheSelectedNode() throws Throwable
   {
    AcpNodeRecord keep = insertSlide("Keep");
    AcpNodeRecord slide = insertSlide("Delete me");
    client.select(slide, rootNode);
    final ArchiveActionDeleteHandler handler = new ArchiveActionDeleteHandler();
    client.edt(new ArchiveTestClient.Job() { public void run() { handler.released(); } });

    ArrayList<AcpNodeRecord> children = client.awaitChildren(ArchiveTestClient.ARCHIVE_ROOT, 1);
    assertEquals(1, children.size());
    // Only the unselected Keep slide remains.
    assertEquals(keep.getId(), children.get(0).getId());
   }
 } // class ArchiveActionsTest
