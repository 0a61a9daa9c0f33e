package talnora.protocol.acp;

import ch.valsatra.allenium.protocol.attribute.XMLAttributeParser;
import ch.valsatra.util.Logging;
import ch.valsatra.util.StringUtility;

import java.awt.Color;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Class representing a map of string data.
 */
public class AcpDataInterfaceMap implements Serializable
{
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -3772518323614524623L;
	
	/**
	 * Constructor
	 */
	public AcpDataInterfaceMap()
		{
		}
		
	/**
	 * Contructor
	 * @param aMap map with attributes
	 */
	public AcpDataInterfaceMap(HashMap<String,String> aMap)
		{
		attributes = aMap;
		}
		
	/**
	 * Contructor
	 * @param aAttribute attribute object
	 */
	public AcpDataInterfaceMap(AcpDataInterfaceMap aAttribute)
		{
		Iterator<String> iter = aAttribute.attributes.keySet().iterator();
			while (iter.hasNext()) 
				{
				String key = iter.next();
				attributes.put(key, aAttribute.attributes.get(key));
				}
		}
	
	/**
	 * Contructor
	 * @param aXmlDocument XML document as string
	 */
	public AcpDataInterfaceMap(String aXmlDocument) throws ParserConfigurationException, SAXException, IOException 
		{
			// Any failure while parsing, of any Throwable type, is only logged. The map then stays
			// empty, so the declared exceptions do not reach the caller from here.
			try
				{
				// parse XML docuement and get attribute hashmap
				XMLAttributeParser parser = new XMLAttributeParser();
				attributes = parser.parse(aXmlDocument);
				}
			catch (Throwable ex)
				{
				Logging.logWarning(ex);
				}
		}
 
	/**
	 * Equals method
	 */
  	@Override
	public boolean equals(Object o)
		{
		// Two maps are equal when their entry sets are equal; HashMap equality ignores insertion
		// order.
		if (o instanceof AcpDataInterfaceMap)
			{
			return attributes.equals(((AcpDataInterfaceMap)o).attributes);
			}
		else 
			{
			return false;
			}
		}
		
	/**
	 * Hash code method, consistent with equals
	 */
	@Override
	public int hashCode()
		{
		return attributes.hashCode();
		}
		
	/**
	 * Clears attributes
	 */ 
  	public void clear()
		{
		attributes.clear();
		}
		
	/**
	 * Removes a certain attribute
	 * @param aName name of attribute
	 */
	public void remove(String aName)
		{
		attributes.remove(aName);
		}
		
	/**
	 * Sets an attribute
	 * @param aName name of attribute
	 * @param aValue value of attribute
	 */
	public void set(String aName, int aValue)
		{
		// Stored as decimal text, for example -5 becomes "-5", which getInt reads back.
		attributes.put(aName, Integer.toString(aValue));
		}
		
	/**
	 * Sets an attribute
	 * @param aName name of attribute
	 * @param aValue value of attribute
	 */
	public void set(String aName, long aValue)
		{
		attributes.put(aName, Long.toString(aValue));
		}
		
	/**
	 * Sets an attribute
	 * @param aName name of attribute
	 * @param aValue value of attribute
	 */
	public void set(String aName, boolean aValue)
		{
		attributes.put(aName, StringUtility.booleanToString(aValue));
		}
		
	/**
	 * Sets an attribute
	 * @param aName name of attribute
	 * @param aValue value of attribute
	 */
	public void set(String aName, double aValue)
		{
		// Double.toString may use exponent form, for example 1.0E7 for ten million;
		// Double.parseDouble in getDouble accepts that form.
		attributes.put(aName, Double.toString(aValue));
		}		
	
	/**
	 * Sets an attribute
	 * @param aName name of attribute
	 * @param aValue value of attribute
	 */
	public void set(String aName, String aValue)
		{
		// A null value is stored as null. getString then returns null, and the typed getters treat
		// it like a missing key.
		attributes.put(aName, aValue);
		}
		
	/**
	 * Sets an attribute
	 * @param aName name of attribute
	 * @param aValue value of attribute
	 */
	public void set(String aName, Color aValue)
		{
		attributes.put(aName, StringUtility.colorToString(aValue));
		}
		
	/**
	 * Returns a attribute as a boolean value
	 * @param aName name of attribute
	 * @return value of attribute
	 */
	public boolean getBool(String aName)
		{
		String value = attributes.get(aName);
			// A missing key and an empty string both give false.
			if ((value != null) && (value.length() > 0))
				{
				return StringUtility.stringToBoolean(value);
				}
			else
				{
				return false;
				}
		}
		
	/**
	 * Returns a attribute as an int value
	 * @param aName name of attribute
	 * @return value of attribute
	 */
	public int getInt(String aName)
		{
			try
				{
				String value = attributes.get(aName);
					// A missing or empty value gives 0 without logging. Text that does not parse,
					// such as "12a" or a value above Integer.MAX_VALUE, is logged and also gives
					// 0, so 0 alone does not show which case happened.
					if ((value != null) && (value.length() > 0))
						{
						return Integer.parseInt(value);
						}
					else
						{
						return 0;
						}
				}
			catch (Throwable ex)
				{
				Logging.logWarning(ex);
				return 0;
				}
		}
		
	/**
	 * Returns a attribute as a long value
	 * @param aName name of attribute
	 * @return value of attribute
	 */
	public long getLong(String aName)
		{
			try
				{
				String value = attributes.get(aName);
					// Same rules as getInt, with the range of a long.
					if ((value != null) && (value.length() > 0))
						{
						return Long.parseLong(value);
						}
					else
						{
						return 0;
						}
				}
			catch (Throwable ex)
				{
				Logging.logWarning(ex);
				return 0;
				}
		}
		
	/**
	 * Returns a attribute as a double value
	 * @param aName name of attribute
	 * @return value of attribute
	 */
	public double getDouble(String aName)
		{
			try
				{
				String value = attributes.get(aName);
					// Same rules as getInt. Text that does not parse is logged and gives 0.0.
					if ((value != null) && (value.length() > 0))
						{
						return Double.parseDouble(value);
						}
					else
						{
						return 0.0;
						}
				}
			catch (Throwable ex)
				{
				Logging.logWarning(ex);
				return 0.0;
				}
		}
		
	/**
	 * Returns a attribute as a color value
	 * @param aName name of attribute
	 * @return value of attribute
	 */
	public Color getColor(String aName)
		{
		String value = attributes.get(aName);
			// A missing or empty value gives black.
			if ((value != null) && (value.length() > 0))
				{
				return StringUtility.stringToColor(value);
				}
			else
				{
				return Color.black;
				}
		}
		
	/**
	 * Returns a attribute as a string value
	 * @param aName name of attribute
	 * @return value of attribute
	 */
	public String getString(String aName)
		{
		// Returns null when the key is absent.
		return attributes.get(aName);
		}
		
	/**
	 * Returns a hashmap as an XML document
	 * @return XML document as string
	 */
	public String getAttributesAsXml()
		{
		return XMLAttributeParser.createXML(attributes);
		}
		
	/**
	 * Returns the key iterator
	 */
	public Iterator<String> getKeyIterator()
		{
		// The iterator is backed by the live key set; changing the map while iterating throws
		// ConcurrentModificationException. HashMap gives no defined order.
		return attributes.keySet().iterator();
		}
		
	/**
	 * Return true if the given name exists in the list
	 * @param aName name to be tested
	 * @return true or false
	 */
	public boolean containsName(String aName)
		{
		// The name is looked up as given and then lowercased, so a key stored in lower case is
		// also found. A null name throws a NullPointerException.
		return attributes.containsKey(aName) || attributes.containsKey(aName.toLowerCase());
		}
		
	/**
	 * Returns an iterator for all names in the list
	 * @return iterator for all names
	 */
	public Iterator<String> getNameIterator()
		{
		return attributes.keySet().iterator();
		}

	/** Attributes */
	private HashMap<String,String> attributes = new HashMap<String,String>();
}
