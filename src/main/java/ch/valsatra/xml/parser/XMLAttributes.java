package ch.valsatra.xml.parser;

import ch.valsatra.collection.TLongObjectHashMap;
import ch.valsatra.util.copy.DeepCopy;

import java.util.HashMap;

import org.xml.sax.Attributes;

/**
 * This class implements the Attributes of a Tag
 */
public final class XMLAttributes implements Attributes {

	/**
	 * Maps each position from 0 to length-1 to an attribute name, in the order put was called.
	 */
	private TLongObjectHashMap<String> indexList;
	/**
	 * Maps each attribute name to its value; a repeated name keeps only the last value.
	 */
	private HashMap<String,String>valueList;
	private int length;
	
	/**
	 * Create the index and value lists
	 */
	public XMLAttributes() {
		indexList = new TLongObjectHashMap<String>();
		valueList = new HashMap<String,String>();
		// Initialize length to 0
		length=0;
	}
	
	/**
	 * Get Length	 
	 * @see org.xml.sax.Attributes#getLength()
     * @return the length
     */
    public int getLength() {
	    return length;
    }

	/**
	 * Get URI
	 * @see org.xml.sax.Attributes#getURI(int)
	 */
	public String getURI(int index) {
		// Namespaces are not supported: every index has a null URI, and the local name is the
		// qualified name.
		return null;
	}

	/**
	 * Get LocalName
	 * @see org.xml.sax.Attributes#getLocalName(int)
	 * @param index
	 * @return the local name for a integer
	 */
	public String getLocalName(final int index) {
		if (index < length) {
			return indexList.get(index);
		} else {
			return null;
		}
	}

	/**
	 * Get QName
	 * @see org.xml.sax.Attributes#getQName(int)
	 * @param index
	 * @return the QName
	 */
	public String getQName(final int index) {
		if (index < length) {
			return indexList.get(index);
		} else {
			return null;
		}
	}

	/**
	 * Get a String
	 * @see org.xml.sax.Attributes#getType(int)
	 * @param index
	 * @return the type, always CDATA
	 */
	public String getType(int index) {
		return "CDATA";
	}

	/**
	 * Get Value for one index
	 * @see org.xml.sax.Attributes#getValue(int)
	 * @param index
	 * @return the value for the index
	 */
	public String getValue(int index) {
		if (index < length) {
			String key = indexList.get(index);
			return valueList.get(key);
		} else {
			return null;
		}
	}

	/**
	 * Get the Index
	 * @see org.xml.sax.Attributes#getIndex(java.lang.String, java.lang.String)
	 * @param uri
	 * @param localName
	 * @return the index for the local name
	 */
	public int getIndex(final String uri, final String localName) {
		// The URI is ignored, so two attributes that differ only in namespace cannot be told
		// apart.
		return getIndex(localName);
	}

	/**
	 * Get the Index
	 * @see org.xml.sax.Attributes#getIndex(java.lang.String)
	 * @param qName
	 * @return the index, or -1 if not found
	 */
	public int getIndex(final String qName) {
		// The name is looked up in indexList; any result at or above Long.MAX_VALUE counts as not
		// found.
		long value = indexList.getKey(qName);
		if (value < Long.MAX_VALUE) {
			return (int)value;
		} else {
			return -1;
		}
	}

	/**
	 * Get a String
	 * @see org.xml.sax.Attributes#getType(java.lang.String, java.lang.String)
	 * @param uri
	 * @param localName
	 * @return the type, always CDATA
	 */
	public String getType(final String uri, final String localName) {
		return "CDATA";
	}

	/**
	 * Get a String
	 * @see org.xml.sax.Attributes#getType(java.lang.String)
	 * @param qName
	 * @return the type, always CDATA
	 */
	public String getType(final String qName) {
		return "CDATA";
	}

	/**
	 * Get the Value
	 * @see org.xml.sax.Attributes#getValue(java.lang.String, java.lang.String)
	 * @param uri
	 * @param localName
	 * @return the value for the local name
	 */
	public String getValue(final String uri, final String localName) {
		return valueList.get(localName);
	}

	/**
	 * Get the Value
	 * @see org.xml.sax.Attributes#getValue(java.lang.String)
	 * @param qName
	 * @return the value for the qName
	 */
	public String getValue(final String qName) {
		return valueList.get(qName);
	}
	
	/**
	 * Put a Value
	 * @param aKey
	 * @param aValue
	 */
	void put(final String aKey, final String aValue) {
	  // Each call takes the next index, even for a name already put. Putting "a" twice gives
	  // length 2, and both indices return the second value.
	  indexList.put(length, aKey); 	  
		valueList.put(aKey, aValue);
		length++;
	}
	
	/**
	 * Get a HashMap
	 * @return a deep copy of the valueList
	 */
	public final HashMap<String,String> getValues() {
		// Callers get a copy, so changing the returned map leaves these attributes as they are.
		return (HashMap<String,String>)DeepCopy.copy(valueList);
	}
}
