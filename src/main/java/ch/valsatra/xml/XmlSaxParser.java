package ch.valsatra.xml;

import ch.valsatra.xml.parser.XMLParser;
import ch.valsatra.xml.parser.XMLStreamReader;
import ch.valsatra.xml.parser.XMLStringReader;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.xml.sax.SAXException;

/**
 * small wrapper around the original XML SAX parser. The class simplifes access
 * and hides the complexity of the parser functions.
 */
public class XmlSaxParser {

	/**
	 * the real xml parser
	 */
	private XMLParser parser;

	/**
	 * Constructor sets up the object
	 */
	public XmlSaxParser() {
		this.parser = new XMLParser();
	}

	/**
	 * Parser a string.
	 *
	 * @param aXmlDoc
	 *            XML data as string
	 * @param aHandler
	 *            SAX compatible XML responder
	 *
	 * @throws SAXException
	 *             standard SAX parsing error
	 */
	public void parse(String aXmlDoc, XmlSaxHandler aHandler) throws SAXException {
		// parseXML receives only the handler, so the input must be attached to it before the call.
		aHandler.setXmlReader(new XMLStringReader(aXmlDoc));
		this.parser.parseXML(aHandler);
	}

	/**
	 * Parser a stream.
	 *
	 * @param aStream
	 *            stream with the xml data
	 * @param aHandler
	 *            SAX compatible XML responder
	 *
	 * @throws SAXException
	 *             standard SAX parsing error
	 */
	public void parse(InputStream aStream, XmlSaxHandler aHandler) throws SAXException {
		aHandler.setXmlReader(new XMLStreamReader(aStream));
		this.parser.parseXML(aHandler);
	}

	/**
	 * Parse a stream for a special tag. This makes the the tag specific handling
	 * of XML streams very simple.
	 *
	 * @param aStream
	 *            stream with the xml data
	 * @param aInitialTag
	 *            initial tag identifier
	 * @param aEncoding
	 *            custom encoding (optional)
	 * @param aHandler
	 *            SAX compatible XML responder
	 *
	 * @throws UnsupportedEncodingException
	 *             invalid (encoding) or not supported encoding parameter
	 * @throws SAXException
	 *             standard SAX parsing error
	 */
	public void parse(InputStream aStream, String aInitialTag, String aEncoding, XmlSaxHandler aHandler) throws SAXException, UnsupportedEncodingException {
		XMLStreamReader reader;

		reader = new XMLStreamReader(aStream);
		// The initial tag is set even when null. The encoding is set only when one is given, so
		// otherwise the reader keeps its own setting.
		reader.setInitialTag(aInitialTag);
		if (aEncoding != null)
			reader.setEncoding(aEncoding);

		// Attach the fully configured reader last, so the parser never sees a half-set-up reader.
		aHandler.setXmlReader(reader);
		this.parser.parseXML(aHandler);
	}
}
