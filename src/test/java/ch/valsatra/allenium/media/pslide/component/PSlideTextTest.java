/*
 * Checks PSlideText in two ways. First, slide XML read, written and read again keeps the text, its
 * escaped character and each text attribute. Second, a table row filled from a two-line variable
 * value grows both the height-constrained text and its cell. The font manager state object is
 * created once before the tests.
 */
package ch.valsatra.allenium.media.pslide.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import talnora.protocol.variable.VariableValue;

import ch.valsatra.allenium.client.runtime.FontManager;
import ch.valsatra.allenium.media.pslide.Slide;
import ch.valsatra.allenium.media.pslide.model.table.ModelTableTypePlainPaper;
import ch.valsatra.allenium.media.pslide.util.SlideUtility;
import ch.valsatra.piccolo.PFont;

import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

public class PSlideTextTest {

  @BeforeClass
  public static void registerFontManager() {
    // Created once for the class, before any slide or text is built.
    FontManager.createStateObject();
  }


  @Test
  public void readWriteKeepsTextAndAttributes() throws Exception {
    // The &amp; entity must come back as a plain ampersand; each attribute has a non-default value
    // so that a dropped attribute shows.
    String xml = "<?xml version=\"1.0\" ?><COMP_SLIDE width=\"400\" height=\"300\">" +
        "<COMP_TEXT x=\"10\" y=\"20\" width=\"200\" height=\"100\" text=\"Hello &amp; World\"" +
        " halign=\"right\" valign=\"bottom\" fittobounds=\"true\" linespacing=\"150\"" +
        " rotation=\"0.5\" leftindent=\"4\" topindent=\"2\" wordwrap=\"false\"" +
        " constrainheighttotextheight=\"true\" fontname=\"Dialog\" fontsize=\"12\"" +
        " fontstyle=\"bold\"/></COMP_SLIDE>";

    // Read, written and read again, so the asserts see what the writer produced and not only the
    // first parse.
    Slide slide = SlideUtility.xmlToSlide(SlideUtility.slideToXml(SlideUtility.xmlToSlide(xml)));
    PSlideText text = (PSlideText) slide.getChild(0);

    assertEquals("Hello & World", text.getText());
    // Right alignment reads back as a horizontal justification of 1, and bottom as a vertical one
    // of 1.
    assertEquals(1f, text.getHorizontalJustification(), 0f);
    assertEquals(1f, text.getVerticalJustification(), 0f);
    assertTrue(text.isFitToBounds());
    // The stored linespacing of 150 comes back as the factor 1.5.
    assertEquals(1.5, text.getLineSpacing(), 0);
    assertEquals(0.5, text.getRotation(), 1e-9);
    assertEquals(4, text.getLeftIndent());
    assertEquals(2, text.getTopIndent());
    assertFalse(text.isWordWrap());
    assertTrue(text.isConstrainHeightToTextHeight());
    // Name, bold style and size 12 are compared as one PFont.
    assertEquals(new PFont("Dialog", Font.BOLD, 12), text.getFont());
  }


  /**
   * The template text is constrained to its height, so filled with two lines it grows from 10 to
   * twice the height of one line, and the cell grows by the same amount.
   */
  @Test
  public void tableRowShowsVariableValue() {
    // Template cell with layout manager 1, 200 by 40, holding a 200 by 10 text bound to variable
    // title in category 5.
    PSlideCell template = new PSlideCell();
    template.setLayoutManagerId(1);
    template.setBounds(0, 0, 200, 40);
    PSlideText text = new PSlideText();
    text.setBounds(0, 0, 200, 10);
    text.setFont(new PFont("Dialog", Font.PLAIN, 12));
    text.setConstrainHeightToTextHeight(true);
    text.setVariableName("title");
    text.setVariableCategory(5);
    template.addChild(text);

    // The value holds a line break, so the filled text has two lines.
    PSlideCell row = new Rows().fill(template, "title", "first\nsecond");
    PSlideText filled = (PSlideText) row.getChild(0);

    assertEquals("first\nsecond", filled.getText());
    // A one-line text in the same font and constraint gives the reference height; the filled text
    // must be exactly twice it.
    PSlideText oneLine = new PSlideText("first");
    oneLine.setFont(new PFont("Dialog", Font.PLAIN, 12));
    oneLine.setConstrainHeightToTextHeight(true);
    oneLine.setBounds(0, 0, 200, 40);
    assertEquals(2 * oneLine.getHeight(), filled.getHeight(), 1e-6);
    // The cell grows by the text's growth: if the filled text were 28 high, the row would be 40 +
    // 28 - 10 = 58.
    assertEquals(40 + filled.getHeight() - 10, row.getHeight(), 1e-6);
  }


  /** Fills one cloned row the way the table types do. */
  private static class Rows extends ModelTableTypePlainPaper {
    Rows() {
      super(null);
    }

    /**
     * Sets the template, one value map holding the named value, and category 5 to match the text,
     * then builds row 0.
     */
    PSlideCell fill(PSlideCell aTemplate, String aName, String aValue) {
      row = aTemplate;
      HashMap<String, VariableValue> values = new HashMap<String, VariableValue>();
      values.put(aName, new VariableValue(aName, aName, aValue, 0, 1));
      valueList = new ArrayList<HashMap<String, VariableValue>>();
      valueList.add(values);
      valueCategory = 5;
      return createTableRow(0);
    }
  }
}
