package ch.valsatra.svg.xml;

import java.net.URL;

import org.w3c.dom.Element;

/**
 * Interface for XML Elements supporting read operation.
 * 
 */
public interface ReadableXMLElement {
    /**
     * Specifies the interface for XML elements that support reading.
     * 
     * @param ele
     *            The DOM XML Element.
     */
    void read(final Element ele, URL baseUrl);
}
