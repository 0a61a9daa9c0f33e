/*
 * Tests the studio's non-modal dialogs and the grid on a slide opened as the Studio button opens
 * it. startStudio builds a slide with a rectangle, a text and optional extra nodes, stores it
 * under the archive root, selects it and pushes Start. Each test then opens dialogs by toggling
 * latch handlers, selects components by firing a ModelUserActionEvent on the info bus, and finds
 * widgets by type among the showing windows. Results are read from the slide's components, from
 * the GridLayer painted into an image and measured pixel by pixel, and from the saved node's data.
 * The @After stops the studio without saving, answering No only when a prompt is due.
 */
package ch.valsatra.allenium.client.organizer.module.studio.handler.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.gui.brushed.combobox.BrushedComboBox;
import ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextArea;
import ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextField;
import ch.valsatra.allenium.client.gui.pane.page.PagePanel;
import ch.valsatra.allenium.client.gui.toolbox.handler.LatchHandlerInterface;
import ch.valsatra.allenium.client.gui.toolbox.handler.PushHandlerInterface;
import ch.valsatra.allenium.client.organizer.ArchiveTestClient;
import ch.valsatra.allenium.client.organizer.module.ModelUserActionEvent;
import ch.valsatra.allenium.client.organizer.module.studio.dialog.modal.colorselector.ColorSelectorDialog;
import ch.valsatra.allenium.client.organizer.module.studio.dialog.modal.colorselector.RGBSelector;
import ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property.ColorButton;
import ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property.TabPanelStudioCellOption;
import ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property.TabPanelStudioForeAndBackground;
import ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property.TabPanelStudioGrid;
import ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property.TabPanelStudioStroke;
import ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property.TabPanelStudioText;
import ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property.filter.TabPanelStudioFilterSort;
import ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.slidetree.SlideComponentTree;
import ch.valsatra.allenium.client.organizer.module.studio.gui.GridLayer;
import ch.valsatra.allenium.client.organizer.module.studio.handler.slide.StudioSlideHandler;
import ch.valsatra.allenium.media.pslide.Slide;
import ch.valsatra.allenium.media.pslide.component.PSlideCell;
import ch.valsatra.allenium.media.pslide.component.PSlideRectangle;
import ch.valsatra.allenium.media.pslide.component.PSlideTable;
import ch.valsatra.allenium.media.pslide.component.PSlideText;
import ch.valsatra.allenium.media.pslide.layout.TableLayoutManager;
import ch.valsatra.allenium.media.pslide.util.SlideUtility;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.SystemUtility;

import edu.umd.cs.piccolo.PCamera;
import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.util.PBounds;
import edu.umd.cs.piccolo.util.PPaintContext;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;

/**
 * The studio's dialogs on a slide opened as the Studio button opens it: the component tree
 * selects on the slide, the Grid latch and the grid tab change what the GridLayer draws, and the
 * property tabs change a component and Save keeps the change.
 */
public class StudioDialogsTest
 {
  @Rule
  public ArchiveTestClient client = new ArchiveTestClient(true);

  /**
   * Set by startStudio; stays null in a test that never starts the studio, which stopStudio
   * checks.
   */
  private StudioSlideHandler studio;

  /** a slide with a rectangle (child 0), a text (child 1) and aMore, opened in the studio */
  private void startStudio(PNode... aMore) throws Throwable
   {
    Slide content = SlideUtility.xmlToSlide(SlideUtility.createPaperSlideXmlDocument(210, 297));
    PSlideRectangle rectangle = new PSlideRectangle();
    rectangle.setBounds(20, 30, 100, 50);
    content.addChild(rectangle);
    PSlideText text = new PSlideText("Text");
    text.setBounds(20, 100, 200, 40);
    content.addChild(text);
    // Extra nodes follow the rectangle and the text, so they sit at child index 2 onward.
    for (PNode more : aMore)
      content.addChild(more);
    AcpNodeRecord slide = new AcpNodeRecord(3);
    slide.setIdentifier("Studio slide");
    slide.setAttributes(SlideUtility.createPaperSlideAttribute("1", "1"));
    slide.setData(SlideUtility.slideToXml(content));
    // The stored record carries the id that client.select needs.
    final AcpNodeRecord stored = client.insert(client.query(ArchiveTestClient.ARCHIVE_ROOT), slide);
    client.edt(new ArchiveTestClient.Job()
     {
      public void run()
       {
        // Selecting and pushing happen in one event-thread job, so Start acts on this record.
        client.select(stored, null);
        push("ACTION_STUDIO_START");
       }
     });
    studio = (StudioSlideHandler)AppEnv.getStateRepository().get("StudioSlideHandler");
    // The slide loads asynchronously; polls for up to 5 s (100 rounds of 50 ms) from the test
    // thread.
    for (int i = 0; i < 100 && studio.getSlide() == null; i++)
      Thread.sleep(50);
    assertNotNull(studio.getSlide());
   }

  /** leaves the studio as the Stop button does, without saving */
  @After
  public void stopStudio() throws Throwable
   {
    if (studio == null)
      return;
    // Stop asks only when the slide holds unsaved changes, so "No" is queued only then and
    // awaitAnswers does not wait for an answer nothing uses.
    if (!studio.isSlideSaved())
      client.answer(AppEnv.getLocalizedString("BUTTON_NO"));
    client.edt(new ArchiveTestClient.Job() { public void run() { push("ACTION_STUDIO_STOP"); } });
    client.awaitAnswers();
   }

  /**
   * Unlike a button click, this does not check whether the handler is disabled before pressing it.
   */
  private static void push(String aAction)
   {
    PushHandlerInterface handler = (PushHandlerInterface)AppEnv.getStateRepository().get(aAction);
    handler.pressed();
    handler.released();
   }

  /** toggles a latch as its toolbox button does */
  private void latch(final String aAction) throws Throwable
   {
    client.edt(new ArchiveTestClient.Job()
     {
      public void run()
       {
        LatchHandlerInterface handler = (LatchHandlerInterface)AppEnv.getStateRepository().get(aAction);
        // Flips the current state, so a second call undoes the first; the grid test relies on this
        // to switch ACTION_STUDIO_RASTER on and off.
        handler.setLatched(!handler.isLatched());
       }
     });
   }

  /** selects a component as a click on the slide does */
  private void select(final PNode aComponent) throws Throwable
   {
    client.edt(new ArchiveTestClient.Job()
     {
      public void run()
       {
        AppEnv.infoBus.fireInfoBusEvent(new ModelUserActionEvent(54, aComponent), null);
       }
     });
   }

  /** the components of aClass in the showing windows */
  private static <T> ArrayList<T> find(Class<T> aClass)
   {
    // Searches every showing window, in the order Window.getWindows gives; callers take the first
    // match and so expect only one such panel to be showing.
    ArrayList<T> list = new ArrayList<T>();
    for (Window w : Window.getWindows())
      if (w.isShowing())
        ArchiveTestClient.collect(w, aClass, list);
    return list;
   }

  /** clicks aButton, picks aColor in the colour selector it opens and accepts it */
  private void chooseColor(final AbstractButton aButton, final Color aColor) throws Throwable
   {
    // invokeLater rather than client.edt, because the selector it opens is modal and doClick would
    // not return while it shows; the test thread must stay free to poll for it and to accept.
    SwingUtilities.invokeLater(new Runnable() { public void run() { aButton.doClick(); } });
    // Polls up to 5 s until the RGBSelector is showing.
    for (int i = 0; i < 100 && find(RGBSelector.class).isEmpty(); i++)
      Thread.sleep(50);
    client.edt(new ArchiveTestClient.Job()
     {
      public void run()
       {
        ArrayList<JSlider> sliders = new ArrayList<JSlider>();
        // The first three sliders found in the selector are taken as red, green and blue, in that
        // order.
        ArchiveTestClient.collect(find(RGBSelector.class).get(0), JSlider.class, sliders);
        sliders.get(0).setValue(aColor.getRed());
        sliders.get(1).setValue(aColor.getGreen());
        sliders.get(2).setValue(aColor.getBlue());
        for (Window w : Window.getWindows())
          if (w instanceof ColorSelectorDialog && w.isShowing())
           {
            ArrayList<AbstractButton> buttons = new ArrayList<AbstractButton>();
            ArchiveTestClient.collect(w, AbstractButton.class, buttons);
            // The Accept button is found by its localized caption rather than by a reference.
            for (AbstractButton b : buttons)
              if (AppEnv.getLocalizedString("BUTTON_ACCEPT").equals(b.getText()))
                b.doClick();
           }
       }
     });
   }

  /** types aText into aField and presses Enter */
  private void enter(final BrushedMetalTextField aField, final String aText) throws Throwable
   {
    client.edt(new ArchiveTestClient.Job()
     {
      public void run()
       {
        aField.setText(aText);
        // Fires the field's action listeners as Enter would, so the value is committed to the
        // component.
        aField.postActionEvent();
       }
     });
   }

  @Test
  public void componentTreeRowSelectsTheComponentOnTheSlide() throws Throwable
   {
    startStudio();
    latch("ACTION_SLIDE_COMPONENT_TREE");
    final PNode text = studio.getSlide().getChild(1);
    client.edt(new ArchiveTestClient.Job()
     {
      public void run()
       {
        // The root's children follow the slide's child order, so child 1 of the root is the text
        // node; selecting its path must select the text on the slide.
        SlideComponentTree tree = find(SlideComponentTree.class).get(0);
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)tree.getModel().getRoot();
        tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode)root.getChildAt(1)).getPath()));
       }
     });
    assertSame(text, studio.getSelected());
   }

  /** paints aGrid into an image of the global coordinates, as the camera paints its layers */
  private static BufferedImage paint(GridLayer aGrid, PBounds aSlide)
   {
    // The image starts at the global origin, so pixel (x, y) is global point (x, y); the 2 extra
    // pixels cover the slide's fractional right and bottom edges.
    BufferedImage image = new BufferedImage((int)aSlide.getMaxX() + 2, (int)aSlide.getMaxY() + 2, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = image.createGraphics();
    g.setClip(0, 0, image.getWidth(), image.getHeight());
    PPaintContext context = new PPaintContext(g);
    // Low-quality rendering draws without anti-aliasing, so line pixels carry the exact colour
    // that firstLine compares against.
    context.setRenderQuality(PPaintContext.LOW_QUALITY_RENDERING);
    aGrid.fullPaint(context);
    g.dispose();
    return image;
   }

  /** the distance from (aX, aY) along (aDx, aDy) to the first pixel of aColor, -1 if none */
  private static int firstLine(BufferedImage aImage, int aX, int aY, int aDx, int aDy, Color aColor)
   {
    // Steps d = 0, 1, 2 … from (aX, aY) while inside the image; with (1, 0) it scans a row, with
    // (0, 1) a column. For example, from x = 12 with a line at x = 31 it returns 19.
    for (int d = 0; aX + d * aDx < aImage.getWidth() && aY + d * aDy < aImage.getHeight(); d++)
      if (aImage.getRGB(aX + d * aDx, aY + d * aDy) == aColor.getRGB())
        return d;
    return -1;
   }

  @Test
  public void gridLatchAndGridTabChangeWhatTheGridLayerDraws() throws Throwable
   {
    startStudio();
    GridLayer grid = null;
    PCamera camera = ((PagePanel)AppEnv.getStateRepository().get("PagePanel")).getCanvas().getCamera();
    // The grid is the camera layer that is a GridLayer; if several are found, the last one wins.
    for (int i = 0; i < camera.getLayerCount(); i++)
      if (camera.getLayer(i) instanceof GridLayer)
        grid = (GridLayer)camera.getLayer(i);
    PBounds slide = studio.getSlide().getGlobalFullBounds();
    double zoom = studio.getSlide().getGlobalScale();
    // Starts one pixel inside the slide's top-left corner, past its edge. For example, slide x =
    // 10.4 gives ceil 11 plus 1 = 12.
    int x = (int)Math.ceil(slide.getX()) + 1;
    int y = (int)Math.ceil(slide.getY()) + 1;
    // With the raster latch off, no black pixel appears along the first row inside the slide.
    assertEquals(-1, firstLine(paint(grid, slide), x, y, 1, 0, Color.black));

    latch("ACTION_STUDIO_RASTER");
    // default: black lines every 5 mm
    BufferedImage image = paint(grid, slide);
    // The found offset plus x minus the slide's left edge is the distance from that edge to the
    // first line. It must match 5 mm in pixels scaled by the slide's zoom within 1.5 pixels. For
    // example, offset 7 from x = 12 with edge 10.4 gives 8.6.
    assertEquals(SystemUtility.mmToPixel(5) * zoom, firstLine(image, x, y, 1, 0, Color.black) + x - slide.getX(), 1.5);
    assertEquals(SystemUtility.mmToPixel(5) * zoom, firstLine(image, x, y, 0, 1, Color.black) + y - slide.getY(), 1.5);

    // Selecting the slide itself makes the property dialog show the grid tab that the next lines
    // search.
    select(studio.getSlide());
    latch("ACTION_PROPERTY");
    TabPanelStudioGrid tab = find(TabPanelStudioGrid.class).get(0);
    ArrayList<BrushedMetalTextField> fields = new ArrayList<BrushedMetalTextField>();
    ArchiveTestClient.collect(tab, BrushedMetalTextField.class, fields);
    ArrayList<ColorButton> color = new ArrayList<ColorButton>();
    ArchiveTestClient.collect(tab, ColorButton.class, color);
    // The first colour button sets the grid colour, the first field the horizontal spacing and the
    // second field the vertical spacing, as the red-line measurements below check.
    chooseColor(color.get(0), Color.red);
    enter(fields.get(0), "12");
    enter(fields.get(1), "8");
    image = paint(grid, slide);
    assertEquals(SystemUtility.mmToPixel(12) * zoom, firstLine(image, x, y, 1, 0, Color.red) + x - slide.getX(), 1.5);
    assertEquals(SystemUtility.mmToPixel(8) * zoom, firstLine(image, x, y, 0, 1, Color.red) + y - slide.getY(), 1.5);

    latch("ACTION_STUDIO_RASTER");
    // Toggling the latch again removes the grid, so not even the new red lines are drawn.
    assertEquals(-1, firstLine(paint(grid, slide), x, y, 1, 0, Color.red));
   }

  /** a cell named aName with layout manager id aLayout */
  private static PSlideCell cell(String aName, int aLayout)
   {
    // Every cell gets the same bounds, so cells made here overlap and differ only in name and
    // layout manager id.
    PSlideCell cell = new PSlideCell();
    cell.setBounds(20, 160, 100, 30);
    cell.setObjectName(aName);
    cell.setLayoutManagerId(aLayout);
    return cell;
   }

  @Test
  public void cellOptionTabShowsTheSelectedCellEvenWithAnUnlistedLayout() throws Throwable
   {
    // "First" becomes child 2 with layout id 0, and "Second" becomes child 3 with layout id 2.
    startStudio(cell("First", 0), cell("Second", 2));
    // The dialog opens on "First"; selecting "Second" while it is open must refresh the cell
    // option tab.
    select(studio.getSlide().getChild(2));
    latch("ACTION_PROPERTY");
    select(studio.getSlide().getChild(3));
    ArrayList<BrushedMetalTextField> name = new ArrayList<BrushedMetalTextField>();
    ArchiveTestClient.collect(find(TabPanelStudioCellOption.class).get(0), BrushedMetalTextField.class, name);
    // The first text field of the cell option tab holds the cell's name.
    assertEquals("Second", name.get(0).getText());
   }

  /** inserts a table as its toolbox button does and returns it */
  private PSlideTable insertTable() throws Throwable
   {
    client.edt(new ArchiveTestClient.Job() { public void run() { push("ACTION_STUDIO_INSERT_TABLE"); } });
    // The inserted table is taken as the last child, where inserts append.
    PSlideTable table = (PSlideTable)studio.getSlide().getChild(studio.getSlide().getChildrenCount() - 1);
    select(table);
    return table;
   }

  /** the row alignment box of the sort tab */
  private static BrushedComboBox rowAlignment()
   {
    ArrayList<BrushedComboBox> boxes = new ArrayList<BrushedComboBox>();
    ArchiveTestClient.collect(find(TabPanelStudioFilterSort.class).get(0), BrushedComboBox.class, boxes);
    for (BrushedComboBox box : boxes)
      if (AppEnv.getLocalizedString("ITEM_TOP").equals(box.getItemAt(0)))
        return box;
    return null;
   }

  /** picks aIndex in the sort tab's row alignment box and presses the dialog's Accept */
  private void alignRows(final int aIndex) throws Throwable
   {
    client.edt(new ArchiveTestClient.Job()
     {
      public void run()
       {
        rowAlignment().setSelectedIndex(aIndex);
        // Clicks every showing button captioned with the localized Accept, so the property dialog
        // applies the new alignment.
        for (AbstractButton b : find(AbstractButton.class))
          if (AppEnv.getLocalizedString("BUTTON_ACCEPT").equals(b.getText()))
            b.doClick();
       }
     });
   }

  @Test
  public void sortTabShowsTheRowAlignmentOfTheSelectedTable() throws Throwable
   {
    startStudio();
    PSlideTable first = insertTable();
    latch("ACTION_PROPERTY");
    // Index 2 of the alignment box gives SwingConstants.BOTTOM, and index 1 gives CENTER, as the
    // assertions check.
    alignRows(2);
    assertEquals(SwingConstants.BOTTOM, ((TableLayoutManager)first.getLayout()).getRowAlignment());

    PSlideTable second = insertTable();
    // The newly selected table must show its own alignment at index 0, not the first table's;
    // changing it then leaves the first table at BOTTOM.
    assertEquals(0, rowAlignment().getSelectedIndex());
    alignRows(1);
    assertEquals(SwingConstants.CENTER, ((TableLayoutManager)second.getLayout()).getRowAlignment());
    assertEquals(SwingConstants.BOTTOM, ((TableLayoutManager)first.getLayout()).getRowAlignment());
   }

  @Test
  public void propertyTabsChangeTheComponentAndSaveKeepsIt() throws Throwable
   {
    startStudio();
    final PSlideRectangle rectangle = (PSlideRectangle)studio.getSlide().getChild(0);
    final PSlideText text = (PSlideText)studio.getSlide().getChild(1);
    select(rectangle);
    latch("ACTION_PROPERTY");
    ArrayList<ColorButton> colors = new ArrayList<ColorButton>();
    ArchiveTestClient.collect(find(TabPanelStudioForeAndBackground.class).get(0), ColorButton.class, colors);
    // The second colour button of the fore- and background tab sets the foreground, which the
    // assertion reads as a solid colour.
    chooseColor(colors.get(1), Color.red);
    ArrayList<BrushedMetalTextField> thickness = new ArrayList<BrushedMetalTextField>();
    ArchiveTestClient.collect(find(TabPanelStudioStroke.class).get(0), BrushedMetalTextField.class, thickness);
    // The first field of the stroke tab is the stroke thickness.
    enter(thickness.get(0), "5");
    assertEquals(Color.red, rectangle.getForeground().getSolidColor());
    assertEquals(5, rectangle.getStroke().getStrokeThickness());

    select(text);
    client.edt(new ArchiveTestClient.Job()
     {
      public void run()
       {
        ArrayList<BrushedMetalTextArea> area = new ArrayList<BrushedMetalTextArea>();
        ArchiveTestClient.collect(find(TabPanelStudioText.class).get(0), BrushedMetalTextArea.class, area);
        area.get(0).setText("Changed");
        // Ctrl+Enter is delivered straight to the text area's key bindings, which commit the text
        // to the component without focus or real key input.
        KeyStroke ctrlEnter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_MASK);
        area.get(0).processKeyBinding(ctrlEnter, new KeyEvent(area.get(0), KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_MASK, KeyEvent.VK_ENTER, '\n'), JComponent.WHEN_FOCUSED, true);
       }
     });
    assertEquals("Changed", text.getText());

    // Saving is asynchronous, so the stored data is polled for up to 5 s until it contains the
    // changed text.
    client.edt(new ArchiveTestClient.Job() { public void run() { push("ACTION_STUDIO_SAVE"); } });
    long id = studio.getRecord().getId();
    String data = client.query(id).getData();
    for (int i = 0; i < 100 && !data.contains("Changed"); i++)
     {
      Thread.sleep(50);
      data = client.query(id).getData();
     }
    Slide saved = SlideUtility.xmlToSlide(data);
    assertEquals(Color.red, ((PSlideRectangle)saved.getChild(0)).getForeground().getSolidColor());
    assertEquals(5, ((PSlideRectangle)saved.getChild(0)).getStroke().getStrokeThickness());
    assertEquals("Changed", ((PSlideText)saved.getChild(1)).getText());
   }
 } // class StudioDialogsTest
