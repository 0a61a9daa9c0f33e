/*
 * Reads a slide export XML document with SAX and builds three results from it: one slide node
 * record, a list of image entries and a list of shape node records. parse resets all three results
 * and the state to idle, then hands the text to the shared SAX parser, which calls back
 * startElement and endElement. A three-value state field records whether parsing is inside a slide
 * element, a reference element or neither, and each element is read only according to that state.
 * Every value comes from element attributes, so dataElement does nothing. The getters return
 * whatever the last parse filled in, or null if parse was never called.
 */
package ch.valsatra.allenium.client.organizer.module.archive.inout;

import talnora.protocol.acp.AcpDataInterfaceMap;
import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.media.pslide.util.SlideLobData;
import ch.valsatra.allenium.media.pslide.util.SlideUtility;
import ch.valsatra.xml.XmlSaxHandler;
import ch.valsatra.xml.XmlSaxParser;
import ch.valsatra.xml.XmlUtility;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Import parser for slide documents
 */
public class SlideImportParser extends XmlSaxHandler
{
    // Slide record
    private AcpNodeRecord slideRecord;

    // Images
    private ArrayList<SlideLobData> lobs;

    // Shapes
    private ArrayList<AcpNodeRecord> shapes;

    /**
     * Section states: outside any known section, inside a slide element, or inside a reference
     * element.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_SLIDE = 1;
    private static final int STATE_REFERENCE = 2;

    /**
     * Changed only by parse, by a slide or reference start tag while idle, and by the matching end
     * tag.
     */
    private int state = STATE_IDLE;

    /**
     * Parses the xml document
     * @param aXmldoc Xml document
     * @throws ParserConfigurationException Parser exception
     * @throws SAXException Parser exception
     * @throws IOException IO exception
     */
    public void parse(byte[] aXmldoc) throws ParserConfigurationException,
            SAXException, IOException
    {
        // Decodes the bytes with the platform default character set, then delegates to the String
        // overload.
        parse(new String(aXmldoc));
    }

    /**
     * Parses the xml document
     * @param aXmlDoc Xml document
     * @throws ParserConfigurationException Parser exception
     * @throws SAXException Parser exception
     * @throws IOException IO exception
     */
    public void parse(String aXmlDoc) throws ParserConfigurationException,
            SAXException, IOException
    {
        // New containers on every call, so a second parse replaces the earlier results instead of
        // appending to them; the record starts with type 3 and may switch to 4 when a template
        // document is found.
        slideRecord = new AcpNodeRecord(3);
        lobs = new ArrayList<SlideLobData>();
        shapes =  new ArrayList<AcpNodeRecord>();
        // Reset in case an earlier parse stopped with an exception inside a section and left the
        // state non-idle.
        state = STATE_IDLE;
        XmlSaxParser saxParser = XmlUtility.createSaxParser();
        saxParser.parse(aXmlDoc, this);
    }

    /**
     * Returns the slide record
     * @return Slide record
     */
    public AcpNodeRecord getSlideRecord()
    {
        return slideRecord;
    }

    /**
     * Returns the images
     * @return List of images
     */
    public ArrayList<SlideLobData> getLobs()
    {
        return lobs;
    }

    /**
     * Returns the shapes
     * @return List of shapes
     */
    public ArrayList<AcpNodeRecord> getShapes()
    {
        return shapes;
    }

    /*@see ch.valsatra.xml.XmlSaxHandler#startElement(java.lang.String,
      org.xml.sax.Attributes)*/
    protected void startElement(String aName, Attributes aAttributes)
            throws SAXException
    {
        switch(state)
        {
            case STATE_IDLE:
            {
                // While idle, only slide and reference open a section; any other element is
                // ignored until one of them appears.
                if(aName.equals("slide"))
                {
                    state = STATE_SLIDE;
                }
                else if(aName.equals("reference"))
                {
                    state = STATE_REFERENCE;
                }
            }
            break;
            case STATE_SLIDE:
            {
                if(aName.equals("name"))
                {
                    // Slide fields are taken from each child element's value attribute, not from
                    // its text.
                    slideRecord.setIdentifier(aAttributes.getValue("value"));
                }
                else if(aName.equals("comment"))
                {
                    slideRecord.setComment(aAttributes.getValue("value"));
                }
                else if(aName.equals("attributes"))
                {
                    // Any failure while building the attribute map becomes a SAXException carrying
                    // only the message, which aborts the whole parse.
                    try
                    {
                        slideRecord.setAttributes(new AcpDataInterfaceMap(
                                aAttributes.getValue("value")));
                    }
                    catch(Throwable ex)
                    {
                        throw new SAXException(ex.getLocalizedMessage());
                    }
                }
                else if(aName.equals("document"))
                {
                    // The data must be stored before the check, because isTemplateSlide reads it
                    // back through getData.
                    slideRecord.setData(aAttributes.getValue("value"));
                    if(SlideUtility.isTemplateSlide(slideRecord.getData()))
                    {
                        slideRecord.setType(4);
                    }
                }
                else if(aName.equals("size"))
                {
                    slideRecord.getAttributes().set(
                            "size", aAttributes.getValue("value"));
                }
            }
            break;
            case STATE_REFERENCE:
            {
                if(aName.equals("image"))
                {
                    // Integer.parseInt throws NumberFormatException if index is missing or not
                    // numeric, and that propagates out of parse as is.
                    int index = Integer.parseInt(aAttributes.getValue("index"));

                    SlideLobData ir =  new SlideLobData();
                    // Each image gets its own type 6 node record, wrapped in a SlideLobData entry.
                    AcpNodeRecord node = new AcpNodeRecord(6);
                    ir.setNodeRecord(node);

                    node.setIdentifier(aAttributes.getValue("name"));
                    node.setComment(aAttributes.getValue("comment"));

                    // The attribute values are stored as the raw strings from the element; a
                    // missing attribute is stored as null.
                    node.getAttributes().set("extension", aAttributes.getValue("type"));
                    node.getAttributes().set("size", aAttributes.getValue("size"));
                    node.getAttributes().set("width", aAttributes.getValue("width"));
                    node.getAttributes().set("height", aAttributes.getValue("height"));

                    node.setData(aAttributes.getValue("file"));
                    // resourceId is preferred and id is the fallback; if both are absent,
                    // Long.parseLong(null) throws NumberFormatException.
                    String id = aAttributes.getValue("resourceId");
                    if (id == null)
                    	id = aAttributes.getValue("id");
                    node.setId(Long.parseLong(id));

                    // add(index, ...) needs index to be between 0 and the current list size.
                    // Indexes 0 then 1 work, but 0 then 2 throw IndexOutOfBoundsException because
                    // the list holds only one entry.
                    lobs.add(index, ir);
                }
                else if(aName.equals("shape"))
                {
                    int index = Integer.parseInt(aAttributes.getValue("index"));

                    // Shapes are type 7 records stored directly. Unlike images they have no type
                    // or size attributes and no id fallback.
                    AcpNodeRecord node = new AcpNodeRecord(7);
                    node.setIdentifier(aAttributes.getValue("name"));
                    node.setComment(aAttributes.getValue("comment"));

                    node.getAttributes().set("width", aAttributes.getValue("width"));
                    node.getAttributes().set("height", aAttributes.getValue("height"));

                    node.setData(aAttributes.getValue("file"));
                    node.setId(Long.parseLong(aAttributes.getValue("resourceId")));

                    // The same insertion rule applies: each shape index must not exceed the number
                    // of shapes already read.
                    shapes.add(index, node);
                }
            }
        }
    }

    /*@see ch.valsatra.xml.XmlSaxHandler#endElement(java.lang.String)*/
    protected void endElement(String aName) throws SAXException
    {
        // Only the closing tag that matches the open section returns to idle, so closing tags of
        // nested children leave the state unchanged.
        if((state == STATE_SLIDE && aName.equals("slide"))
                || (state == STATE_REFERENCE && aName.equals("reference")))
        {
            state = STATE_IDLE;
        }
    }

    /*@see ch.valsatra.xml.XmlSaxHandler#dataElement(java.lang.String,
      java.lang.String)*/
    protected void dataElement(String aName, String aData) throws SAXException
    {
    }
}
