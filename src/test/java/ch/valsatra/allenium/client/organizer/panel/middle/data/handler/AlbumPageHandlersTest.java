/*
 * Checks the album page's handlers: a left click on a slide cell selects that slide in the tree,
 * and the Edit item of a cell's right-click menu renames the slide on the server. Before each
 * test, the setup inserts a folder holding two slides. It waits until the tree model holds them,
 * then on the event thread selects the folder and sets entry 0 of the layout combobox, so the page
 * container shows an AlbumPage. Each test finds a cell by scanning the page's children and sends
 * mouse events to the canvas at the cell's centre. It then polls, because the client updates the
 * tree and archive asynchronously.
 */
package ch.valsatra.allenium.client.organizer.panel.middle.data.handler;

import static org.junit.Assert.assertEquals;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.gui.pane.page.PagePanel;
import ch.valsatra.allenium.client.gui.toolbox.handler.ComboboxHandlerInterface;
import ch.valsatra.allenium.client.organizer.ArchiveTestClient;
import ch.valsatra.allenium.client.organizer.panel.middle.data.album.AlbumPage;
import ch.valsatra.allenium.client.organizer.panel.tree.NodeRecordTreePanel;
import ch.valsatra.allenium.client.organizer.panel.tree.model.ModelTreeNodeMap;
import ch.valsatra.allenium.media.pslide.util.SlideUtility;
import ch.valsatra.piccolo.PTextEx;
import ch.valsatra.runtime.AppEnv;

import edu.umd.cs.piccolo.PNode;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.swing.JMenuItem;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/** The album page of a folder in the started organizer: its click and title edit handlers. */
public class AlbumPageHandlersTest
 {
  /**
   * Gives each test a started client whose methods insert and query records, wait for dialog
   * answers and run jobs on the event thread.
   */
  @Rule
  public ArchiveTestClient client = new ArchiveTestClient(true);

  /**
   * The slide records made by the setup, kept so the tests can compare ids after a handler acts.
   */
  private AcpNodeRecord first;
  private AcpNodeRecord second;

  /** a new folder with two slides, selected in the tree and shown as album */
  @Before
  public void showAlbum() throws Throwable
   {
    // A type 2 record named Album under the archive root, which both slides are inserted into.
    AcpNodeRecord folder = client.insert(client.query(ArchiveTestClient.ARCHIVE_ROOT), 2, "Album");
    first = client.insert(folder, slide("First"));
    second = client.insert(folder, slide("Second"));
    ModelTreeNodeMap model = (ModelTreeNodeMap)AppEnv.getStateRepository().get("ModuleTree");
    // Polls up to 100 times at 50 ms, about five seconds, for the second slide to reach the tree;
    // if it never does, the get(0) below throws on an empty list.
    for (int i = 0; i < 100 && model.getNodeMap().getTreeNodes(second.getId()).isEmpty(); i++)
      Thread.sleep(50);
    final DefaultMutableTreeNode node = model.getNodeMap().getTreeNodes(folder.getId()).get(0);
    // Tree selection and the combobox are Swing state, so they are changed inside a job on the
    // event thread.
    client.edt(new ArchiveTestClient.Job()
     {
      public void run()
       {
        ((NodeRecordTreePanel)AppEnv.getStateRepository().get("TreePanel")).getTree().setSelectionPath(new TreePath(node.getPath()));
        ((ComboboxHandlerInterface)AppEnv.getStateRepository().get("ACTION_LAYOUT")).setSelected(0);
       }
     });
   }

  @Test
  public void aClickOnACellSelectsItsNodeInTheTree() throws Throwable
   {
    // Offset 1 picks the child after the Second title, which is pickable, and sends press, release
    // and click with the left button in that order.
    mouse(cell("Second", 1), InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED);
    // The node handler changes after the click is processed, so this waits up to about five
    // seconds before the assertion.
    for (int i = 0; i < 100 && client.nodeHandler.getRecord().getId() != second.getId(); i++)
      Thread.sleep(50);
    assertEquals(second.getId(), client.nodeHandler.getRecord().getId());
   }

  @Test
  public void editingACellTitleRenamesTheNode() throws Throwable
   {
    // A single right-button press on the First title label, which is expected to open the popup
    // menu holding Edit.
    mouse(cell("First", 0), InputEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3, MouseEvent.MOUSE_PRESSED);
    // Queued before the menu item is clicked, so the replies are in place when the dialog opens;
    // awaitAnswers below waits for them to be used.
    client.answer("text:Renamed", "Accept");
    client.edt(new ArchiveTestClient.Job()
     {
      public void run()
       {
        ArrayList<JMenuItem> items = new ArrayList<JMenuItem>();
        // The popup can sit in its own window, so menu items are gathered from every open window.
        for (Window w : Window.getWindows())
          ArchiveTestClient.collect(w, JMenuItem.class, items);
        // Only items that are showing are clicked, which skips Edit items in menus that are not
        // open.
        for (JMenuItem item : items)
          if (item.isShowing() && "Edit".equals(item.getText()))
            item.doClick();
       }
     });
    client.awaitAnswers();
    // The rename reaches the server asynchronously, so the identifier is re-queried until it reads
    // Renamed or about five seconds pass.
    for (int i = 0; i < 100 && !"Renamed".equals(client.query(first.getId()).getIdentifier()); i++)
      Thread.sleep(50);
    assertEquals("Renamed", client.query(first.getId()).getIdentifier());
   }

  /**
   * the title label of the cell showing aTitle (aOffset 0) or its slide (aOffset 1), once the album
   * page shows it
   */
  private PNode cell(String aTitle, int aOffset) throws InterruptedException
   {
    // The page is built after the selection and layout change, so the scan is repeated up to 100
    // times at 50 ms.
    for (int i = 0; i < 100; i++)
     {
      // Child 0 of the page container is cast to AlbumPage; with another layout shown this throws
      // ClassCastException.
      AlbumPage page = (AlbumPage)((PagePanel)AppEnv.getStateRepository().get("PagePanel")).getPageContainer().getChild(0);
      // The bound keeps getChild(c + aOffset) in range: with 4 children and offset 1, c runs from
      // 0 to 2.
      for (int c = 0; c + aOffset < page.getChildrenCount(); c++)
        if (page.getChild(c) instanceof PTextEx && aTitle.equals(((PTextEx)page.getChild(c)).getText())
            && page.getChild(c + aOffset).getPickable())
          return page.getChild(c + aOffset);
      Thread.sleep(50);
     }
    // Reached after about five seconds without a matching pickable node.
    throw new AssertionError("no cell " + aTitle);
   }

  /** sends the mouse events to the page canvas at the centre of aNode */
  private void mouse(final PNode aNode, final int aModifiers, final int aButton, final int... aIds) throws Throwable
   {
    // Read once outside the job; the job captures it as a final local.
    final PagePanel panel = (PagePanel)AppEnv.getStateRepository().get("PagePanel");
    client.edt(new ArchiveTestClient.Job()
     {
      public void run()
       {
        // The node's global centre goes through the camera's viewToLocal to give canvas
        // coordinates, which is what the MouseEvent constructor takes.
        Point2D p = panel.getCanvas().getCamera().viewToLocal(aNode.getGlobalBounds().getCenter2D());
        // Every id is sent in the given order with the same modifiers, button, a click count of 1
        // and no popup trigger.
        for (int id : aIds)
          panel.getCanvas().dispatchEvent(new MouseEvent(panel.getCanvas(), id, System.currentTimeMillis(), aModifiers,
            (int)p.getX(), (int)p.getY(), 1, false, aButton));
       }
     });
   }

  /**
   * Builds a type 3 record with a paper slide attribute and slide XML of 210 by 297, under the
   * given identifier.
   */
  private static AcpNodeRecord slide(String aIdentifier)
   {
    AcpNodeRecord slide = new AcpNodeRecord(3);
    slide.setIdentifier(aIdentifier);
    slide.setAttributes(SlideUtility.createPaperSlideAttribute("1", "1"));
    slide.setData(SlideUtility.createPaperSlideXmlDocument(210, 297));
    return slide;
   }
 } // class AlbumPageHandlersTest
