package ch.valsatra.xml;

import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * XML utility class. This single place is responsible for dealing with XML da
 * data. This helps to get a nice and unique behavior. Additionally we can
 * switch to other functions with only one single change.
 */
public class XmlUtility {

	/**
	 * Factory Method to create a new SAX parser. Use this from out side and not
	 * the class directly. This way you do not need special include paths in
	 * your code.
	 *
	 * @return new sax parser ready to use
	 *
	 * @throws javax.xml.parsers.ParserConfigurationException
	 *             xml parser related exception
	 * @throws SAXException
	 *             xml parser related exception
	 */
	public static XmlSaxParser createSaxParser() throws ParserConfigurationException, SAXException {
		// Returns a new parser on every call, so callers never share parser state.
		return new XmlSaxParser();
	}

	/**
	 * replace xml reserved characters. This makes it possible to work with
	 * every kind of string in side an xml tag.
	 *
	 * @param s UTF16 string to replace reserved xml characters in.
	 *
	 * @return modified string
	 */
	static public String replaceXmlReservedChars(String s) {
		// Null and empty input both give "", so the result is never null.
		if ((s == null) || (s.length() == 0))
			return "";

		StringBuffer b = new StringBuffer(s);
		StringBuffer r = new StringBuffer();
		int length = b.length();
		for (int i = 0; i < length; i++) {
			// Single pass, so the entities this produces are not escaped again. Example: "a<b &
			// 'c'" becomes "a&lt;b &amp; &apos;c&apos;". Text that is already escaped is escaped
			// again: "&amp;" becomes "&amp;amp;".
			switch (b.charAt(i)) {
			case '"':
				r.append("&quot;");
				break;
			case '\'':
				r.append("&apos;");
				break;
			case '&':
				r.append("&amp;");
				break;
			case '<':
				r.append("&lt;");
				break;
			case '>':
				r.append("&gt;");
				break;
			default:
				r.append(b.charAt(i));
				break;
			}
		}
		return r.toString();
	}

	/**
	 * Convert attribute list in a map model
	 * @param attrs attribute list 
	 * @return map
	 */
	public static HashMap<String, String> attributeToHashMap(Attributes attrs) {
		HashMap<String, String> map = new HashMap<String, String>();
		// attrs must not be null.
		int size = attrs.getLength();
		for (int i = 0; i < size; i++)
			map.put(attrs.getQName(i), attrs.getValue(i));
		return map;
	}
}
