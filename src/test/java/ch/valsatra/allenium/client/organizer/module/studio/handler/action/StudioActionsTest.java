/*
 * Tests the studio module as a user reaches it from the archive. Each test inserts a slide node
 * under the archive root and waits for the archive tree to list it. It selects that node, presses
 * the Studio button, then drives the toolbox handlers it looks up by action key in the state
 * repository. Trees, dialogs, slide loading and saving all change asynchronously, so await polls a
 * Check on the event thread until it holds. The @Before waits for the archive folder so that the
 * tree takes in inserted nodes, and the @After saves and stops any open studio so that the rule's
 * shutdown meets no save prompt.
 */
package ch.valsatra.allenium.client.organizer.module.studio.handler.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.gui.pane.page.PagePanel;
import ch.valsatra.allenium.client.gui.toolbox.handler.PushHandlerInterface;
import ch.valsatra.allenium.client.organizer.ArchiveTestClient;
import ch.valsatra.allenium.client.organizer.manager.user.PersonalSettings;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.dialog.DialogHandlerAdapter;
import ch.valsatra.allenium.client.organizer.module.archive.ModuleArchiveController;
import ch.valsatra.allenium.client.organizer.module.archive.ModuleArchiveTree;
import ch.valsatra.allenium.client.organizer.module.studio.StudioModelController;
import ch.valsatra.allenium.client.organizer.module.studio.handler.slide.StudioSlideHandler;
import ch.valsatra.allenium.media.pslide.Slide;
import ch.valsatra.allenium.media.pslide.component.PSlideArc;
import ch.valsatra.allenium.media.pslide.component.PSlideLine;
import ch.valsatra.allenium.media.pslide.component.PSlideOval;
import ch.valsatra.allenium.media.pslide.component.PSlidePicture;
import ch.valsatra.allenium.media.pslide.component.PSlidePie;
import ch.valsatra.allenium.media.pslide.component.PSlidePolygon;
import ch.valsatra.allenium.media.pslide.component.PSlideRectangle;
import ch.valsatra.allenium.media.pslide.component.PSlideRoundRectangle;
import ch.valsatra.allenium.media.pslide.component.PSlideTable;
import ch.valsatra.allenium.media.pslide.component.PSlideText;
import ch.valsatra.allenium.media.pslide.util.SlideUtility;
import ch.valsatra.runtime.AppEnv;

import edu.umd.cs.piccolo.PCanvas;
import edu.umd.cs.piccolo.PNode;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.After;
import org.junit.Before;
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

  /**
   * A condition that await evaluates on the event thread; done may throw, and the exception goes
   * into client.edt.
   */
  private interface Check
   {
    boolean done() throws Throwable;
   }

  /** runs aCheck on the event thread every 50 ms until it is done, for at most 5 s */
  private void await(String aWhat, final Check aCheck) throws Throwable
   {
    // A one-element array, because the anonymous Job can capture only final locals but must hand
    // its result back to this thread.
    final boolean[] done = new boolean[1];
    // 100 rounds of 50 ms give the 5 s bound, and the loop ends on the first round whose check
    // returns true.
    for (int i = 0; i < 100 && !done[0]; i++)
     {
      Thread.sleep(50);
      client.edt(new ArchiveTestClient.Job() { public void run() throws Throwable { done[0] = aCheck.done(); } });
     }
    // Fails with aWhat as the message when the condition never held within the 100 rounds.
    assertTrue(aWhat, done[0]);
   }

  private static ModuleArchiveTree archiveTree()
   {
    // Looked up afresh on each call, so a check sees whichever tree is registered under
    // "ModuleTree" at that moment.
    return (ModuleArchiveTree)AppEnv.getStateRepository().get("ModuleTree");
   }

  /** waits for the archive tree to show the archive folder, so that it takes in the nodes inserted next */
  @Before
  public void awaitArchiveFolder() throws Throwable
   {
    await("archive folder", new Check()
     {
      public boolean done()
       {
        // Done once the node map holds at least one tree node for the archive root id.
        return !archiveTree().getNodeMap().getTreeNodes(ArchiveTestClient.ARCHIVE_ROOT).isEmpty();
       }
     });
   }

  private AcpNodeRecord insertNode(int aType, String aData)
   {
    // Tests pass type 3 with a slide document and type 4 with a template document; both get the
    // default paper slide attributes.
    AcpNodeRecord record = new AcpNodeRecord(aType);
    record.setIdentifier("Studio node");
    record.setAttributes(SlideUtility.createDefaultPaperSlideAttribute());
    record.setData(aData);
    // The record comes back from the insert carrying its id, which startStudio uses to find the
    // record's tree nodes.
    return client.insert(client.query(ArchiveTestClient.ARCHIVE_ROOT), record);
   }

  /** selects the tree node of aRecord as the archive tree does and presses the Studio button */
  private StudioSlideHandler startStudio(final AcpNodeRecord aRecord) throws Throwable
   {
    await("tree node", new Check()
     {
      public boolean done()
       {
        // The tree takes in the inserted node asynchronously, so an empty list means "not yet" and
        // the check is retried.
        ArrayList<DefaultMutableTreeNode> nodes = archiveTree().getNodeMap().getTreeNodes(aRecord.getId());
        if (nodes.isEmpty())
          return false;
        // Selecting and pressing happen in the same event-thread job, so the Studio button acts on
        // this node; press fails if the button is still disabled for this selection.
        archiveTree().setSelectedTreeNode(nodes.get(0));
        press("ACTION_STUDIO_START");
        return true;
       }
     });
    // The handler is read after Start has been pressed and is registered under
    // "StudioSlideHandler".
    final StudioSlideHandler studio = (StudioSlideHandler)AppEnv.getStateRepository().get("StudioSlideHandler");
    // The slide loads asynchronously, so this waits until getSlide stops returning null.
    await("slide loaded", new Check() { public boolean done() { return studio.getSlide() != null; } });
    return studio;
   }

  /** presses and releases the toolbox button of aAction, which must be enabled */
  private static void press(String aAction)
   {
    PushHandlerInterface handler = (PushHandlerInterface)AppEnv.getStateRepository().get(aAction);
    // Asserts rather than pressing a disabled button, which would otherwise leave the test waiting
    // on a change that never comes.
    assertFalse(aAction + " disabled", handler.isDisabled());
    // A pressed then released pair, the sequence a toolbox click produces.
    handler.pressed();
    handler.released();
   }

  private void pressOnEdt(final String aAction) throws Throwable
   {
    // The handlers change Swing state, so pressing runs inside a job on the event thread.
    client.edt(new ArchiveTestClient.Job() { public void run() { press(aAction); } });
   }

  /** expands the archive folder in the showing dialog's tree, as a click on its handle does */
  private void expandArchiveFolderInDialog() throws Throwable
   {
    await("archive folder in the dialog", new Check()
     {
      public boolean done()
       {
        // Only showing dialogs are searched; the Insert Object dialog opens asynchronously, so an
        // empty search makes the check retry.
        ArrayList<JTree> trees = new ArrayList<JTree>();
        for (Window w : Window.getWindows())
          if (w instanceof Dialog && w.isShowing())
            ArchiveTestClient.collect(w, JTree.class, trees);
        for (JTree tree : trees)
          for (int row = 0; row < tree.getRowCount(); row++)
           {
            // Each row holds a DefaultMutableTreeNode whose user object may be an AcpNodeRecord;
            // the archive root row is found by its id.
            Object record = ((DefaultMutableTreeNode)tree.getPathForRow(row).getLastPathComponent()).getUserObject();
            if (record instanceof AcpNodeRecord && ((AcpNodeRecord)record).getId() == ArchiveTestClient.ARCHIVE_ROOT)
             {
              // Expanding the archive folder's row lists its children, so the later
              // "select:red.png" answer has a row to act on.
              tree.expandRow(row);
              return true;
             }
           }
        return false;
       }
     });
   }

  /** leaves an open studio by its Stop button, saved so that no one asks, before the rule stops the organizer */
  @After
  public void stopStudio() throws Throwable
   {
    // Null when the test never opened the studio, in which case there is nothing to stop.
    final StudioSlideHandler studio = (StudioSlideHandler)AppEnv.getStateRepository().get("StudioSlideHandler");
    if (studio != null)
      client.edt(new ArchiveTestClient.Job()
       {
        public void run()
         {
          // Saving first leaves nothing unsaved, so Stop raises no question that no queued answer
          // would meet.
          studio.saveSlide();
          press("ACTION_STUDIO_STOP");
         }
       });
   }

  @Test
  public void studioOpensTheSelectedSlideAndStopSavesOnYes() throws Throwable
   {
    // Starts from an empty default paper slide, so after one insert the stored slide must hold
    // exactly one child.
    AcpNodeRecord record = insertNode(3, SlideUtility.createDefaultPaperSlideXmlDocument());
    StudioSlideHandler studio = startStudio(record);
    // Starting the studio replaces the archive's ModuleController with the studio's.
    assertTrue(AppEnv.getStateRepository().get("ModuleController") instanceof StudioModelController);
    assertEquals(record.getId(), studio.getRecord().getId());

    // The inserted rectangle is an unsaved change, so Stop asks about it; "Yes" is queued before
    // Stop is pressed, and awaitAnswers waits until the answer is used.
    pressOnEdt("ACTION_STUDIO_INSERT_RECTANGLE");
    client.answer("Yes");
    pressOnEdt("ACTION_STUDIO_STOP");
    client.awaitAnswers();

    // Stopping brings back the archive controller and its Start button.
    assertTrue(AppEnv.getStateRepository().get("ModuleController") instanceof ModuleArchiveController);
    assertNotNull(AppEnv.getStateRepository().get("ACTION_STUDIO_START"));
    final long id = record.getId();
    // The save reaches the node asynchronously, so the stored data is polled until it parses to a
    // slide with one child.
    await("slide saved", new Check()
     {
      public boolean done() throws Throwable
       {
        return SlideUtility.xmlToSlide(client.query(id).getData()).getChildrenCount() == 1;
       }
     });
    Slide stored = SlideUtility.xmlToSlide(client.query(id).getData());
    assertEquals(PSlideRectangle.class, stored.getChild(0).getClass());
   }

  /** on a template, which the table button needs */
  @Test
  public void eachInsertButtonAddsItsComponent() throws Throwable
   {
    // Type 4 with a template document, because the table button needs a template.
    StudioSlideHandler studio = startStudio(insertNode(4, SlideUtility.createDefaultPaperTemplateXmlDocument()));
    Slide slide = studio.getSlide();
    // Each row pairs a toolbox action key with the component class that its button must append.
    Object[][] buttons = {
      { "ACTION_STUDIO_INSERT_LINE", PSlideLine.class }, { "ACTION_STUDIO_INSERT_RECTANGLE", PSlideRectangle.class },
      { "ACTION_STUDIO_INSERT_ROUNDRECTANGLE", PSlideRoundRectangle.class }, { "ACTION_STUDIO_INSERT_CIRCLE", PSlideOval.class },
      { "ACTION_STUDIO_INSERT_ARC", PSlideArc.class }, { "ACTION_STUDIO_INSERT_PIE", PSlidePie.class },
      { "ACTION_STUDIO_INSERT_POLYGON", PSlidePolygon.class }, { "ACTION_STUDIO_INSERT_TEXT", PSlideText.class },
      { "ACTION_STUDIO_INSERT_TABLE", PSlideTable.class } };
    for (Object[] button : buttons)
     {
      // A new component goes to the end of the child list, so it is expected at index count.
      int count = slide.getChildrenCount();
      pressOnEdt((String)button[0]);
      assertEquals(button[0].toString(), count + 1, slide.getChildrenCount());
      assertEquals(button[1], slide.getChild(count).getClass());
     }
    // One undo entry per insert plus one more, so 10 entries for these nine buttons.
    assertEquals(buttons.length + 1, studio.getUndoStack().size());
   }

  @Test
  public void objectDialogInsertsAnArchiveImageAsAPicture() throws Throwable
   {
    // A 40 by 30 image named red.png is stored in the archive first; its id is what the inserted
    // picture must refer to.
    long imageId = client.insertImage("red.png", 40, 30);
    StudioSlideHandler studio = startStudio(insertNode(3, SlideUtility.createDefaultPaperSlideXmlDocument()));

    client.edt(new ArchiveTestClient.Job()
     {
      public void run()
       {
        // Insert Object is a dialog handler; latching it opens its dialog, which the following
        // steps wait for and answer.
        DialogHandlerAdapter handler = (DialogHandlerAdapter)AppEnv.getStateRepository().get("ACTION_INSERT_OBJECT");
        assertFalse(handler.isDisabled());
        handler.setLatched(true);
       }
     });
    // The dialog's tree must show the archive folder's children before the red.png row can be
    // selected.
    expandArchiveFolderInDialog();
    // Queues two answers for the dialog, "select:red.png" and then "Select".
    client.answer("select:red.png", "Select");
    client.awaitAnswers();
    assertEquals(1, studio.getSlide().getChildrenCount());
    // The picture refers to the archive image by id rather than holding its pixels.
    assertEquals(imageId, ((PSlidePicture)studio.getSlide().getChild(0)).getPictureId());
   }

  @Test
  public void editButtonsChangeTheSlide() throws Throwable
   {
    // The rectangle at (20, 20) and the oval at (200, 200), 100 by 60 each, do not overlap, so a
    // click at the rectangle's centre can hit only the rectangle.
    Slide initial = SlideUtility.xmlToSlide(SlideUtility.createDefaultPaperSlideXmlDocument());
    initial.addChild(new PSlideRectangle());
    initial.getChild(0).setBounds(20, 20, 100, 60);
    initial.addChild(new PSlideOval());
    initial.getChild(1).setBounds(200, 200, 100, 60);
    final StudioSlideHandler studio = startStudio(insertNode(3, SlideUtility.slideToXml(initial)));
    final Slide slide = studio.getSlide();
    final PNode rectangle = slide.getChild(0);

    client.edt(new ArchiveTestClient.Job()
     {
      public void run()
       {
        PCanvas canvas = ((PagePanel)AppEnv.getStateRepository().get("PagePanel")).getCanvas();
        // The centre is in global coordinates; the camera's viewToLocal turns it into canvas
        // coordinates for the mouse events.
        Point2D at = canvas.getCamera().viewToLocal(rectangle.getGlobalFullBounds().getCenter2D());
        int x = (int)at.getX();
        int y = (int)at.getY();
        // A button-1 press and release at that point, so selection goes through the canvas's own
        // event handlers.
        canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
        canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
       }
     });
    assertSame(rectangle, studio.getSelected());
    // With two children, To Front moves the rectangle from index 0 to index 1, and To Back returns
    // it to index 0.
    pressOnEdt("ACTION_STUDIO_TOFRONT");
    assertSame(rectangle, slide.getChild(1));
    pressOnEdt("ACTION_STUDIO_TOBACK");
    assertSame(rectangle, slide.getChild(0));

    // Copy then Paste appends a copy of the selected rectangle at index 2 and selects the copy.
    pressOnEdt("ACTION_COPY");
    pressOnEdt("ACTION_PASTE");
    assertEquals(3, slide.getChildrenCount());
    assertEquals(PSlideRectangle.class, slide.getChild(2).getClass());
    assertSame(slide.getChild(2), studio.getSelected());
    // Delete asks only when the personal setting calls for confirmation, so "Yes" is queued only
    // then and no unused answer is left for awaitAnswers.
    if (((PersonalSettings)AppEnv.getStateRepository().get("PersonalSettings")).isDeleteConfirm())
      client.answer("Yes");
    pressOnEdt("ACTION_DELETE");
    client.awaitAnswers();
    // The selected copy is gone, leaving the rectangle and the oval.
    assertEquals(2, slide.getChildrenCount());

    // Undo installs a new Slide object instead of editing the held one, so the test waits for
    // getSlide to differ from it; the 3 children are the state before the delete.
    pressOnEdt("ACTION_STUDIO_UNDO");
    await("slide reloaded", new Check() { public boolean done() { return studio.getSlide() != slide; } });
    assertEquals(3, studio.getSlide().getChildrenCount());
   }
 } // class StudioActionsTest
