package ch.valsatra.allenium.media.pslide;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.Attributes;

/**
 * setAttributes reads a node's attributes. writeXMLAttributes writes them back, and writeXML
 * writes the whole node.
 */
public interface SlideXmlInterface {

	/**
	 * Parses the node's attributes.
	 */
	public void setAttributes(Attributes xmlAttrs);

	public void writeXML(Writer v) throws IOException;
	
	/**
	 * Write's the attributes to the XML-file
	 */
	public void writeXMLAttributes(Writer v) throws IOException;	
}
