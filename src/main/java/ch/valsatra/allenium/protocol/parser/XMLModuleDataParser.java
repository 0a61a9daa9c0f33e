package ch.valsatra.allenium.protocol.parser;

import ch.valsatra.allenium.protocol.attribute.AttributeDefinition;
import ch.valsatra.allenium.protocol.attribute.AttributeUtility;
import ch.valsatra.allenium.protocol.variable.VariableConstants;
import ch.valsatra.allenium.protocol.variable.specs.AcpCellSpecs;
import ch.valsatra.collection.TLongHashSet;
import ch.valsatra.collection.TLongIterator;
import ch.valsatra.collection.TLongObjectHashMap;
import ch.valsatra.runtime.ValsaTraException;
import ch.valsatra.util.SystemUtility;
import ch.valsatra.xml.XmlSaxHandler;
import ch.valsatra.xml.XmlSaxParser;
import ch.valsatra.xml.XmlUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Simple parser for configuration data in a profile, to get product structure
 * names and index mapping and so on.
 */
public class XMLModuleDataParser extends XmlSaxHandler {

   /**
    * Each state names the element currently open. startElement moves one level down and endElement
    * one level back up, so the values only need to be distinct.
    */
   private static final int STATE_IDLE = 0;
   private static final int STATE_DATA = 1;
   private static final int STATE_BRANCH = 2;
   private static final int STATE_BRANCH_ROOT = 3;
   private static final int STATE_BRANCH_CHANNEL = 4;
   private static final int STATE_BRANCH_PARAMETER = 5;
   private static final int STATE_PARAMETER_NAME = 6;
   private static final int STATE_PARAMETER_TYPE = 7;
   private static final int STATE_PARAMETER_LINES = 8;
   private static final int STATE_PARAMETER_ENUMNAMES = 9;
   private static final int STATE_PARAMETER_DEFAULT = 10;
   private static final int STATE_PARAMETER_LABEL = 11;
   private static final int STATE_BRANCH_BOX = 12;
   private static final int STATE_BOX_FORMAT = 13;
   private static final int STATE_BOX_PARAM = 14;
   private static final int STATE_BRANCH_ATTRIBUTE = 15;
   private static final int STATE_ATTRIBUTE_NAME = 16;
   private static final int STATE_ATTRIBUTE_TYPE = 17;
   private static final int STATE_ATTRIBUTE_LINES = 18;
   private static final int STATE_ATTRIBUTE_ENUMNAMES = 19;
   private static final int STATE_ATTRIBUTE_DEFAULT = 20;
   private static final int STATE_ATTRIBUTE_LABEL = 21;
   private static final int STATE_BRANCH_ORDER = 22;
   private static final int STATE_PARAMETER_ENUMVALUES = 23;
   private static final int STATE_ATTRIBUTE_ENUMVALUES = 24;
   private static final int STATE_OPTION = 25;


   /** current state. */
   private int state;
   /** current root set. */
   private TLongHashSet currentRoot;
   /** parsed module root data. */
   private TLongObjectHashMap<ModuleRootData> moduleRootData;
   /** parsed module options. */
   private HashMap<String, String> moduleOptions;
   /** module data, shared for all root data items. */
   private ModuleRootData currentModuleData;
   /** temporary list of product channel. */
   private ArrayList<String> currentlist;
   /** current parameter definition. */
   private AttributeDefinition currentDefinition;
   
   /**
    * Parsed module data: root data per root number and module options.
    */
   public static class ModuleData {
   	/** module root data. */
   	public TLongObjectHashMap<ModuleRootData> rootData;
   	/** module options. */
   	public HashMap<String, String> options;
   }
   
   /**
    * Module root data.
    * The parser just parses the XML module data and creates 
    * an instance of this class. Further instances of various other objects
    * referenced by the various fields will be created at run time by the
    * virtual product object.
    */
   public static class ModuleRootData {
	   /** descending channel order (pulled paper). */
	   public boolean descending;
	   /** module channel names. */
	   public String[] channels;
	   /** parsed module parameters. */
	   public ArrayList<AttributeDefinition> parameterList;
	   /** parsed module attributes. */
	   public ArrayList<AttributeDefinition> attributeList;
	   /** parsed box defintion. */
	   public AcpCellSpecs boxDefintion;
   }
   
   /**
    * Parses a module data string.
    * @param moduleData the XML data string
    * @throws ParserConfigurationException problem in XML configuration
    * @throws SAXException problem during XML parsing
    * @throws IOException problem reading the XML data
    */
   public void parse(String moduleData) throws ParserConfigurationException, SAXException, IOException {
	   // Only the result maps and the state are reset here. The per-branch fields are cleared when
	   // each branch ends.
	   this.state = STATE_IDLE;
	   this.moduleRootData = new TLongObjectHashMap<ModuleRootData>();
	   this.moduleOptions = new HashMap<String, String>();
	   XmlSaxParser saxParser = XmlUtility.createSaxParser();
	   saxParser.parse(moduleData, this);
   }
   
   /** @return parsed module data. */
   public ModuleData getModuleData() {
	   // This returns null before any parse and when neither roots nor options were found. The
	   // maps are handed out directly, not copied.
	   if (moduleRootData == null || moduleOptions == null || (moduleRootData.size() == 0 && moduleOptions.size() == 0)) return null;
	   ModuleData moduleData = new ModuleData();
	   moduleData.rootData = moduleRootData;
	   moduleData.options = moduleOptions;
	   return moduleData;
   }
   
   @Override
   protected void startElement(String element, Attributes attr) throws SAXException {
      // Any element not expected in the current state aborts parsing with a SAXException. The
      // default case also rejects children of leaf, root, channel, order and option elements.
      switch (state) {
	  case STATE_IDLE:
		   if (element.equals("data")) {
			   this.state = STATE_DATA;
		   }
		   else throw new SAXException(new ValsaTraException(90002, element));
		   break;
	  case STATE_DATA:
		   // Any child of data other than branch is taken as an option element, so it must not
		   // have children.
		   if (element.equals("branch")) {
			   this.state = STATE_BRANCH;
		   }
		   else {
                   // unknown branch element, we assume we deal with simple attributes
			   this.state = STATE_OPTION;
		   }
		   break;

	  case STATE_BRANCH:
		   if (element.equals("root")) {
			   this.state = STATE_BRANCH_ROOT;
		   }
		   else if (element.equals("channel")) {
			   state = STATE_BRANCH_CHANNEL;
	           // One list collects all channel elements of the branch, in document order.
	           if (this.currentlist == null) this.currentlist = new ArrayList<String>();
		   }
           else if (element.equals("parameter")) {
        	   this.state = STATE_BRANCH_PARAMETER;
               // The definition is added before its children are read, so a parameter without
               // children still appears with empty fields. All parameters of a branch share one
               // ModuleRootData.
               this.currentDefinition = new AttributeDefinition();
               this.currentModuleData = this.getCurrentModuleData();
               if (this.currentModuleData.parameterList == null) this.currentModuleData.parameterList = new ArrayList<AttributeDefinition>();
               this.currentModuleData.parameterList.add(this.currentDefinition);
           }
           else if (element.equals("box")) {
        	   this.state = STATE_BRANCH_BOX;
           }
           else if (element.equals("attribute")) {
        	   this.state = STATE_BRANCH_ATTRIBUTE;
               // This works the same as a parameter, but the definition goes into attributeList.
               this.currentDefinition = new AttributeDefinition();
               this.currentModuleData = getCurrentModuleData();
               if (this.currentModuleData.attributeList == null) this.currentModuleData.attributeList = new ArrayList<AttributeDefinition>();
               this.currentModuleData.attributeList.add(this.currentDefinition);
           }
           else if (element.equals("order")) {
        	   this.state = STATE_BRANCH_ORDER;
           }
		   else throw new SAXException(new ValsaTraException(90002, element));
		   break;
		   
	  case STATE_BRANCH_PARAMETER:
		  if (element.equals("name")) {
			  this.state = STATE_PARAMETER_NAME;
		  }
		  else if (element.equals("label")) {
			  this.state = STATE_PARAMETER_LABEL;
		  }
		  else if (element.equals("type")) {
			  this.state = STATE_PARAMETER_TYPE;
		  }
		  else if (element.equals("lines")) {
			  this.state = STATE_PARAMETER_LINES;
		  }
		  else if (element.equals("enumnames")) {
			  this.state = STATE_PARAMETER_ENUMNAMES;
		  }
	      else if (element.equals("enumvalues")) {
              this.state = STATE_PARAMETER_ENUMVALUES;
		  }
		  else if (element.equals("default")) {
			  this.state = STATE_PARAMETER_DEFAULT;
		  }
		  else throw new SAXException(new ValsaTraException(90002, element));
		  break;

	  case STATE_BRANCH_BOX:
		  if (element.equals("format")) {
			  this.state = STATE_BOX_FORMAT;
		  }
		  else if (element.equals("param")) {
			  this.state = STATE_BOX_PARAM;
			  this.currentModuleData = this.getCurrentModuleData();
			  if (this.currentModuleData.boxDefintion == null) this.currentModuleData.boxDefintion = new AcpCellSpecs();
			  // Box parameters come from the attributes of the param element itself. Absent
			  // attributes are passed on as null.
			  String index = attr.getValue("index");
			  // attribute defining the source data parameter name
			  String source = attr.getValue("source");
			  // normalization limit (if exists)
			  String normalize = attr.getValue("normalize");
			  
			  // add box parameter
			  this.currentModuleData.boxDefintion.addFormatParameter(index, source, normalize);
		  }
		  else throw new SAXException(new ValsaTraException(90002, element));
		  break;
		  
	  case STATE_BRANCH_ATTRIBUTE:
		  if (element.equals("name")) {
			  this.state = STATE_ATTRIBUTE_NAME;
		  }
		  else if (element.equals("label")) {
			  this.state = STATE_ATTRIBUTE_LABEL;
		  }
		  else if (element.equals("type")) {
			  this.state = STATE_ATTRIBUTE_TYPE;
		  }
		  else if (element.equals("lines")) {
			  this.state = STATE_ATTRIBUTE_LINES;
		  }
		  else if (element.equals("enumnames")) {
			  this.state = STATE_ATTRIBUTE_ENUMNAMES;
		  }
		  else if (element.equals("enumvalues")) {
              this.state = STATE_ATTRIBUTE_ENUMVALUES;
		  }
		  else if (element.equals("default")) {
			  this.state = STATE_ATTRIBUTE_DEFAULT;
		  }
		  else throw new SAXException(new ValsaTraException(90002, element));
		  break;
		  
      default:
		  throw new SAXException(new ValsaTraException(90002, element));
      }
   }

   @Override
   protected void endElement(String element) throws SAXException {
	  switch(state) {
	  case STATE_DATA:
		   this.state = STATE_IDLE;
		   break;
	  case STATE_BRANCH:
		  // A branch without a channel element leaves channels null.
		  if (this.currentlist != null) {
		      // create string array from temporary array list
              this.currentModuleData = getCurrentModuleData();
		      this.currentModuleData.channels = new String[this.currentlist.size()];
		      this.currentModuleData.channels = this.currentlist.toArray(this.currentModuleData.channels);
		  }
		  // assign product data to all valid root elements
		  if (this.currentRoot == null) {
			  this.currentlist = null;
			  this.currentDefinition = null;
			  this.currentModuleData = null;
			  throw new SAXException("branch element without root element");
		  }
		  TLongIterator iter = this.currentRoot.iterator();
		  while (iter.hasNext()) {
			  this.moduleRootData.put(iter.next(), this.currentModuleData);
		  }
		  
		  // reset current branch data
		  this.currentlist = null;
		  this.currentDefinition = null;
		  this.currentModuleData = null;
		  this.currentRoot = null;
		  this.state = STATE_DATA;
		  break;
	  case STATE_BRANCH_CHANNEL:  	// fall through
	  case STATE_BRANCH_ROOT:  		// fall through
	  case STATE_BRANCH_PARAMETER: 	// fall through
	  case STATE_BRANCH_ORDER:
		  this.state = STATE_BRANCH;
		  break;
      case STATE_BRANCH_BOX:
    	  this.state = STATE_BRANCH;
    	  break;
      case STATE_BRANCH_ATTRIBUTE:
          this.state = STATE_BRANCH;
          break;
      case STATE_PARAMETER_NAME:
          this.state = STATE_BRANCH_PARAMETER; // fall through
      case STATE_PARAMETER_TYPE: // fall through
      case STATE_PARAMETER_LINES: // fall through
      case STATE_PARAMETER_ENUMNAMES: // fall through
      case STATE_PARAMETER_DEFAULT: // fall through
      case STATE_PARAMETER_LABEL: // fall through
	  case STATE_PARAMETER_ENUMVALUES:
          this.state = STATE_BRANCH_PARAMETER;
          break;
      case STATE_BOX_FORMAT:
    	  this.state = STATE_BRANCH_BOX;
    	  break;
      case STATE_BOX_PARAM:
    	  this.state = STATE_BRANCH_BOX;
    	  break;
      case STATE_ATTRIBUTE_NAME:
    	  this.state = STATE_BRANCH_ATTRIBUTE; // fall through
      case STATE_ATTRIBUTE_TYPE: // fall through
      case STATE_ATTRIBUTE_LINES: // fall through
      case STATE_ATTRIBUTE_ENUMNAMES: // fall through
      case STATE_ATTRIBUTE_DEFAULT: // fall through
      case STATE_ATTRIBUTE_LABEL: // fall through
	  case STATE_ATTRIBUTE_ENUMVALUES:
    	  this.state = STATE_BRANCH_ATTRIBUTE;
          break;
      case STATE_OPTION:
          this.state = STATE_DATA;
          break;
      default:
        break;
	  }
   }

   @Override
   protected void dataElement(String element, String data) throws SAXException {
	   switch(state) {
	   case STATE_BRANCH_ROOT:
		   // Several root elements in one branch add to the same set.
		   if (this.currentRoot == null) this.currentRoot = new TLongHashSet();
		   // parse comma or space separated list of integer root numbers
		   StringTokenizer tokens = new StringTokenizer(data, ", ");
		   while (tokens.hasMoreTokens()) {
			   // add new root to current set of parsed roots
			   this.currentRoot.add(Long.parseLong(tokens.nextToken()));
		   }
		   break;
	   case STATE_BRANCH_CHANNEL: 
		   // add channel name to temporary array list
		   if (this.currentlist != null) this.currentlist.add(data);
		   break;
       case STATE_PARAMETER_NAME:  // fall through
       case STATE_ATTRIBUTE_NAME:
    	   if (this.currentDefinition != null) this.currentDefinition.setName(data);
    	   break;
       case STATE_PARAMETER_TYPE: // fall through
       case STATE_ATTRIBUTE_TYPE:
           if (this.currentDefinition != null) this.currentDefinition.setType(VariableConstants.stringToType(data));
           break;
       case STATE_PARAMETER_LINES:  // fall through
       case STATE_ATTRIBUTE_LINES:
           // Non-numeric lines text makes Integer.parseInt throw.
           if (this.currentDefinition != null) this.currentDefinition.setLines(Integer.parseInt(data));
    	   break;
       case STATE_PARAMETER_ENUMNAMES:  // fall through
       case STATE_ATTRIBUTE_ENUMNAMES:
           if (this.currentDefinition != null) this.currentDefinition.setEnumNames(AttributeUtility.convertEnumnames(data));
           break;
       case STATE_PARAMETER_DEFAULT: // fall through
       case STATE_ATTRIBUTE_DEFAULT:
           if (this.currentDefinition != null) this.currentDefinition.setDefaultValue(data);
           break;
       case STATE_PARAMETER_LABEL:  // fall through
       case STATE_ATTRIBUTE_LABEL:
           if (this.currentDefinition != null) this.currentDefinition.setLabel(data);
           break;
       case STATE_BOX_FORMAT:
    	   // The box spec is created by whichever comes first, the format text or a param element.
    	   this.currentModuleData = this.getCurrentModuleData();
           if (this.currentModuleData.boxDefintion == null) this.currentModuleData.boxDefintion = new AcpCellSpecs();
           this.currentModuleData.boxDefintion.setFormatString(data);
    	   break;
       case STATE_PARAMETER_ENUMVALUES: // fall through
       case STATE_ATTRIBUTE_ENUMVALUES:
           if (this.currentDefinition != null) this.currentDefinition.setEnumValues(AttributeUtility.convertEnumvalues(data));
    	   break;
       case STATE_BRANCH_ORDER:
           // The flag comes only from comparing the text with "descending". Repeated order
           // elements leave the last value.
           this.getCurrentModuleData().descending = SystemUtility.equalObject("descending", data);
           break;
       case STATE_OPTION:
           // Options are keyed by element name, so a repeated name keeps the last value.
           this.moduleOptions.put(element, data);
           break;
	   }
   }

   /**
    * Returns and initializes the current module data structure.
    * @return product data
    */
   private ModuleRootData getCurrentModuleData() {
      // This is created lazily once per branch and shared by all its parameters, attributes, box
      // and order data until endElement clears it.
      if (this.currentModuleData == null) this.currentModuleData = new ModuleRootData();
      return this.currentModuleData;
   }
   
}
