/*
 * Parses a slide XML string with SAX and passes every element event on to a version-specific
 * reader. parse clears the reader, and the first element's version attribute then picks a new one,
 * which handles the rest of that document. getSlide returns that reader's result.
 */
package ch.valsatra.allenium.media.pslide.util.reader;

import ch.valsatra.allenium.media.pslide.Slide;
import ch.valsatra.runtime.ValsaTraException;
import ch.valsatra.util.Logging;
import ch.valsatra.xml.XmlSaxHandler;
import ch.valsatra.xml.XmlSaxParser;
import ch.valsatra.xml.XmlUtility;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Slide xml reader.
 * 
 */
public class SlideXMLReader extends XmlSaxHandler
{
    /**
     * Constructor.
     */
    public SlideXMLReader()
    {
    }

    // Parse ----------------------------------------------

    /**
     * Parse the given xml document.
     */
    public void parse(String aXmlDoc)
        throws ParserConfigurationException, SAXException, IOException
    {
        // A null document returns at once without clearing reader, so getSlide still answers from
        // the previous parse.
        if (aXmlDoc == null)
        {
            return;
        }

        // Cleared so that the first element of this document selects a new reader.
        reader = null;
        XmlSaxParser saxParser = XmlUtility.createSaxParser();
        saxParser.parse(aXmlDoc, this);
    }


    // Slide ----------------------------------------------

    /**
     * Return the generated slide.
     */
    public Slide getSlide()
    {
        return reader.getSlide();
    }


    // XmlSaxHandler Interface -----------------------------

    /**
     * Notification of the start of an element <b>aName</b>
     * with a list of <b>aAttributes</b>.
     */
    protected void startElement(String aName, Attributes aAttributes)
        throws SAXException
    {
        // Only true for the first element of a document; all later elements reuse the chosen
        // reader.
        if (reader == null)
        {
            String version = aAttributes.getValue("version");
            // A root element without a version attribute is read as version 0.
            if (version == null)
                version = "0";
            try
            {
                reader = ReaderFactory.getReader(version);
            }
            catch (Throwable ex)
            {
                // A failed creation is only logged; reader stays null and the check below reports
                // it.
                Logging.logWarning(ex);
            }
        }
        if (reader == null)
        {
            // An unknown version, or a failed creation, ends the parse with error 90004 naming the
            // element.
            throw new SAXException(new ValsaTraException(90004, aName));
        }
        reader.startElement(aName, aAttributes);
    }

    /**
     * Notification of the end of an element.
     */
    protected void endElement(String aName)
        throws SAXException
    {
        reader.endElement(aName);
    }

    /**
     * Notification of data associated with an element.
     */
    protected void dataElement(String aName, String aData)
        throws SAXException
    {
        // Data events that have no element name are dropped.
        if (aName != null)
            reader.dataElement(aName, aData);
    }

    // Members --------------------------------------------	

    /**
     * Current slidereader.
     */
    private SlideReaderInterface reader;

}
