package ch.valsatra.xml;

import ch.valsatra.util.Logging;
import ch.valsatra.xml.parser.XMLReader;
import ch.valsatra.xml.parser.XMLResponder;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * base class for all SAX parser. This class uses an event oriented handling of
 * the xml data.
 */
public abstract class XmlSaxHandler implements XMLResponder {

	/**
	 * current tag name
	 */
	private String tagName;

	/**
	 * XML parser reader.
	 */
	private XMLReader reader;

	/**
	 * new element
	 *
	 * @param aName
	 *            name of the new XML tag
	 * @param aAttributes
	 *            attributes of the new XML tag
	 *
	 * @throws SAXException
	 *             SAX parser sand boxed error handling
	 */
	protected abstract void startElement(String aName, Attributes aAttributes) throws SAXException;

	/**
	 * end of an element
	 *
	 * @param aName
	 *            name of the closed XML tag
	 *
	 * @throws SAXException
	 *             SAX parser sand boxed error handling
	 */
	protected abstract void endElement(String aName) throws SAXException;

	/**
	 * element with data are parsed
	 *
	 * @param aName
	 *            name of the new XML data tag
	 * @param aData
	 *            data payload of the tag
	 *
	 * @throws SAXException
	 *             SAX parser sand boxed error handling
	 */
	protected abstract void dataElement(String aName, String aData) throws SAXException;

	/**
	 * @see XMLResponder#recordElementStart
	 * @param aName
	 *            name of the new XML tag
	 * @param attrs
	 *            attributes of the new XML tag
	 *
	 * @throws SAXException
	 *             SAX parser sand boxed error handling
	 */
	@Override
	public void recordElementStart(String aName, Attributes attrs) throws SAXException {
		// Remembered before delegating so recordCharData can report it. It is never cleared, so
		// text after a closing tag is reported with the name of the last opened element.
		this.tagName = aName;
		// A subclass may throw here to stop the parse early, as XmlFirstTagParser does.
		this.startElement(aName, attrs);
	}

	/**
	 * @see XMLResponder#recordElementEnd
	 *
	 * @param aName
	 *            name of the new XML tag
	 *
	 * @throws SAXException
	 *             SAX parser sand boxed error handling
	 */
	@Override
	public void recordElementEnd(String aName) throws SAXException {
		this.endElement(aName);
	}

	/**
	 * @see XMLResponder#recordCharData
	 * @param charData
	 *            data payload of the tag
	 */
	@Override
	public void recordCharData(String charData) {
		// recordCharData declares no exception, so any failure in dataElement, including a
		// SAXException or an Error, is only logged. The text is lost and parsing continues.
		try {
			this.dataElement(this.tagName, charData);
		} catch (Throwable ex) {
			Logging.logWarning(ex);
		}
	}

	/**
	 * @see XMLResponder#recordComment
	 */
	@Override
	public void recordComment(String comment) {
	}

	/**
	 * @see XMLResponder#getDocumentReader
	 *
	 * @throws SAXException
	 *             SAX related handling error
	 *
	 * @return XMLReader current read connected to this handler
	 */
	@Override
	public XMLReader getDocumentReader() throws SAXException {
		// Null until setXmlReader is called. XmlSaxParser attaches a reader before every parseXML
		// call.
		return this.reader;
	}

	/**
	 * set the xml parser
	 * @param aReader xml parser
	 */
	void setXmlReader(XMLReader aReader) {
		// Package-private, so only classes in this package can attach input. A new call replaces
		// the previous reader, so a handler serves one parse at a time.
		this.reader = aReader;
	}

	/**
	 * @see XMLResponder#resolveExternalEntity
	 *
	 * @throws SAXException
	 *             SAX related handling error
	 *
	 * @return XMLReader always null
	 */
	@Override
	public XMLReader resolveExternalEntity(String name, String pubID, String sysID) throws SAXException {
		// Always null: this handler supplies no reader for external entities.
		return null;
	}

	/**
	 * @see XMLResponder#resolveDTDEntity
	 *
	 * @throws SAXException
	 *             SAX related handling error
	 *
	 * @return XMLReader always null
	 */
	@Override
	public XMLReader resolveDTDEntity(String name, String pubID, String sysID) throws SAXException {
		// Always null: this handler supplies no reader for DTD entities.
		return null;
	}

	@Override
	public void recordNotationDeclaration(String name, String pubID, String sysID) throws SAXException {
	}

	@Override
	public void recordEntityDeclaration(String name, String value, String pubID, String sysID, String notation) throws SAXException {
	}

	@Override
	public void recordElementDeclaration(String name, String content) throws SAXException {
	}

	@Override
	public void recordAttlistDeclaration(String element, String attr, boolean notation, String type, String defmod, String def) throws SAXException {
	}

	@Override
	public void recordDoctypeDeclaration(String name, String pubID, String sysID) throws SAXException {
	}

	@Override
	public void recordDocStart() {
	}

	@Override
	public void recordDocEnd() {
	}

	@Override
	public void recordPI(String name, String value) throws SAXException {
	}
}
