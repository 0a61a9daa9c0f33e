package ch.valsatra.allenium.client.organizer.module.studio.handler.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import talnora.protocol.node.AcpNodeInsertReq;
import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.gui.toolbox.handler.PushHandlerInterface;
import ch.valsatra.allenium.client.organizer.ArchiveTestClient;
import ch.valsatra.allenium.client.organizer.module.archive.ModuleArchiveController;
import ch.valsatra.allenium.client.organizer.module.archive.ModuleArchiveTree;
import ch.valsatra.allenium.client.organizer.module.studio.StudioModelController;
import ch.valsatra.allenium.client.organizer.module.studio.handler.slide.StudioSlideHandler;
import ch.valsatra.allenium.media.pslide.Slide;
import ch.valsatra.allenium.media.pslide.component.PSlideArc;
import ch.valsatra.allenium.media.pslide.component.PSlideLine;
import ch.valsatra.allenium.media.pslide.component.PSlideOval;
import ch.valsatra.allenium.media.pslide.component.PSlidePie;
import ch.valsatra.allenium.media.pslide.component.PSlidePolygon;
import ch.valsatra.allenium.media.pslide.component.PSlideRectangle;
import ch.valsatra.allenium.media.pslide.component.PSlideRoundRectangle;
import ch.valsatra.allenium.media.pslide.component.PSlideTable;
import ch.valsatra.allenium.media.pslide.component.PSlideText;
import ch.valsatra.allenium.media.pslide.util.SlideUtility;
import ch.valsatra.runtime.AppEnv;

import java.util.ArrayList;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;

/**
 * The studio as the archive's Studio button opens it on a slide node, and its toolbox buttons run
 * through the handlers the studio toolbox installed.
 */
public class StudioActionsTest
 {
  @Rule
  public ArchiveTestClient client = new ArchiveTestClient(true);

  private AcpNodeRecord insertNode(int aType, String aData)
   {
    AcpNodeRecord record = new AcpNodeRecord(aType);
    record.setIdentifier("Studio node");
    record.setAttributes(SlideUtility.createDefaultPaperSlideAttribute());
    record.setData(aData);
    AcpNodeInsertReq insert = new AcpNodeInsertReq();
    insert.setNodeRecord(record);
    insert.setParentRecord(client.query(ArchiveTestClient.ARCHIVE_ROOT));
    return client.query(((Long)client.sendOk(insert).getObject()).longValue());
   }

  /** selects the node of aRecord as the archive tree does and presses the Studio button */
  private StudioSlideHandler startStudio(AcpNodeRecord aRecord) throws Throwable
   {
    final ModuleArchiveTree tree = (ModuleArchiveTree)AppEnv.getStateRepository().get("ModuleTree");
    ArrayList<DefaultMutableTreeNode> nodes = tree.getNodeMap().getTreeNodes(aRecord.getId());
    for (int i = 0; i < 100 && nodes.isEmpty(); i++)
     {
      Thread.sleep(50);
      nodes = tree.getNodeMap().getTreeNodes(aRecord.getId());
     }
    assertFalse("no tree node", nodes.isEmpty());
    final DefaultMutableTreeNode node = nodes.get(0);
    client.edt(new ArchiveTestClient.Job()
     {
      public void run()
       {
        tree.setSelectedTreeNode(node);
        press("ACTION_STUDIO_START");
       }
     });
    StudioSlideHandler studio = (StudioSlideHandler)AppEnv.getStateRepository().get("StudioSlideHandler");
    for (int i = 0; i < 100 && studio.getSlide() == null; i++)
      Thread.sleep(50);
    assertNotNull(studio.getSlide());
    return studio;
   }

  /** presses and releases the toolbox button of aAction, which must be enabled */
  private static void press(String aAction)
   {
    PushHandlerInterface handler = (PushHandlerInterface)AppEnv.getStateRepository().get(aAction);
    assertFalse(aAction + " disabled", handler.isDisabled());
    handler.pressed();
    handler.released();
   }

  private void pressOnEdt(final String aAction) throws Throwable
   {
    client.edt(new ArchiveTestClient.Job() { public void run() { press(aAction); } });
   }

  /** leaves an open studio by its Stop button, not saving, before the rule stops the organizer */
  @After
  public void stopStudio() throws Throwable
   {
    StudioSlideHandler studio = (StudioSlideHandler)AppEnv.getStateRepository().get("StudioSlideHandler");
    if (studio == null)
      return;
    if (!studio.isSlideSaved())
      client.answer("No");
    pressOnEdt("ACTION_STUDIO_STOP");
    client.awaitAnswers();
   }

  @Test
  public void studioOpensTheSelectedSlideAndStopSavesOnYes() throws Throwable
   {
    AcpNodeRecord record = insertNode(3, SlideUtility.createDefaultPaperSlideXmlDocument());
    StudioSlideHandler studio = startStudio(record);
    assertTrue(AppEnv.getStateRepository().get("ModuleController") instanceof StudioModelController);
    assertEquals(record.getId(), studio.getRecord().getId());

    pressOnEdt("ACTION_STUDIO_INSERT_RECTANGLE");
    client.answer("Yes");
    pressOnEdt("ACTION_STUDIO_STOP");
    client.awaitAnswers();

    assertTrue(AppEnv.getStateRepository().get("ModuleController") instanceof ModuleArchiveController);
    assertNotNull(AppEnv.getStateRepository().get("ACTION_STUDIO_START"));
    Slide stored = SlideUtility.xmlToSlide(client.query(record.getId()).getData());
    for (int i = 0; i < 100 && stored.getChildrenCount() == 0; i++)
     {
      Thread.sleep(50);
      stored = SlideUtility.xmlToSlide(client.query(record.getId()).getData());
     }
    assertEquals(1, stored.getChildrenCount());
    assertEquals(PSlideRectangle.class, stored.getChild(0).getClass());
   }

  @Test
  public void eachInsertButtonAddsItsComponent() throws Throwable
   {
    StudioSlideHandler studio = startStudio(insertNode(4, SlideUtility.createDefaultPaperTemplateXmlDocument()));
    Slide slide = studio.getSlide();
    Object[][] buttons = {
      { "ACTION_STUDIO_INSERT_LINE", PSlideLine.class }, { "ACTION_STUDIO_INSERT_RECTANGLE", PSlideRectangle.class },
      { "ACTION_STUDIO_INSERT_ROUNDRECTANGLE", PSlideRoundRectangle.class }, { "ACTION_STUDIO_INSERT_CIRCLE", PSlideOval.class },
      { "ACTION_STUDIO_INSERT_ARC", PSlideArc.class }, { "ACTION_STUDIO_INSERT_PIE", PSlidePie.class },
      { "ACTION_STUDIO_INSERT_POLYGON", PSlidePolygon.class }, { "ACTION_STUDIO_INSERT_TEXT", PSlideText.class },
      { "ACTION_STUDIO_INSERT_TABLE", PSlideTable.class } };
    for (Object[] button : buttons)
     {
      int count = slide.getChildrenCount();
      pressOnEdt((String)button[0]);
      assertEquals(button[0].toString(), count + 1, slide.getChildrenCount());
      assertEquals(button[1], slide.getChild(count).getClass());
     }
    assertEquals(buttons.length + 1, studio.getUndoStack().size());
   }
 } // class StudioActionsTest
