/*
 * Turns a template XML document into a flat array of TemplateComponent entries, using a
 * three-state machine driven by the SAX callbacks. Elements count only inside COMP_TEMPLATE.
 * There, each COMP_ element with a revisename whose revisecategory maps to category 5 becomes an
 * entry, and each COMP_TABLE becomes one entry whose table array holds the qualifying elements
 * nested in it. parse resets the state, so call it before getTemplateComponent and again for each
 * document.
 */
package ch.valsatra.allenium.client.util.slide;

import ch.valsatra.allenium.protocol.variable.VariableConstants;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.xml.XmlSaxHandler;
import ch.valsatra.xml.XmlSaxParser;
import ch.valsatra.xml.XmlUtility;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XmlTemplateDefinitionParser extends XmlSaxHandler
{
	/**
	 * The state moves from IDLE to TEMPLATE when COMP_TEMPLATE opens, and from TEMPLATE to TABLE
	 * when COMP_TABLE opens. The matching closing tags step back one level.
	 */
	private static final int			STATE_IDLE = 0;
	private static final int			STATE_TEMPLATE = 1;
	private static final int			STATE_TABLE = 2;

	private int							state;
	private ArrayList<TemplateComponent>	componentList;
	/**
	 * These hold the open table entry and its children while in STATE_TABLE; the table's closing
	 * tag moves them into componentList and clears them.
	 */
	private TemplateComponent			currentTableComponent;
	private ArrayList<TemplateComponent>	currentTableComponentList;


	public void parse(String aXmlDoc) throws ParserConfigurationException, SAXException, IOException
	{
		state = STATE_IDLE;
		componentList = new ArrayList<TemplateComponent>();

		// A null or empty document skips the parser and leaves an empty list, so
		// getTemplateComponent returns a zero-length array.
		if (aXmlDoc != null && aXmlDoc.length() > 0)
		{
			XmlSaxParser saxParser = XmlUtility.createSaxParser();
			saxParser.parse(aXmlDoc, this);
		}
	}

	public TemplateComponent[] getTemplateComponent()
	{
		// componentList is created by parse, so this must not run before it.
		TemplateComponent[] comps = new TemplateComponent[componentList.size()];
		return componentList.toArray(comps);
	}

/*================= Tree Parsing ============================================*/

	protected void startElement(String aName, Attributes aAttributes) throws SAXException
	{
		switch (state)
		{
			case STATE_IDLE:
			{
				if (aName.equals("COMP_TEMPLATE"))
				{
					state = STATE_TEMPLATE;
				}
				break;
			}
			case STATE_TEMPLATE:
			{
				if (aName.equals("COMP_TABLE"))
				{
					state = STATE_TABLE;
					// The identifier falls back to the localized COMP_TABLE string when objectname
					// is missing or empty. The entry joins componentList only when its closing tag
					// arrives.
					currentTableComponent = new TemplateComponent();
					currentTableComponent.name = aName;
					currentTableComponent.id = aAttributes.getValue("objectid");
					currentTableComponent.identifier = aAttributes.getValue("objectname");
					if (currentTableComponent.identifier == null || currentTableComponent.identifier.length() == 0)
					{
						currentTableComponent.identifier = AppEnv.getLocalizedString("COMP_TABLE");
					}
					currentTableComponent.type = 1;
					currentTableComponentList = new ArrayList<TemplateComponent>();
				}
				else if (aName.startsWith("COMP_") && aAttributes.getIndex("revisename") >= 0)
				{
					// The value is the first non-empty one of text, imageid, shapeid and nodeid;
					// e.g. empty text and imageid "7" give "7". If all are null, the entry stores
					// "" instead.
					String revise = aAttributes.getValue("revisename");
					String type = aAttributes.getValue("revisecategory");
					String value = aAttributes.getValue("text");
					if (value == null || value.length() == 0)
					{
						value = aAttributes.getValue("imageid");
						if (value == null || value.length() == 0)
						{
							value = aAttributes.getValue("shapeid");
							if (value == null || value.length() == 0)
							{
								value = aAttributes.getValue("nodeid");
							}
						}
					}

					// Elements whose revisecategory does not map to category 5 are dropped.
					// COMP_IMAGE and COMP_SHAPE get type 4, and every other COMP_ name gets type
					// 0.
					if (VariableConstants.stringToCategory(type) == 5)
					{
						TemplateComponent ref = new TemplateComponent();
						ref.identifier = revise;
						ref.id = aAttributes.getValue("objectid");
						ref.value = (value != null) ? value : "";
						if (aName.equals("COMP_IMAGE") || aName.equals("COMP_SHAPE"))
						{
							ref.type = 4;
						}
						else
						{
							ref.type = 0;
						}
						componentList.add(ref);
					}
				}
				break;
			}
			case STATE_TABLE:
			{
				// This is the same extraction as in STATE_TEMPLATE, but matches go into the open
				// table's list rather than the top-level one.
				if (aName.startsWith("COMP_") && aAttributes.getIndex("revisename") >= 0)
				{
					String revise = aAttributes.getValue("revisename");
					String type = aAttributes.getValue("revisecategory");
					String value = aAttributes.getValue("text");
					if (value == null || value.length() == 0)
					{
						value = aAttributes.getValue("imageid");
						if (value == null || value.length() == 0)
						{
							value = aAttributes.getValue("shapeid");
							if (value == null || value.length() == 0)
							{
								value = aAttributes.getValue("nodeid");
							}
						}
					}

					if (VariableConstants.stringToCategory(type) == 5)
					{
						TemplateComponent ref = new TemplateComponent();
						ref.identifier = revise;
						ref.id = aAttributes.getValue("objectid");
						ref.value = (value != null) ? value : "";
						if (aName.equals("COMP_IMAGE") || aName.equals("COMP_SHAPE"))
						{
							ref.type = 4;
						}
						else
						{
							ref.type = 0;
						}
						currentTableComponentList.add(ref);
					}
				}
				break;
			}
		}
	}

	protected void endElement(String aName) throws SAXException
	{
		switch (state)
		{
			case STATE_IDLE:
			{
				break;
			}
			case STATE_TEMPLATE:
			{
				if (aName.equals("COMP_TEMPLATE"))
				{
					state = STATE_IDLE;
				}
				break;
			}
			case STATE_TABLE:
			{
				if (aName.equals("COMP_TABLE"))
				{
					// A table with no matching children still gets an empty array, not null.
					TemplateComponent[] cs = new TemplateComponent[currentTableComponentList.size()];
					cs = currentTableComponentList.toArray(cs);
					currentTableComponent.table = cs;
					componentList.add(currentTableComponent);
					currentTableComponent = null;
					currentTableComponentList = null;
					state = STATE_TEMPLATE;
				}
				break;
			}
		}
	}

	protected void dataElement(String aName, String aData) throws SAXException
	{
	}
}
