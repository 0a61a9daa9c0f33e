/*
 * Reads an attribute definition document into a list of AttributeDefinition objects, one per cell
 * element, using the cell layout that AttributeUtility.writeCellEntry writes (label, name, type,
 * lines, enumnames, default). As a SAX handler it tracks its position with state and depth.
 * startElement opens a definition at each cell, endElement adds it to the list when the cell
 * closes, and dataElement sets the open definition's fields by tag or attribute name. Call parse
 * first; getDefinition then returns that run's list.
 */
package ch.valsatra.allenium.protocol.attribute;

import ch.valsatra.allenium.protocol.variable.VariableConstants;
import ch.valsatra.xml.XmlSaxHandler;
import ch.valsatra.xml.XmlSaxParser;
import ch.valsatra.xml.XmlUtility;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/***
 * Parser for attribute definition specifications. The document is formated as an XML document.
 */
public class XmlAttributeDefinitionParser extends XmlSaxHandler
{
	private static final int STATE_IDLE = 0;
	private static final int STATE_VARIABLE = 1;
	private static final int STATE_TAG = 2;

	/**
	 * Replaced by an empty list on every parse call, so a second parse drops the first result;
	 * null before the first call.
	 */
	private ArrayList<AttributeDefinition> definition;
	private AttributeDefinition current;
	private int state;
	/**
	 * Counts open elements nested below the cell's direct child; 0 means that child itself is the
	 * innermost open element.
	 */
	private int depth;

	/***
	 * Creates an initialized instance
	 */
	public XmlAttributeDefinitionParser()
	{
		super();
	}

	/***
	 * Parses a XML attribute definition document
	 * @param aXmlDoc document
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public void parse(String aXmlDoc) throws ParserConfigurationException, SAXException, IOException
	{
		// Reset so the instance can be reused; an empty document gives an empty list without
		// starting the SAX parser.
		this.definition = new ArrayList<AttributeDefinition>();
		this.state = STATE_IDLE;
		this.current = null;

		if (aXmlDoc.length() > 0)
		{
			XmlSaxParser saxParser = XmlUtility.createSaxParser();
			saxParser.parse(aXmlDoc, this);
		}
	}
	
	/***
	 * Returns the parsed attribute definitions.
	 * @return list of attribute definitions
	 */
	public ArrayList<AttributeDefinition> getDefinition()
	{
		return definition;
	}

	protected void startElement(String aName, Attributes aAttributes) throws SAXException
	{
		switch (state)
		{
			case STATE_IDLE :
				{
					// Elements outside a cell, such as a wrapping root, are skipped. For
					// <cells><cell><name>a</name></cell></cells>, cells is ignored, cell enters
					// VARIABLE, and name enters TAG at depth 0. The end of name returns to
					// VARIABLE, and the end of cell stores the definition.
					if (aName.equals("cell"))
					{
						state = STATE_VARIABLE;
						current = new AttributeDefinition();
					}
					break;
				}

			case STATE_VARIABLE :
				{
					this.state = STATE_TAG;
					this.depth = 0;
					// XML attributes of a child tag count like child tags, so <type name='x'/>
					// also sets the name to x.
					for (int i = 0; i < aAttributes.getLength(); i++)
					{
						String name = aAttributes.getQName(i);
						String value = aAttributes.getValue(i);
						this.dataElement(name, value);
					}
					break;
				}
			case STATE_TAG :
				{
					depth++;
					for (int i = 0; i < aAttributes.getLength(); i++)
					{
						String name = aAttributes.getQName(i);
						String value = aAttributes.getValue(i);
						this.dataElement(name, value);
					}
					break;
				}
		}
	}

	protected void endElement(String aName) throws SAXException
	{
		switch (state)
		{
			case STATE_TAG :
				{
					// Leaving a nested element only lowers depth; only the end of the direct child
					// returns to VARIABLE.
					if (depth > 0)
						depth--;
					else
						state = STATE_VARIABLE;
					break;
				}

			case STATE_VARIABLE :
				{
					state = STATE_IDLE;
					definition.add(current);
					current = null;
					break;
				}
		}
	}

	protected void dataElement(String aName, String aData) throws SAXException
	{
		// Unknown names are ignored; lines and enumvalues go through Integer.parseInt, so
		// non-numeric text raises NumberFormatException.
		if (aName.equals("name"))
			current.setName(aData);
		else if (aName.equals("label"))
			current.setLabel(aData);
		else if (aName.equals("type"))
			current.setType(VariableConstants.stringToType(aData));
		else if (aName.equals("lines"))
			current.setLines(Integer.parseInt(aData));
		else if (aName.equals("enumnames"))
			current.setEnumNames(AttributeUtility.convertEnumnames(aData));
		else if (aName.equals("enumvalues"))
			current.setEnumValues(AttributeUtility.convertEnumvalues(aData));
		else if (aName.equals("default"))
			current.setDefaultValue(aData);
	}

}
