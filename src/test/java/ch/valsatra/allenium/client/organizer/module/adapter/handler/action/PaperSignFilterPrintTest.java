/*
 * Builds etiquette sign pages for three signs in the archive root, narrows them with the paper
 * sign filter dialog, and then prints what remains. The page panel, tree panel and module tree are
 * registered in the state repository on the event dispatch thread before EtiquettePageModel
 * creates the pages. The filter handler's released does not return while its dialog is open. A
 * second thread therefore finds the dialog, checks its table, unticks one sign and answers Accept,
 * and the test joins it and expects two pages. Printing is answered with OK, each page's printable
 * is rendered into an image, and the background print job must end.
 */
package ch.valsatra.allenium.client.organizer.module.adapter.handler.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import talnora.protocol.node.AcpNodeInsertReq;
import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.gui.pane.page.PageContainer;
import ch.valsatra.allenium.client.gui.pane.page.PagePanel;
import ch.valsatra.allenium.client.organizer.ArchiveTestClient;
import ch.valsatra.allenium.client.organizer.module.adapter.ModuleRightsAdapter;
import ch.valsatra.allenium.client.organizer.module.adapter.dialog.modal.papersign.PaperSignFilterDialog;
import ch.valsatra.allenium.client.organizer.module.archive.ModuleArchiveTree;
import ch.valsatra.allenium.client.organizer.panel.middle.data.etiquette.EtiquetteSignPage;
import ch.valsatra.allenium.client.organizer.panel.middle.data.model.etiquette.EtiquettePageModel;
import ch.valsatra.allenium.client.organizer.panel.tree.NodeRecordTreePanel;
import ch.valsatra.allenium.client.runtime.FontManager;
import ch.valsatra.allenium.media.pslide.util.SlideUtility;
import ch.valsatra.runtime.AppEnv;

import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.Printable;

import javax.swing.JTable;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Rule;
import org.junit.Test;

/** The paper sign page of a folder: the sign filter, then printing its pages. */
public class PaperSignFilterPrintTest
 {
  @Rule
  public ArchiveTestClient client = new ArchiveTestClient();

  /**
   * Set on the event dispatch thread and read by awaitPages from the test thread.
   */
  private PagePanel pagePanel;

  private void insertSign(AcpNodeRecord aParent, String aName, String aProduct, String aFormat)
   {
    AcpNodeRecord slide = new AcpNodeRecord(3);
    slide.setIdentifier(aName);
    slide.setAttributes(SlideUtility.createPaperSlideAttribute(aProduct, aFormat));
    slide.setData(SlideUtility.createPaperSlideXmlDocument(100, 50));
    AcpNodeInsertReq insert = new AcpNodeInsertReq();
    insert.setNodeRecord(slide);
    insert.setParentRecord(aParent);
    client.sendOk(insert);
   }

  private int awaitPages(int aCount) throws InterruptedException
   {
    int n = -1;
    for (int i = 0; i < 100 && n != aCount; i++)
     {
      Thread.sleep(50);
      n = pagePanel.getPageContainer().getNumberOfPages();
     }
    return n;
   }

  @Test
  public void filterLeavesOutUnprintedSignsAndThePagesPrint() throws Throwable
   {
    FontManager.createStateObject();
    AppEnv.getStateRepository().set("ModuleRights", new ModuleRightsAdapter(), null);
    AcpNodeRecord root = client.query(ArchiveTestClient.ARCHIVE_ROOT);
    insertSign(root, "Cover", "7", "1");
    insertSign(root, "Landscape", "1", "2");
    insertSign(root, "Portrait", "1", "1");
    final DefaultMutableTreeNode folder = client.select(root, null);
    // the tree shows an unloaded folder with a placeholder child
    folder.add(new DefaultMutableTreeNode(new AcpNodeRecord(-1)));
    client.edt(new ArchiveTestClient.Job()
     {
      public void run() throws Throwable
       {
        pagePanel = new PagePanel();
        AppEnv.getStateRepository().set("PagePanel", pagePanel, null);
        AppEnv.getStateRepository().set("TreePanel", new NodeRecordTreePanel(), null);
        AppEnv.getStateRepository().set("ModuleTree", new ModuleArchiveTree(), null);
        new EtiquettePageModel().createPages(EtiquetteSignPage.class, folder);
       }
     });
    assertEquals(3, awaitPages(3));

    // The filter dialog is opened from released on the event dispatch thread and holds that call,
    // so the dialog is driven from this separate thread.
    Thread unprint = new Thread(new Runnable()
     {
      public void run()
       {
        try
         {
          PaperSignFilterDialog dialog = null;
          // Looks for a showing PaperSignFilterDialog every 100 ms, for up to about ten seconds.
          // If none appears, dialog stays null, the next line throws, and the catch closes every
          // window.
          for (int i = 0; i < 100 && dialog == null; i++)
           {
            Thread.sleep(100);
            for (Window w : Window.getWindows())
              if (w instanceof PaperSignFilterDialog && w.isShowing())
                dialog = (PaperSignFilterDialog)w;
           }
          // The table is taken as the view of the scroll pane that is the first component of the
          // dialog's content panel.
          final JTable table = (JTable)((JScrollPane)dialog.getContentPanel().getComponent(0)).getViewport().getView();
          client.edt(new ArchiveTestClient.Job()
           {
            public void run()
             {
              // row 0 is the group row; the signs follow sorted by product and format
              assertEquals("Portrait", table.getValueAt(1, 2));
              assertEquals("Slide basic", table.getValueAt(1, 3));
              assertEquals("A4 landscape", table.getValueAt(2, 4));
              assertEquals("Slide cover", table.getValueAt(3, 3));
              // Unticks Cover's row; with one of the three signs left out, two pages are expected
              // afterwards.
              table.setValueAt(Boolean.FALSE, 3, 0);
              // Once one sign in the group is unticked, the group row's tick cell is expected to
              // read null rather than a Boolean.
              assertEquals(null, table.getValueAt(0, 0));
             }
           });
          // The answer is queued only after the table is edited, so Accept takes the change.
          client.answer("Accept");
         }
        catch (Throwable ex)
         {
          // a failure here closes the dialog so that the job returns
          ex.printStackTrace();
          for (Window w : Window.getWindows())
            w.dispose();
         }
       }
     });
    unprint.start();
    final DefaultActionPaperSignFilterHandler filter = new DefaultActionPaperSignFilterHandler();
    client.edt(new ArchiveTestClient.Job() { public void run() { filter.released(); } });
    // Joining first ensures the Accept answer is queued before awaitAnswers waits on it.
    unprint.join();
    client.awaitAnswers();
    assertEquals(2, awaitPages(2));

    // no printer under Xvfb: the print dialog says so and is refused; the pages render as printables
    final DefaultActionPrintHandler print = new DefaultActionPrintHandler();
    client.answer("OK");
    client.edt(new ArchiveTestClient.Job() { public void run() { print.released(); } });
    client.awaitAnswers();
    PageContainer pages = pagePanel.getPageContainer();
    // Each remaining page must report PAGE_EXISTS when printed into a 600 by 850 RGB image with
    // its own page format and index.
    for (int i = 0; i < pages.getNumberOfPages(); i++)
     {
      BufferedImage image = new BufferedImage(600, 850, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = image.createGraphics();
      assertEquals(Printable.PAGE_EXISTS, pages.getPrintable(i).print(g, pages.getPageFormat(i), i));
      g.dispose();
     }
    // Polls for up to five seconds until the background print job is gone.
    for (int i = 0; i < 100 && AppEnv.existBatchJob("ScrollablePagePanel.BackgroundPrintJobInvoker"); i++)
      Thread.sleep(50);
    assertTrue(!AppEnv.existBatchJob("ScrollablePagePanel.BackgroundPrintJobInvoker"));
   }
 } // class PaperSignFilterPrintTest
