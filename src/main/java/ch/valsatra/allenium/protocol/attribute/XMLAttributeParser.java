package ch.valsatra.allenium.protocol.attribute;

import ch.valsatra.xml.XmlSaxHandler;
import ch.valsatra.xml.XmlSaxParser;
import ch.valsatra.xml.XmlUtility;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/***
 * Parser for XML attributes.
 */
public class XMLAttributeParser extends XmlSaxHandler
{
	private static final int STATE_IDLE = 0;
	private static final int STATE_ATTRIBUTE = 1;
	private int state;
	/**
	 * Never cleared, and parse returns this same map, so calling parse again on one instance adds
	 * to the earlier entries.
	 */
	private HashMap<String, String> attributes;

	/***
	 * Creates an attribute parser instance.
	 */
	public XMLAttributeParser()
	{
		super();
		this.state = STATE_IDLE;
		this.attributes = new HashMap<String, String>();
	}

	/***
	 * Creates an XML document of the attribute key/value pairs.
	 * @param aAttributes attributes
	 * @return XML document
	 */
	public static String createXML(HashMap<String, String> aAttributes)
	{
		StringBuffer sb = new StringBuffer();

		sb.append("<attributes>\n");

		// Keys become tag names as they are, without escaping; their order follows HashMap
		// iteration, not insertion.
		Iterator<String> iter = aAttributes.keySet().iterator();
		while (iter.hasNext())
		{
			String key = iter.next();
			String value = aAttributes.get(key);

			sb.append('<');
			sb.append(key);
			sb.append('>');
			sb.append(XmlUtility.replaceXmlReservedChars(value));
			sb.append("</");
			sb.append(key);
			sb.append(">\n");
		}

		sb.append("</attributes>");
		return sb.toString();

	}
	
	/***
	 * Parses the given XML document.
	 * @param aXmlDoc document to parse
	 * @return attribute key/value pairs
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public HashMap<String, String> parse(String aXmlDoc) throws ParserConfigurationException, SAXException, IOException
	{
		// Null or empty input gets a fresh empty map, not the parser's own map.
		if (aXmlDoc == null || aXmlDoc.length() == 0)
		{
			return new HashMap<String, String>();
		}
		
		XmlSaxParser saxParser = XmlUtility.createSaxParser();
		saxParser.parse(aXmlDoc, this);

		return this.attributes;
	}

	/***
	 * Returns the attribute key/value pairs.
	 * @return key/value pairs
	 */
	public HashMap<String, String> getAttributes()
	{
		return attributes;
	}

	/***
	 * Parsed the attribute as key/value with a key from the attribute name.
	 * 
	 * @see ch.valsatra.xml.XmlSaxHandler#startElement(String, Attributes)
	 */
	protected void startElement(String aName, Attributes aAttributes) throws SAXException
	{
		// The first element is the root: its XML attributes become entries. Every later element
		// becomes a key.
		if (state == STATE_IDLE)
		{
			// Set before the early return so that a root without attributes still hands later
			// elements to the branch below.
			this.state = STATE_ATTRIBUTE;

			// look for namespace parameter
			
			if (aAttributes == null || aAttributes.getLength() <= 0)
				return;
		
			for (int i = 0; i < aAttributes.getLength(); i++)
			{
				String name = aAttributes.getLocalName(i);
				// The local name is empty when the parser is not namespace aware, so the qualified
				// name is used instead.
				if ("".equals(name))
				{
					name = aAttributes.getQName(i);
				}
				String value = aAttributes.getValue(i);
				if (value == null)
				{
					value = "";
				}
				this.attributes.put(name, value);
			}	
		}
		else
		{
			// Registers elements that have no text with an empty value; dataElement overwrites it
			// when text follows.
			this.attributes.put(aName, "");
		}
	}

	protected void endElement(String aName) throws SAXException
	{
	}

	/***
	 * Stores the element data as key/value pair.
	 * @see ch.valsatra.xml.XmlSaxHandler#dataElement(java.lang.String, java.lang.String)
	 */
	protected void dataElement(String aName, String aData) throws SAXException
	{
		this.attributes.put(aName, aData);
	}

}
