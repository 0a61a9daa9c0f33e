/*
 * Holds string properties in a flat map and reads them back as strings, integers or booleans with
 * caller-supplied defaults. The map is filled by parsing XML text with XmlTagPathParser, either
 * from a classpath resource at construction or from a string later. Every parse replaces the whole
 * map instead of merging into it, and setStringProperty changes only the in-memory map.
 */
package ch.valsatra.runtime;

import ch.valsatra.util.Logging;
import ch.valsatra.util.StringUtility;
import ch.valsatra.util.SystemUtility;
import ch.valsatra.xml.XmlTagPathParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class XMLResourceProperty
 {
 	
 	private HashMap<String, String> properties;
 		

  public XMLResourceProperty()
   {
	  properties = new HashMap<String, String>();
   } // XMLResourceProperty()


  public XMLResourceProperty(String aPropertyFile)
      throws IOException,ParserConfigurationException,SAXException
   {
    // The bytes are decoded as UTF-8.
    String            content = new String(SystemUtility.getResourceAsByteArray(aPropertyFile), StandardCharsets.UTF_8);
    XmlTagPathParser  parser  = new XmlTagPathParser();
    
    properties = parser.parse(content, null);
   } // XMLResourceProperty()

  public void setPropertyData(String aPropertyData)
   throws ParserConfigurationException,SAXException,IOException
   {
    XmlTagPathParser    parser  = new XmlTagPathParser();
	  
    // Replaces every earlier property, including ones added with setStringProperty.
    properties = parser.parse(aPropertyData, null);
   } // setPropertyData()

  public String getStringProperty(String key, String defaultValue)
   {
    String prop = properties.get(key);

    if (prop == null)
     {
      return(defaultValue);
     }
    else
     {
      return(prop);
     }
   } // getStringProperty()
  
  public void setStringProperty(String aKey, String aValue)
   {
    // A null value removes the key, so later getters return their default.
    if (aValue != null)
     {
      properties.put(aKey, aValue);
     }
    else
     {
      properties.remove(aKey);
     }
   } // setStringProperty()
  

  public int getIntegerProperty(String key, int defaultValue)
   {
    String prop = properties.get(key);

    if (prop == null)
     {
      return(defaultValue);
     }
    else
     {
      // A value that does not parse, such as "12a" or an empty string, is logged and the default
      // is returned.
      try
       {
      	return(Integer.parseInt(prop));
       }
      catch (Throwable e)
       {
        Logging.logWarning(e);
      	return(defaultValue);
       }
     }
   } // getIntegerProperty()

  
  public boolean getBooleanProperty(String key, boolean defaultValue)
   {
  	String	prop;
  	
    prop = properties.get(key);

    // The default applies only to an absent key; any present value, even an empty one, is
    // converted by StringUtility.
    if (prop == null)
     {
      return(defaultValue);
     }
    
    return(StringUtility.stringToBoolean(prop));
   } // getBooleanProperty()

	
 } // class XMLResourceProperty
