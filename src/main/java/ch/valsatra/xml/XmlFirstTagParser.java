package ch.valsatra.xml;

import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Special SAX XML handler. It collects only the information of the first open
 * XML tag. It makes it possible to get quick information about the XML data
 * without parsing the whole document.
 */
public class XmlFirstTagParser extends XmlSaxHandler {

	/**
	 * used to stop the parser as soon as we got the first tag.
	 */
	private static final SAXException VoluntaryCompletion = new SAXException("Helper to terminate parser voluntary");

	/**
	 * Result information.
	 */
	private HashMap<String, String> tagList;

	/**
	 * Result information.
	 */
	private String name;

	/**
	 * Parse a xml string. Parsing stops as soon as the first XML tag name and
	 * its attributes are known.
	 *
	 * @param aXmlDoc
	 *            xml document as string
	 *
	 * @throws javax.xml.parsers.ParserConfigurationException
	 *             xml parsing problem
	 * @throws SAXException
	 *             SAX related problem
	 * @throws java.io.IOException
	 *             IO problem
	 */
	public void parse(String aXmlDoc) throws ParserConfigurationException, SAXException, IOException {
		// Reset before the early return, so after empty or null input the getters give a null name
		// and an empty map, not results from an earlier call.
		this.name = null;
		this.tagList = new HashMap<String, String>();

		if (aXmlDoc == null || aXmlDoc.length() <= 0)
			return;

		XmlSaxParser saxParser;
		saxParser = XmlUtility.createSaxParser();

		try {
			// A successful run always ends with startElement throwing VoluntaryCompletion. The
			// identity check swallows only that shared instance, and every other SAXException
			// propagates.
			saxParser.parse(aXmlDoc, this);
		} catch (SAXException ex) {
			// we do not real have an error here. This is only a helper
			if (ex != VoluntaryCompletion)
				throw ex;
		}
	}

	/**
	 * Get internal data containing the attribute list of the first tag that was
	 * parsed.
	 *
	 * @return first tag attributes.
	 */
	public HashMap<String, String> getAttributes() {
		return tagList;
	}

	/**
	 * Get the tag name of the first tag that was parsed.
	 *
	 * @return tag name
	 */
	public String getName() {
		return name;
	}

	/**
	 * start element callback. if the first tag is found then the parser will be
	 * canceled because we have already collected the data.
	 *
	 */
	@Override
	protected void startElement(String aName, Attributes aAttributes) throws SAXException {
		// Results are stored before throwing so they survive the abort. Attributes are keyed by
		// qualified name.
		this.name = aName;
		this.tagList = XmlUtility.attributeToHashMap(aAttributes);

		// this is a volantary termination
		throw VoluntaryCompletion;
	}

	@Override
	protected void endElement(String aName) throws SAXException {
	}

	@Override
	protected void dataElement(String aName, String aData) throws SAXException {
	}
}
