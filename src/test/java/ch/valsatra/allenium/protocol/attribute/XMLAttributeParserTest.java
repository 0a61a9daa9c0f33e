/*
 * Writes attributes holding XML special characters, a line break, surrounding spaces, a non-ASCII
 * letter and an empty value, then checks that parsing gives back an equal map.
 */
package ch.valsatra.allenium.protocol.attribute;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;

public class XMLAttributeParserTest
{
  @Test
  public void attributesWrittenAsXmlReadBackEqual() throws Exception
  {
    HashMap<String, String> attributes = new HashMap<String, String>();
    attributes.put("name", "a<b & 'c' \"d\" >");
    attributes.put("comment", "line one\nline two");
    attributes.put("city", " Z\u00fcrich ");
    attributes.put("empty", "");

    String xml = XMLAttributeParser.createXML(attributes);

    // Map equality compares every key and value, so one lost entry or changed character fails.
    assertEquals(attributes, new XMLAttributeParser().parse(xml));
  }
}
