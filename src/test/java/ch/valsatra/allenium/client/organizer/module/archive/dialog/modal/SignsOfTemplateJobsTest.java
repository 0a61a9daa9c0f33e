/*
 * Exercises the signs-of-template job end to end. Before each test, a template with two text
 * variables, Price (t1) and Name (t2), is inserted under the archive root and selected. runJob
 * starts a helper thread that waits for the job's dialogs and fills or answers them, while the
 * handler's released() runs through client.edt; join then waits for the helper. storedSheet polls
 * the template's stored signs_of_template attribute and parses it into columns, which the tests
 * check along with the sign nodes added under the template's tree node.
 */
package ch.valsatra.allenium.client.organizer.module.archive.dialog.modal;

import static org.junit.Assert.assertEquals;

import talnora.protocol.node.AcpNodeInsertReq;
import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.gui.brushed.combobox.BrushedComboBox;
import ch.valsatra.allenium.client.gui.brushed.table.BrushedMetalTable;
import ch.valsatra.allenium.client.organizer.ArchiveTestClient;
import ch.valsatra.allenium.client.organizer.module.adapter.ModuleRightsAdapter;
import ch.valsatra.allenium.client.organizer.module.archive.ModuleArchiveTree;
import ch.valsatra.allenium.client.organizer.module.archive.dialog.modal.csvimport.CsvImportDialog;
import ch.valsatra.allenium.client.organizer.module.archive.dialog.modal.signsoftemplate.SignsOfTemplateDialog;
import ch.valsatra.allenium.client.organizer.module.archive.dialog.modal.signsoftemplate.SignsOfTemplateTableModel;
import ch.valsatra.allenium.client.organizer.module.archive.handler.action.ArchiveActionStudioSignsOfTemplateHandler;
import ch.valsatra.allenium.client.organizer.panel.tree.NodeRecordTreePanel;
import ch.valsatra.allenium.client.runtime.FontManager;
import ch.valsatra.allenium.client.util.slide.SlideManagerAdapter;
import ch.valsatra.allenium.client.util.slide.TemplateSheetColumn;
import ch.valsatra.allenium.client.util.slide.XMLTemplateSheetParser;
import ch.valsatra.allenium.media.pslide.Slide;
import ch.valsatra.allenium.media.pslide.component.PSlideText;
import ch.valsatra.allenium.media.pslide.util.SlideUtility;
import ch.valsatra.runtime.AppEnv;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/** The signs-of-template job: a template's text variables filled in the table and turned into signs. */
public class SignsOfTemplateJobsTest
 {
  @Rule
  public ArchiveTestClient client = new ArchiveTestClient();

  /**
   * The stored template record, re-queried after insertion, and its tree node; signs appear as
   * children of that node.
   */
  private AcpNodeRecord template;
  private DefaultMutableTreeNode templateNode;

  @Before
  public void insertTemplate()
   {
    // The rights adapter, font state, tree panel and archive tree are put into the state
    // repository here, because this rule is built without the true flag the started-organizer
    // tests use.
    AppEnv.getStateRepository().set("ModuleRights", new ModuleRightsAdapter(), null);
    FontManager.createStateObject();
    AppEnv.getStateRepository().set("TreePanel", new NodeRecordTreePanel(), null);
    AppEnv.getStateRepository().set("ModuleTree", new ModuleArchiveTree(), null);
    AcpNodeRecord root = client.query(ArchiveTestClient.ARCHIVE_ROOT);
    // Type 4 is the type this suite's paste-as-template test expects of a template.
    AcpNodeRecord record = new AcpNodeRecord(4);
    record.setIdentifier("Price tag");
    record.setAttributes(SlideUtility.createPaperSlideAttribute("1", "1"));
    // The template is 400x300 with two text components; for example, text("t1", "Price") marks t1
    // as the template variable Price.
    record.setData("<?xml version=\"1.0\" ?><COMP_TEMPLATE width=\"400\" height=\"300\" opaque=\"true\">"
        + text("t1", "Price") + text("t2", "Name") + "</COMP_TEMPLATE>");
    AcpNodeInsertReq insert = new AcpNodeInsertReq();
    insert.setNodeRecord(record);
    insert.setParentRecord(root);
    // sendOk returns the new node's id as a Long, and the record is queried again by that id. The
    // root and then the template are selected in turn, and the template's node is kept.
    template = client.query(((Long)client.sendOk(insert).getObject()).longValue());
    templateNode = client.select(template, client.select(root, null));
   }

  private static String text(String aId, String aVariable)
   {
    // Builds one 200x20 COMP_TEXT whose text and revisename are both the variable name and whose
    // revisecategory is template.
    return "<COMP_TEXT objectid=\"" + aId + "\" width=\"200\" height=\"20\" text=\"" + aVariable
        + "\" revisecategory=\"template\" revisename=\"" + aVariable + "\"/>";
   }

  /** waits for a showing dialog of aClass */
  private <T extends Window> T await(Class<T> aClass) throws InterruptedException
   {
    // Scans all windows up to 100 times at 100 ms, about 10 seconds, and returns the first showing
    // one of aClass; otherwise an AssertionError names the class.
    for (int i = 0; i < 100; i++)
     {
      for (Window w : Window.getWindows())
        if (aClass.isInstance(w) && w.isShowing())
          return aClass.cast(w);
      Thread.sleep(100);
     }
    throw new AssertionError(aClass.getSimpleName() + " not shown");
   }

  /** runs the job while aDialogs works its dialogs; on a failure there the dialogs are closed */
  private void runJob(final ArchiveTestClient.Job aDialogs) throws Throwable
   {
    // The dialog work needs its own thread, started before released() is handed to client.edt,
    // because the dialogs are awaited and filled while that job is still open.
    Thread thread = new Thread(new Runnable()
     {
      public void run()
       {
        try
         {
          aDialogs.run();
         }
        catch (Throwable ex)
         {
          // On a failure the trace is printed and every window is disposed, so the handler's job
          // can return and join does not wait forever; the failure then shows in the assertions
          // that follow.
          ex.printStackTrace();
          for (Window w : Window.getWindows())
            w.dispose();
         }
       }
     });
    thread.start();
    final ArchiveActionStudioSignsOfTemplateHandler handler = new ArchiveActionStudioSignsOfTemplateHandler();
    client.edt(new ArchiveTestClient.Job() { public void run() { handler.released(); } });
    thread.join();
   }

  private TemplateSheetColumn[] storedSheet() throws Exception
   {
    XMLTemplateSheetParser parser = new XMLTemplateSheetParser();
    // The attribute appears only once the job has stored the rows, so it is polled up to 100 times
    // at 50 ms before being parsed.
    for (int i = 0; i < 100 && client.query(template.getId()).getAttributes().getString("signs_of_template") == null; i++)
      Thread.sleep(50);
    parser.parse(client.query(template.getId()).getAttributes().getString("signs_of_template"));
    return parser.getTempateSheetList();
   }

  @Test
  public void filledRowsAreStoredAndBecomeSigns() throws Throwable
   {
    runJob(new ArchiveTestClient.Job()
     {
      public void run() throws Throwable
       {
        final SignsOfTemplateDialog dialog = await(SignsOfTemplateDialog.class);
        client.edt(new ArchiveTestClient.Job()
         {
          public void run()
           {
            BrushedMetalTable table = (BrushedMetalTable)((JScrollPane)dialog.getContentPanel().getComponent(0)).getViewport().getView();
            SignsOfTemplateTableModel model = (SignsOfTemplateTableModel)table.getModel();
            // After addRow, rows 0 and 1 are filled: Apples at 2.50 and Pears at 3.10.
            model.addRow();
            // columns sorted by header: Name, Price
            model.setValueAt("Apples", 0, 0);
            model.setValueAt("2.50", 0, 1);
            model.setValueAt("Pears", 1, 0);
            model.setValueAt("3.10", 1, 1);
           }
         });
        // Accept ends the dialog; the rows are then stored and turned into signs.
        client.answer("Accept");
       }
     });

    TemplateSheetColumn[] sheet = storedSheet();
    assertEquals(2, sheet.length);
    // Column 0 comes from t2, so sheet[0].value is Apples, Pears and sheet[1].value is 2.50, 3.10.
    assertEquals("Name", sheet[0].header);
    assertEquals("t2", sheet[0].id);
    assertEquals("Pears", sheet[0].value[1]);
    assertEquals("2.50", sheet[1].value[0]);
    assertEquals(2, templateNode.getChildCount());
    // The second child is the sign of row 2: type 5, named "2".
    AcpNodeRecord sign = (AcpNodeRecord)((DefaultMutableTreeNode)templateNode.getChildAt(1)).getUserObject();
    assertEquals(5, sign.getType());
    assertEquals("2", sign.getIdentifier());
    // the sign shows the template with the values of its row
    Slide paper = SlideUtility.xmlToSlide(sign.getData());
    // Models and resources are loaded so that the sign's first child is the template slide holding
    // the filled texts.
    paper.loadModels(new SlideManagerAdapter());
    paper.getModel().loadResources();
    Slide shown = (Slide)paper.getChild(0);
    // the reader puts siblings in reverse file order: t2, t1
    assertEquals("Pears", ((PSlideText)shown.getChild(0)).getText());
    assertEquals("3.10", ((PSlideText)shown.getChild(1)).getText());
   }

  /** Import in the signs dialog: a CSV file's columns, mapped onto the template's, replace the rows. */
  @Test
  public void csvImportReplacesTheRows() throws Throwable
   {
    final File csv = new File(client.folder.getRoot(), "signs.csv");
    // The tab-separated UTF-8 file has a header and four rows. "|Plums\tred|" is enclosed in the
    // text delimiter, so its tab stays inside the value, and the Pears row has no price.
    Files.write(csv.toPath(), "Name\tPrice\nMüesli\t2.50\n|Plums\tred|\t1.90\nZürich\t3.10\nPears\n".getBytes("UTF-8"));
    // The file answer is queued before the job starts, ready for the file dialog that Import
    // opens.
    client.answer("file:" + csv.getPath());
    runJob(new ArchiveTestClient.Job()
     {
      public void run() throws Throwable
       {
        // Import opens dialogs of its own, so it is clicked outside the answering thread
        final SignsOfTemplateDialog signs = await(SignsOfTemplateDialog.class);
        // invokeLater returns at once, so this thread can go on to await the import dialog while
        // the click runs.
        SwingUtilities.invokeLater(new Runnable() { public void run() { ((AbstractButton)signs.getButtonPanel().getComponent(2)).doClick(); } });
        final CsvImportDialog dialog = await(CsvImportDialog.class);
        client.awaitAnswers();
        // Once the file answer is used, Replace is queued as the next answer.
        client.answer("Replace");
        client.edt(new ArchiveTestClient.Job()
         {
          public void run() throws Throwable
           {
            // UTF-8 is chosen in the charset box, "|" typed and entered as text delimiter, "Tab"
            // typed as column separator (which offers Tab, ";" and ",")
            ArrayList<BrushedComboBox> boxes = new ArrayList<BrushedComboBox>();
            ArchiveTestClient.collect(dialog, BrushedComboBox.class, boxes);
            // Each box is recognized by its content: the charset box by its ISO-8859-1 selection,
            // the delimiter box by a double quote as first item, and the separator box by Tab as
            // first item.
            for (BrushedComboBox box : boxes)
              if ("ISO-8859-1".equals(box.getSelectedItem()))
                box.setSelectedItem("UTF-8");
              else if ("\"".equals(box.getItemAt(0)))
                box.setSelectedItem("|");
              else if ("Tab".equals(box.getItemAt(0)))
               {
                JTextComponent editor = (JTextComponent)box.getEditor().getEditorComponent();
                editor.setText(",");
                // After "," is set and cleared, Tab is inserted one character at a time at the
                // document's end, so each character arrives as a separate document edit.
                editor.setText("");
                for (char c : "Tab".toCharArray())
                  editor.getDocument().insertString(editor.getDocument().getLength(), String.valueOf(c), null);
               }
           }
         });
        // the column mapping is rebuilt later on the event thread
        client.edt(new ArchiveTestClient.Job() { public void run() { dialog.getButtonPanel().doClickButton(0); } });
        // Replace is consumed by the import's question, then Accept closes the signs dialog.
        client.awaitAnswers();
        client.answer("Accept");
       }
     });

    TemplateSheetColumn[] sheet = storedSheet();
    assertEquals("Name", sheet[0].header);
    // the last row has no price, so its price is left empty
    assertEquals(Arrays.asList("Müesli", "Plums\tred", "Zürich", "Pears"), Arrays.asList(sheet[0].value));
    assertEquals(Arrays.asList("2.50", "1.90", "3.10", ""), Arrays.asList(sheet[1].value));
    // One sign is made per imported row, so the template gets four children.
    assertEquals(4, templateNode.getChildCount());
   }
 } // class SignsOfTemplateJobsTest
