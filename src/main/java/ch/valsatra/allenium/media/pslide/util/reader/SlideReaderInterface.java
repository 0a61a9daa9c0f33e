package ch.valsatra.allenium.media.pslide.util.reader;

import ch.valsatra.allenium.media.pslide.Slide;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Interface to slide xml readers.
 * 
 */
public interface SlideReaderInterface
{
    /**
     * Notification of the start of an element <b>aName</b>
     * with a list of <b>aAttributes</b>.
     */
    public void startElement(String aName, Attributes aAttributes)
        throws SAXException;

    /**
     * Notification of the end of an element.
     */
    public void endElement(String aName)
        throws SAXException;

    /**
     * Notification of data associated with an element.
     */
    public void dataElement(String aName, String aData)
        throws SAXException;

    /**
     * Return the generated slide.
     */
    public Slide getSlide();
}
