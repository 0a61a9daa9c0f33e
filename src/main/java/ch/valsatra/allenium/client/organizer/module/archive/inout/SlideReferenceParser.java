/*
 * Scans a slide's XML with SAX and collects the distinct ids of images and movies, the lob
 * references, and of shapes that the slide's components point to. parse must run first: it creates
 * fresh lists and then drives the parser, which calls startElement for each element. Each
 * recognised component element passes one or more attribute values to addLobReference or
 * addShapeReference. These drop missing values and duplicates, so each list keeps first-seen order
 * with no repeats. A failure inside one element is logged as a warning and scanning goes on.
 */
package ch.valsatra.allenium.client.organizer.module.archive.inout;

import ch.valsatra.util.Logging;
import ch.valsatra.xml.XmlSaxHandler;
import ch.valsatra.xml.XmlSaxParser;
import ch.valsatra.xml.XmlUtility;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * XML SAX Parser for slide references
 */
public class SlideReferenceParser extends XmlSaxHandler
{
    // Image references
    private ArrayList<String> lobReferences;

    // Shape references
    private ArrayList<String> shapeReferences;

    /**
     * Parses the xml document
     * @param aXmldoc Xml document
     * @throws ParserConfigurationException Parser exception
     * @throws SAXException Parser exception
     * @throws IOException IO exception
     */
    public void parse(String aXmldoc) throws ParserConfigurationException,
            SAXException, IOException
    {
        // Fresh lists on every call replace earlier results; the getters return null until parse
        // has run once.
        lobReferences = new ArrayList<String>();
        shapeReferences = new ArrayList<String>();

        XmlSaxParser saxParser = XmlUtility.createSaxParser();
        saxParser.parse(aXmldoc, this);
    }

    /**
     * Returns the image references
     * @return Image references
     */
    public ArrayList<String> getLobReferences()
    {
        return lobReferences;
    }

    /**
     * Returns the shape references
     * @return Shape references
     */
    public ArrayList<String> getShapeReferences()
    {
        return shapeReferences;
    }

    /*@see ch.valsatra.xml.XmlSaxHandler#startElement(java.lang.String,
      Attributes)*/
    protected void startElement(String aName, Attributes aAttributes)
            throws SAXException
    {
        // No exception, continue parsing
        try
        {
            // Element names are matched exactly and case-sensitively; other elements contribute
            // nothing.
            if(aName.equals("COMP_IMAGE"))
            {
                addLobReference(aAttributes.getValue("imageid"));
            }
            else if(aName.equals("COMP_BUTTON"))
            {
                // A button contributes up to three image ids, and any state image it lacks is
                // skipped.
                addLobReference(aAttributes.getValue("normalimage"));
                addLobReference(aAttributes.getValue("pressedimage"));
                addLobReference(aAttributes.getValue("disabledimage"));
            }
            else if(aName.equals("COMP_SHAPE"))
            {
                addShapeReference(aAttributes.getValue("shapeid"));
            }
            else if(aName.equals("COMP_MOVIE"))
            {
                // Movie ids go into the same lob list as image ids.
                addLobReference(aAttributes.getValue("movieid"));
            }
        }
        catch(Throwable ex)
        {
            // Any throwable is logged and swallowed, so a problem in one element does not stop the
            // other references from being collected.
            Logging.logWarning(ex);
        }
    }

    /*@see ch.valsatra.xml.XmlSaxHandler#endElement(java.lang.String)*/
    protected void endElement(String aName) throws SAXException
    {
    }

    /*@see ch.valsatra.xml.XmlSaxHandler#dataElement(java.lang.String,
      java.lang.String)*/
    protected void dataElement(String aName, String aData) throws SAXException
    {
    }

    private void addLobReference(String aId)
    {
        // A missing attribute yields null, which is ignored instead of stored.
        if(aId == null)
        {
            return;
        }
        // contains is a linear scan. An imageid "7" seen on two elements produces one entry.
        if(!lobReferences.contains(aId))
        {
            lobReferences.add(aId);
        }
    }

    private void addShapeReference(String aId)
    {
        if(aId == null)
        {
            return;
        }
        // Same rule as for lob references: shape ids are kept once, in the order first seen.
        if(!shapeReferences.contains(aId))
        {
            shapeReferences.add(aId);
        }
    }
}
