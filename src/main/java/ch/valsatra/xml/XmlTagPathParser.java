package ch.valsatra.xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Special SAX XML handler. It scaned a xml and generate a path name for each
 * data field found.
 */
public class XmlTagPathParser extends XmlSaxHandler {
	/**
	 * used during parsing
	 */
	private ArrayList<String> pathList;

	/**
	 * Result map of the parsed xml.
	 */
	private HashMap<String, String> tagList;

	/**
	 * Parse a xml string into a map of dot separated tag paths and their
	 * values. Attributes are stored under the tag path followed by the
	 * attribute name.
	 *
	 * @param aXmlDoc
	 *            xml document as string
	 * @param aPrefix
	 *            initial path
	 *
	 * @return xml data in a map form.
	 *
	 * @throws javax.xml.parsers.ParserConfigurationException
	 *             xml parsing problem
	 * @throws SAXException
	 *             SAX related problem
	 * @throws java.io.IOException
	 *             IO problem
	 */
	public HashMap<String, String> parse(String aXmlDoc, String aPrefix) throws ParserConfigurationException, SAXException, IOException {
		// Fresh state on every call. The returned map is the live result, and the next call
		// allocates a new one, so earlier results stay untouched.
		this.pathList = new ArrayList<String>();
		this.tagList = new HashMap<String, String>();

		// The prefix becomes the first path element: prefix "cfg" gives "cfg.DIALOG.name". A
		// prefix with dots is used as it is.
		if (aPrefix != null && aPrefix.length() > 0)
			this.pathList.add(aPrefix);
		if (aXmlDoc != null && aXmlDoc.length() > 0) {
			XmlSaxParser saxParser;
			saxParser = XmlUtility.createSaxParser();
			saxParser.parse(aXmlDoc, this);
		}
		return this.tagList;
	}

	@Override
	protected void startElement(String aName, Attributes aAttributes) throws SAXException {
		// Push before handling attributes, so attribute keys include the element itself.
		this.pathList.add(aName);

		if (aAttributes != null && aAttributes.getLength() > 0) {
			// path prefix including the current element
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < pathList.size(); i++) {
				sb.append(pathList.get(i));
				sb.append('.');
			}

			// create additional entries based on path and attributes
			for (int i = 0; i < aAttributes.getLength(); i++) {
				String name = aAttributes.getLocalName(i);
				// SAX leaves the local name empty when namespaces are not processed, so fall back
				// to the qualified name.
				if ("".equals(name))
					name = aAttributes.getQName(i);

				StringBuffer tagname = new StringBuffer();
				tagname.append(sb);
				tagname.append(name);

				// Equal keys overwrite. An attribute "name" on DIALOG and a child <name> element
				// both map to "DIALOG.name", and the later one wins.
				this.tagList.put(tagname.toString(), aAttributes.getValue(i));
			}
		}
	}

	@Override
	protected void endElement(String aName) throws SAXException {
		// The guard keeps an unbalanced end event from throwing on an empty list.
		if (this.pathList.size() > 0)
			this.pathList.remove(pathList.size() - 1);
	}

	@Override
	protected void dataElement(String aName, String aData) throws SAXException {
		// convert path to a nice name -> join elements
		StringBuffer sb = new StringBuffer();
		// aName is ignored; the key comes from the path stack. Repeated data for the same path,
		// such as sibling INT tags, keeps only the last value.
		for (int i = 0; i < this.pathList.size(); i++) {
			if (i != 0)
				sb.append('.');

			sb.append(this.pathList.get(i));
		}

		// remember params
		this.tagList.put(sb.toString(), aData);
	}
}
