/*
 * Tests the studio's save path without the studio window. A slide node is inserted through a raw
 * AcpNodeInsertReq on the client's connection and loaded into a fresh StudioSlideHandler. A
 * rectangle is then added on the event thread, the handler is told the slide changed, and it is
 * saved. The test waits for the state repository to report a change under "StudioSlideHandler",
 * then reads the node back and compares its data with the slide serialized again.
 */
package ch.valsatra.allenium.client.organizer.module.studio.handler.slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import talnora.protocol.node.AcpNodeInsertReq;
import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.system.AcpResponseMessage;

import ch.valsatra.allenium.client.organizer.ArchiveTestClient;
import ch.valsatra.allenium.client.runtime.FontManager;
import ch.valsatra.allenium.media.pslide.Slide;
import ch.valsatra.allenium.media.pslide.component.PSlideRectangle;
import ch.valsatra.allenium.media.pslide.util.SlideUtility;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.StateRepositoryListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * The studio's save job: a slide loaded into the studio, changed and saved, is stored through
 * AcpClientConnection so that the node read back holds the same slide.
 */
public class StudioSlideHandlerSaveTest
 {
  @Rule
  public ArchiveTestClient client = new ArchiveTestClient();

  @Before
  public void registerFonts()
   {
    // Runs before each test so that the FontManager state object exists before the handler loads
    // any slide.
    FontManager.createStateObject();
   }

  @Test
  public void savedSlideIsReadBackFromTheNode() throws Throwable
   {
    AcpNodeRecord slideRecord = new AcpNodeRecord(3);
    slideRecord.setIdentifier("Studio slide");
    slideRecord.setAttributes(SlideUtility.createDefaultPaperSlideAttribute());
    slideRecord.setData(SlideUtility.createDefaultPaperSlideXmlDocument());
    AcpNodeInsertReq insert = new AcpNodeInsertReq();
    insert.setNodeRecord(slideRecord);
    insert.setParentRecord(client.query(ArchiveTestClient.ARCHIVE_ROOT));
    // The response carries the new node's id as a Long; on failure, its cause becomes the
    // assertion message.
    AcpResponseMessage inserted = client.connection.send(insert);
    assertTrue(String.valueOf(inserted.getCause()), inserted.isSuccess());
    AcpNodeRecord stored = client.query(((Long)inserted.getObject()).longValue());

    final StudioSlideHandler handler = new StudioSlideHandler();
    handler.loadSlide(stored);
    // loadSlide finishes asynchronously; polls up to 5 s until the slide is set.
    for (int i = 0; i < 100 && handler.getSlide() == null; i++)
      Thread.sleep(50);
    final Slide slide = handler.getSlide();
    assertNotNull(slide);

    final CountDownLatch saved = new CountDownLatch(1);
    SwingUtilities.invokeAndWait(new Runnable()
     {
      public void run()
       {
        PSlideRectangle rectangle = new PSlideRectangle();
        rectangle.setBounds(20, 30, 100, 50);
        slide.addChild(rectangle);
        // Marks the slide as changed, which is what makes isSlideSaved false before the save.
        handler.handleSlideDataChanged();
        assertFalse(handler.isSlideSaved());
        // Registered in the same event-thread job before saveSlide, so a notification sent by the
        // save cannot come before the listener exists; any change under the key counts.
        AppEnv.getStateRepository().addRepositoryListener("StudioSlideHandler", new StateRepositoryListener()
         {
          public void repositoryChanged(String aKey)
           {
            saved.countDown();
           }
         });
        handler.saveSlide();
       }
     });
    assertTrue(saved.await(10, TimeUnit.SECONDS));
    assertTrue(handler.isSlideSaved());

    AcpNodeRecord readBack = client.query(stored.getId());
    // The stored data must equal the slide serialized again, character for character.
    assertEquals(SlideUtility.slideToXml(slide), readBack.getData());
    Slide reread = SlideUtility.xmlToSlide(readBack.getData());
    assertEquals(1, reread.getChildrenCount());
    assertEquals(PSlideRectangle.class, reread.getChild(0).getClass());
    assertEquals(20, reread.getChild(0).getX(), 0);
    // Releases the handler, which was created here and not by the studio.
    handler._deallocate();
   }
 } // class StudioSlideHandlerSaveTest
