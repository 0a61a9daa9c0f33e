/*
 * Walks the Layout combobox through the Swing tree. In one client.edt job it selects the archive
 * root, picks each offered layout and records the class of the page panel's first page. It then
 * selects a new inner folder and records the kept choice and its page. The registry's Layout2
 * value is read first and written back in finally, because the picks change what the next folder
 * shows.
 */
package ch.valsatra.allenium.client.organizer.module.archive.handler.combobox;

import static org.junit.Assert.assertEquals;


import ch.valsatra.allenium.PaperRegistry;
import ch.valsatra.allenium.client.gui.pane.page.PagePanel;
import ch.valsatra.allenium.client.gui.toolbox.Toolbox;
import ch.valsatra.allenium.client.gui.toolbox.ToolboxComboBox;
import ch.valsatra.allenium.client.organizer.ArchiveTestClient;
import ch.valsatra.allenium.client.organizer.panel.middle.data.album.AlbumPage;
import ch.valsatra.allenium.client.organizer.panel.middle.data.etiquette.EtiquetteSignPage;
import ch.valsatra.allenium.client.organizer.panel.tree.NodeRecordTreePanel;
import ch.valsatra.runtime.AppEnv;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Rule;
import org.junit.Test;

/** The layout combobox of the started organizer and the pages it shows. */
public class ArchiveComboboxLayoutHandlerTest
 {
  @Rule
  public ArchiveTestClient client = new ArchiveTestClient(true);

  /** each layout offered for a folder shows its page; the last choice is kept for the next folder */
  @Test
  public void eachFolderLayoutShowsItsPageAndIsKeptForFolders() throws Throwable
   {
    PaperRegistry registry = (PaperRegistry)AppEnv.getStateRepository().get("PaperRegistry");
    // Saved so that the finally block can restore it whatever the assertions do.
    int before = registry.getPageLayout("Layout2");
    try
     {
      long innerId = client.insert(client.query(ArchiveTestClient.ARCHIVE_ROOT), 2, "Inner").getId();
      // Both tree nodes are awaited, since the inserted folder shows in the tree only after it is
      // stored.
      final DefaultMutableTreeNode archiveNode = client.awaitTreeNode(ArchiveTestClient.ARCHIVE_ROOT);
      final DefaultMutableTreeNode innerNode = client.awaitTreeNode(innerId);
      final ToolboxComboBox box = (ToolboxComboBox)((Toolbox)AppEnv.getStateRepository().get("Toolbox")).getPart("ACTION_LAYOUT");
      final List<Object> shown = new ArrayList<Object>();
      client.edt(new ArchiveTestClient.Job()
       {
        public void run()
         {
          select(archiveNode);
          for (int i = 0; i < box.getItemCount(); i++)
           {
            box.setSelectedIndex(i);
            // firstPage is read right after each pick, so the page is expected to be rebuilt
            // within the same job.
            shown.add(firstPage());
           }
          select(innerNode);
          shown.add(box.getSelectedItem());
          shown.add(firstPage());
         }
       });
      // With two items, the root shows an AlbumPage and then an EtiquetteSignPage. The inner
      // folder then has the localized PAGE_ETIQUETTE item selected and shows an EtiquetteSignPage
      // again.
      assertEquals(Arrays.asList(AlbumPage.class, EtiquetteSignPage.class,
        AppEnv.getLocalizedString("PAGE_ETIQUETTE"), EtiquetteSignPage.class), shown);
     }
    finally
     {
      // Restoring Layout2 keeps the last pick from carrying over into other tests.
      registry.setPageLayout("Layout2", before);
     }
   }

  private static void select(DefaultMutableTreeNode aNode)
   {
    JTree tree = ((NodeRecordTreePanel)AppEnv.getStateRepository().get("TreePanel")).getTree();
    tree.setSelectionPath(new TreePath(aNode.getPath()));
   }

  private static Class<?> firstPage()
   {
    // Returns the class of child 0 of the page container, the first page shown.
    return ((PagePanel)AppEnv.getStateRepository().get("PagePanel")).getPageContainer().getChild(0).getClass();
   }
 } // class ArchiveComboboxLayoutHandlerTest
