/*
 * Opens the settings and preview dialogs by latching their handlers on the event dispatch thread,
 * then checks what each dialog stores or shows. Fonts and the paper registry are created before
 * each test. The settings test raises the thumbnail size by 7, picks low quality and clicks
 * Accept. It then checks the client settings, the server's settings node, and the width of a
 * thumbnail the server makes. The preview test announces a slide on the info bus and watches the
 * preview canvas show it, then clear it after a preview time of one second. Each test unlatches
 * its handler at the end.
 */
package ch.valsatra.allenium.client.organizer.module.adapter.handler.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import talnora.protocol.node.AcpNodeInsertReq;
import talnora.protocol.node.AcpNodeLobQueryReq;
import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.system.AcpDatabaseMaintainRecord;

import ch.valsatra.allenium.PaperRegistry;
import ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextField;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.SlideCanvas;
import ch.valsatra.allenium.client.organizer.ArchiveTestClient;
import ch.valsatra.allenium.client.organizer.manager.user.PersonalSettings;
import ch.valsatra.allenium.client.organizer.panel.tree.events.ShowPreviewEvent;
import ch.valsatra.allenium.client.runtime.FontManager;
import ch.valsatra.allenium.client.runtime.SettingsManager;
import ch.valsatra.allenium.media.pslide.util.SlideLobData;
import ch.valsatra.allenium.media.pslide.util.SlideUtility;
import ch.valsatra.runtime.AppEnv;

import java.awt.Component;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/** The preview and settings dialogs, opened as their toolbox buttons open them. */
public class DefaultDialogHandlersTest
 {
  @Rule
  public ArchiveTestClient client = new ArchiveTestClient();

  @Before
  public void registerClientState()
   {
    FontManager.createStateObject();
    PaperRegistry.createRegistry();
   }

  /** the thumbnail tab writes threshold and quality into the client settings and the server's on accept */
  @Test
  public void settingsAcceptStoresTheThumbnailSettings() throws Throwable
   {
    final SettingsManager settings = (SettingsManager)AppEnv.getStateRepository().get("SettingsManager");
    // Kept to compute the new size and to restore the settings in finally, so later tests see the
    // old thumbnail settings.
    final AcpDatabaseMaintainRecord before = settings.getDatabaseMaintainRecord();
    final DefaultDialogSettingsHandler handler = new DefaultDialogSettingsHandler();
    try
     {
      client.edt(new ArchiveTestClient.Job()
       {
        public void run()
         {
          handler.setLatched(true);
          ArrayList<BrushedMetalTextField> fields = new ArrayList<BrushedMetalTextField>();
          ArrayList<JComboBox> boxes = new ArrayList<JComboBox>();
          // On tab 1, the first text field takes the size and the second combo box the quality.
          Component tab = (Component)handler.dialog.getTab(1);
          ArchiveTestClient.collect(tab, BrushedMetalTextField.class, fields);
          ArchiveTestClient.collect(tab, JComboBox.class, boxes);
          fields.get(0).setText(Integer.toString(before.getThumbnailSize() + 7));
          // postActionEvent commits the typed text as Enter would, before Accept reads it.
          fields.get(0).postActionEvent();
          // quality: high, medium, low
          boxes.get(1).setSelectedIndex(2);
          ArrayList<AbstractButton> buttons = new ArrayList<AbstractButton>();
          ArchiveTestClient.collect(SwingUtilities.getWindowAncestor(handler.dialog), AbstractButton.class, buttons);
          // Accept is found by its localized label among all the buttons in the dialog's window.
          for (AbstractButton b : buttons)
            if (AppEnv.getLocalizedString("BUTTON_ACCEPT").equals(b.getText()))
              b.doClick();
         }
       });
      AcpDatabaseMaintainRecord after = settings.getDatabaseMaintainRecord();
      // For example, a stored size of 100 must come back as 107.
      int size = before.getThumbnailSize() + 7;
      assertEquals(size, after.getThumbnailSize());
      // Low, at index 2, must give exactly 0.25, since the delta of 0 allows no rounding.
      assertEquals(0.25f, after.getThumbnailQuality(), 0f);

      // the server's thumbnail settings node (id 2 of the shipped SQL) takes the size, and the
      // server makes its thumbnails at that size
      String tag = "<size>" + size + "</size>";
      // The server's node changes later, so this polls its data for the size tag, for example
      // <size>107</size>.
      for (int i = 0; i < 100 && !client.query(2L).getData().contains(tag); i++)
        Thread.sleep(50);
      assertTrue(client.query(2L).getData(), client.query(2L).getData().contains(tag));
      // A 400 by 200 image is inserted and its lob is queried with the flag set to true. The width
      // of the image read back must equal the new size.
      long id = client.insertImage("image.png", 400, 200);
      SlideLobData thumb = (SlideLobData)client.sendOk(new AcpNodeLobQueryReq(id, true)).getObject();
      assertEquals(size, ImageIO.read(new ByteArrayInputStream(thumb.getLobData())).getWidth());
     }
    finally
     {
      // Puts the old record back even when an assert fails, then unlatches the dialog on the event
      // dispatch thread.
      settings.updateDatabaseMaintainRecord(before);
      client.edt(new ArchiveTestClient.Job() { public void run() { handler.setLatched(false); } });
     }
   }

  @Test
  public void previewShowsTheAnnouncedSlideAndClearsItAfterThePreviewTime() throws Throwable
   {
    // The id returned by this insert is the one the preview event announces.
    AcpNodeRecord slide = new AcpNodeRecord(3);
    slide.setIdentifier("Shown");
    slide.setAttributes(SlideUtility.createPaperSlideAttribute("1", "1"));
    slide.setData(SlideUtility.createPaperSlideXmlDocument(100, 50));
    AcpNodeInsertReq insert = new AcpNodeInsertReq();
    insert.setNodeRecord(slide);
    insert.setParentRecord(client.query(ArchiveTestClient.ARCHIVE_ROOT));
    final long id = ((Long)client.sendOk(insert).getObject()).longValue();

    // preview time 1 s: the shown preview is cleared a second later
    PersonalSettings personal = new PersonalSettings();
    personal.setPreview(1);
    AppEnv.getStateRepository().set("PersonalSettings", personal, null);
    final DefaultDialogPreviewHandler handler = new DefaultDialogPreviewHandler();
    client.edt(new ArchiveTestClient.Job()
     {
      public void run()
       {
        handler.setLatched(true);
        AppEnv.infoBus.fireInfoBusEvent(new ShowPreviewEvent(id), null);
       }
     });
    // The handler must still be latched after the preview event has been handled.
    assertTrue(handler.isLatched());
    ArrayList<SlideCanvas> canvases = new ArrayList<SlideCanvas>();
    // Every showing window is searched, and the first SlideCanvas found is taken as the preview.
    for (Window w : Window.getWindows())
      if (w.isShowing())
        ArchiveTestClient.collect(w, SlideCanvas.class, canvases);
    SlideCanvas canvas = canvases.get(0);
    int shown = 0;
    // Polls for up to five seconds until the first child of the canvas layer holds one child, the
    // shown slide.
    for (int i = 0; i < 100 && shown == 0; i++)
     {
      Thread.sleep(50);
      shown = canvas.getLayer().getChild(0).getChildrenCount();
     }
    assertEquals(1, shown);
    // Then allows up to 60 times 50 ms, three seconds, for it to drop to zero, which a one second
    // preview time must reach.
    for (int i = 0; i < 60 && shown == 1; i++)
     {
      Thread.sleep(50);
      shown = canvas.getLayer().getChild(0).getChildrenCount();
     }
    assertEquals(0, shown);
    client.edt(new ArchiveTestClient.Job() { public void run() { handler.setLatched(false); } });
   }
 } // class DefaultDialogHandlersTest
