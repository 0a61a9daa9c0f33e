/*
 * Tests two XML parsers. One reads only the first element's name and attributes. The other
 * flattens a document into a map of dotted tag paths and rejects badly nested tags with
 * SAXException.
 */
package ch.valsatra.xml;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;
import org.xml.sax.SAXException;

public class XmlParserTest
{
  @Test
  public void firstTagParserGivesFirstTagAndItsAttributes() throws Exception
  {
    XmlFirstTagParser parser = new XmlFirstTagParser();
    // The prolog and the comment are skipped. The entity reference and character reference in the
    // attribute are decoded, so "a&amp;b&#33;" becomes "a&b!", and the nested element does not
    // appear in the result.
    parser.parse("<?xml version=\"1.0\" ?><!-- c --><COMP_SLIDE width=\"10\" note='a&amp;b&#33;'><x/></COMP_SLIDE>");

    assertEquals("COMP_SLIDE", parser.getName());
    HashMap<String, String> expected = new HashMap<String, String>();
    expected.put("width", "10");
    expected.put("note", "a&b!");
    assertEquals(expected, parser.getAttributes());
  }

  @Test
  public void tagPathParserGivesDottedKeysOfNestedDocument() throws Exception
  {
    String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n"
        + "<DIALOG name=\"AbstractFirmwareLowLevelForm\">\n"
        + "\t<DIALOG name=\"WinDialog\">\n"
        + "\t\t<INT name=\"Index1\">13</INT>\n"
        + "\t</DIALOG>\n"
        + "</DIALOG>\n";

    // An attribute key is the tag path plus "." and the attribute name. Element text is stored
    // under the tag path itself, and the whitespace between tags gives no entry.
    HashMap<String, String> expected = new HashMap<String, String>();
    expected.put("DIALOG.name", "AbstractFirmwareLowLevelForm");
    expected.put("DIALOG.DIALOG.name", "WinDialog");
    expected.put("DIALOG.DIALOG.INT.name", "Index1");
    expected.put("DIALOG.DIALOG.INT", "13");
    assertEquals(expected, new XmlTagPathParser().parse(xml, null));
  }

  @Test(expected = SAXException.class)
  public void crossedEndTagsAreRejected() throws Exception
  {
    // Closing "a" while "b" is still open makes the parse fail.
    new XmlTagPathParser().parse("<a><b></a></b>", null);
  }
}
