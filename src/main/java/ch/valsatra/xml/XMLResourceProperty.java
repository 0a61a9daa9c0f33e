package ch.valsatra.xml;

import ch.valsatra.util.Logging;
import ch.valsatra.util.StringUtility;
import ch.valsatra.util.SystemUtility;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * internal class helper used to load and store a XML property resource.
 *
 * Lookup is done using a path as format.
 *
 * Example:
 *
 * <PRE>
 * &lt;?xml version="1.0" encoding="UTF-8" ?>
 * &lt;DIALOG name="AbstractFirmwareLowLevelForm">
 * 	&lt;DIALOG name="WinDialog">
 * 		&lt;INT name="Index1">13&lt;/INT>
 * 	&lt;/DIALOG>
 * &lt;/DIALOG>
 * </PRE>
 *
 * Data
 *
 * <PRE>
 * DIALOG.name=AbstractFirmwareLowLevelForm
 * DIALOG.DIALOG.name=WinDialog
 * DIALOG.DIALOG.INT.name=Index1
 * DIALOG.DIALOG.INT=13
 * </PRE>
 */
public class XMLResourceProperty {
	/**
	 * The real storage of the properties.
	 */
	private HashMap<String, String> properties;

	/**
	 * Constructor, initialize the internal data structures.
	 */
	public XMLResourceProperty() {
		properties = new HashMap<String, String>();
	}

	/**
	 * Constructor. Set the data from a existing property file. It must have the
	 * structure defined above.
	 *
	 * @param aPropertyFile
	 *            path to the real property file
	 *
	 * @throws java.io.IOException
	 *             Error hadling during loading the file
	 * @throws javax.xml.parsers.ParserConfigurationException
	 *             XML parser related error
	 * @throws SAXException
	 *             parsing related error
	 */
	public XMLResourceProperty(String aPropertyFile) throws IOException, ParserConfigurationException, SAXException {
		// A null result is reported as a missing file, so callers get an IOException for both a
		// missing resource and a failed read.
		byte[] data = SystemUtility.getResourceAsByteArray(aPropertyFile);
		if (data == null)
			throw new IOException("File not found: " + aPropertyFile);
		// Decodes as UTF-8. The encoding named in the XML declaration is
		// not consulted at this step.
		String xmlDoc = new String(data, StandardCharsets.UTF_8);
		XmlTagPathParser parser = new XmlTagPathParser();
		// A null prefix makes every key start at the root tag, as in "DIALOG.DIALOG.INT" in the
		// class example.
		this.properties = parser.parse(xmlDoc, null);
	}

	/**
	 * Set the properties from a buffer. This must have the structure defined
	 * above.
	 *
	 * @param aPropertyData
	 *            buffer string with XML property file definition
	 *
	 * @throws javax.xml.parsers.ParserConfigurationException
	 *             XML parser related error
	 * @throws SAXException
	 *             parsing related error
	 * @throws java.io.IOException
	 *             other error contamination
	 */
	public void setPropertyData(String aPropertyData) throws ParserConfigurationException, SAXException, IOException {
		XmlTagPathParser parser = new XmlTagPathParser();
		// Replaces the whole map. Properties set or loaded earlier are dropped, not merged.
		this.properties = parser.parse(aPropertyData, null);
	}

	/**
	 * Get a string property.
	 *
	 * @param key
	 *            property path. The entries are separated with a . sign.
	 * @param defaultValue
	 *            returnd value if path could not be found
	 *
	 * @return property value
	 */
	public String getStringProperty(String key, String defaultValue) {
		String prop;

		prop = this.properties.get(key);
		// Only a missing key yields the default. A stored empty string is returned as it is.
		return prop == null ? defaultValue : prop;
	}

	/**
	 * Set a string property.
	 * 
	 * @param aKey
	 *            property path. The entries are separated with a . sign.
	 * @param aValue
	 *            value to store; null removes the entry
	 */
	public void setStringProperty(String aKey, String aValue) {
		// Nulls are never stored, so the getters can treat a null lookup as "key absent".
		if (aValue != null)
			this.properties.put(aKey, aValue);
		else
			this.properties.remove(aKey);
	}

	/**
	 * Get an int property.
	 *
	 * @param key
	 *            property path. The entries are separated with a . sign.
	 * @param defaultValue
	 *            returnd value if path could not be found
	 *
	 * @return property value
	 */
	public int getIntegerProperty(String key, int defaultValue) {
		String prop;

		prop = this.properties.get(key);
		if (prop == null)
			return defaultValue;

		// A present but unparsable value, such as "13 " or "0x0D", logs a warning and falls back
		// to the default instead of throwing.
		try {
			return Integer.parseInt(prop);
		} catch (Throwable e) {
			Logging.logWarning(e);
			return defaultValue;
		}
	}

	/**
	 * Get an boolean property.
	 *
	 * @param key
	 *            property path. The entries are separated with a . sign.
	 * @param defaultValue
	 *            returnd value if path could not be found
	 *
	 * @return property value
	 */
	public boolean getBooleanProperty(String key, boolean defaultValue) {
		String prop;

		prop = this.properties.get(key);
		// The default applies only to a missing key. A present value is always converted by
		// StringUtility, whatever its text.
		return prop == null ? defaultValue : StringUtility.stringToBoolean(prop);
	}
}
