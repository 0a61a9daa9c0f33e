/*
 * Builds an AcpFilterSpecs from an XML filter or variable document by acting as a SAX handler
 * driven by one integer state machine. parse creates a fresh filter and hands the text to a SAX
 * parser, which calls startElement, dataElement and endElement in document order. startElement
 * picks the next, deeper state from the current state and the tag name, dataElement stores text
 * according to the state, and endElement climbs back to the parent state and commits buffered
 * values. Cell and format-parameter values are held in fields until their closing tags, so an
 * instance can run only one parse at a time.
 */
package ch.valsatra.allenium.protocol.variable.specs;

import ch.valsatra.allenium.protocol.variable.VariableConstants;
import ch.valsatra.collection.TLongHashSet;
import ch.valsatra.runtime.ValsaTraException;
import ch.valsatra.util.Logging;
import ch.valsatra.xml.XmlSaxHandler;
import ch.valsatra.xml.XmlSaxParser;
import ch.valsatra.xml.XmlUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This class parses the xml document.
 *
 */
public class XMLFilterSpecsParser extends XmlSaxHandler {

	// the parser states
	private static final int STATE_IDLE = 0;
	/**
	 * States 1 to 9 are entered from STATE_VARIABLE by the root's direct children, and each
	 * returns to STATE_VARIABLE when its element ends.
	 */
	private static final int STATE_VARIABLE = 1;
	private static final int STATE_CATEGORY = 2;
	private static final int STATE_CHANNEL = 3;
	private static final int STATE_NODE = 4;
	private static final int STATE_MODE = 5;
	private static final int STATE_RECUSRIVE = 6;
	private static final int STATE_PREDAYS = 7;
	private static final int STATE_POSTDAYS = 8;
	private static final int STATE_SPLIT = 9;

	/**
	 * STATE_CELL and the states numbered from 21 up describe the inside of a cell element; only
	 * their being distinct matters, since they are compared only within this class.
	 */
	private static final int STATE_CELL = 20;

	private static final int STATE_CELL_NAME = 21;
	private static final int STATE_CELL_TYPE = 22;
	private static final int STATE_CELL_DEFAULT = 23;
	private static final int STATE_CELL_FORMAT = 24;
	private static final int STATE_CELL_PARAM = 25;
	private static final int STATE_CELL_INDEX = 26;
	private static final int STATE_CELL_SOURCE = 27;
	private static final int STATE_CELL_SORT_TIME_FORMAT = 28;
	private static final int STATE_CELL_NORMALIZE = 29;
	private static final int STATE_CELL_DISCRIMINATOR = 30;
	private static final int STATE_CELL_DISCRIMINATOR_PARAM = 31;
	private static final int STATE_CELL_DISCRIMINATOR_VALUE = 32;
	private static final int STATE_CELL_PARAM_QUERY = 33;
	private static final int STATE_CELL_PARAM_QUERY_INDEX = 34;
	private static final int STATE_CELL_PARAM_QUERY_SOURCE = 35;
	private static final int STATE_CELL_PARAM_QUERY_OP = 36;
	private static final int STATE_CELL_PARAM_QUERY_NODE = 37;
	private static final int STATE_CELL_PARAM_QUERY_QUERYSOURCE = 38;
	private static final int STATE_CELL_PARAM_QUERY_QUERYRESULT = 39;
	private static final int STATE_CELL_PARAM_QUERY_QUERYFORMAT = 40;

	/**
	 * The paramex states form their own nested block under a discriminator, with paramex, its
	 * format, its params and their index and source children.
	 */
	private static final int STATE_CELL_DISCRIMINATOR_PARAMEX = 41;
	private static final int STATE_CELL_DISCRIMINATOR_PARAMEX_FORMAT = 42;
	private static final int STATE_CELL_DISCRIMINATOR_PARAMEX_PARAM = 43;
	private static final int STATE_CELL_DISCRIMINATOR_PARAMEX_INDEX = 44;
	private static final int STATE_CELL_DISCRIMINATOR_PARAMEX_SOURCE = 45;
	private static final int STATE_CELL_PARAM_NORMALIZE = 46;
	private static final int STATE_CELL_PARAM_QUERY_NORMALIZE = 47;

	/*
	 * the current parser state
	 */
	private int state = STATE_IDLE;

	/*
	 * the filter
	 */
	private AcpFilterSpecs filter;

	/*
	 * the current cell
	 */
	private AcpCellSpecs cell;

	// the index of a format parameter
	private String formatIndex;

	// the source of a format parameter
	private String formatSource;

	// the normalize value of a format parameter
	private String formatNormalize;

	// the operation of a query format parameter
	private String formatOp;

	// the node of a query format parameter
	private String formatNodes;

	// the querysource of a query format parameter
	private String formatQuerySource;

	// the queryresult of a query format parameter
	private String formatQueryResult;

	// the queryformat of a query format parameter
	private String formatQueryFormat;

	/**
	 * the current disc exchange param format string
	 */
	private String paramexFormat;

	/**
	 * the current disc exchange param parameters
	 */
	private ArrayList<AcpCellSpecFormatParameter> paramexParam;

	/**
	 * Constructor.
	 */
	public XMLFilterSpecsParser() {
	}

	/**
	 * Parses the given string.
	 * 
	 * @param aXmlDoc the xml document
	 * @throws ParserConfigurationException Parse exception
	 * @throws SAXException Parse exception
	 * @throws IOException Parse exception
	 */
	public void parse(String aXmlDoc) throws ParserConfigurationException, SAXException, IOException {

		// intialize
		this.filter = new AcpFilterSpecs();
		// Clearing cell drops any cell object left over from an earlier parse.
		this.cell = null;

		// A null or empty document skips parsing entirely, so getVariable then returns an empty
		// AcpFilterSpecs.
		if ((aXmlDoc != null) && (aXmlDoc.length() > 0)) {
			XmlSaxParser saxParser = XmlUtility.createSaxParser();
			// The parser calls back into this handler's startElement, dataElement and endElement,
			// which fill this.filter.
			saxParser.parse(aXmlDoc, this);
		}
	}

	/**
	 * Returns the parsed filter specs.
	 * 
	 * @return AcpFilterSpecs
	 */
	public AcpFilterSpecs getVariable() {
		// Null until parse has run once; afterwards it is the result of the most recent parse.
		return this.filter;
	}

	/**
	 * This method is invoked every time a new xml element start tag is found.
	 * 
	 * @param aName The tag name of the new element
	 * @param aAttributes The attributes of the new element
	 * @exception SAXException Thrown if there is an conversation error
	 */
	protected void startElement(String aName, Attributes aAttributes) throws SAXException {
		String value;

		// The current state, not the tag name alone, decides what a tag means: for example, param
		// under a cell starts a format parameter, while param under a discriminator only changes
		// the state.
		switch (this.state) {

		case STATE_IDLE:
			// The root may be named either variable or filter; any other root aborts the parse
			// with a SAXException wrapping error 90002 and the tag name.
			if (aName.equals("variable") || aName.equals("filter")) {
				this.state = STATE_VARIABLE;
			} else {
				throw new SAXException(new ValsaTraException(90002, aName));
			}
			break;

		case STATE_VARIABLE:
			// Unknown children of the root leave the state unchanged and throw nothing, unlike
			// unknown children of a cell.
			if (aName.equals("category")) {
				this.state = STATE_CATEGORY;
			} else if (aName.equals("channel")) {
				this.state = STATE_CHANNEL;
				// An attribute value is applied at once, and any text of the same element is
				// applied later by dataElement, so the text wins when both are present.
				value = aAttributes.getValue("value");
				if (value != null) {
					this.parseChannel(value);
				}
			} else if (aName.equals("node")) {
				this.state = STATE_NODE;
				value = aAttributes.getValue("value");
				if (value != null) {
					this.filter.setNodes(parseNode(value));
				}
			} else if (aName.equals("mode")) {
				this.state = STATE_MODE;
				value = aAttributes.getValue("value");
				if (value != null) {
					this.filter.setMode(this.parseMode(value));
				}
			} else if (aName.equals("recursive")) {
				this.state = STATE_RECUSRIVE;
				value = aAttributes.getValue("value");
				if (value != null) {
					// Boolean.parseBoolean gives true only for "true" in any letter case; any
					// other text, such as "yes", gives false.
					this.filter.setRecursive(Boolean.parseBoolean(value));
				}
			} else if (aName.equals("predays")) {
				this.state = STATE_PREDAYS;
				value = aAttributes.getValue("value");
				if (value != null) {
					// Integer.parseInt throws NumberFormatException on non-numeric text such as
					// "two"; it is not caught here.
					this.filter.setPreDays(Integer.parseInt(value));
				}
			} else if (aName.equals("postdays")) {
				this.state = STATE_POSTDAYS;
				value = aAttributes.getValue("value");
				if (value != null) {
					this.filter.setPostDays(Integer.parseInt(value));
				}
			} else if (aName.equals("split")) {
				this.state = STATE_SPLIT;
				value = aAttributes.getValue("value");
				if (value != null) {
					this.filter.setSplit(value);
				}
			} else if (aName.equals("cell")) {
				this.state = STATE_CELL;
				// A new cell is created for each cell element and stays in this.cell until the
				// matching end tag stores it in the filter.
				this.cell = new AcpCellSpecs();
				// name takes precedence over label; label is read only when name is absent.
				String s = aAttributes.getValue("name");
				if (s == null) {
					s = aAttributes.getValue("label");
				}
				if (s != null) {
					this.cell.setName(s);
				}
				s = aAttributes.getValue("type");
				if (s != null) {
					// An unknown type string makes convertStringToType throw, which aborts the
					// parse.
					this.cell.setType(this.convertStringToType(s));
				}
				s = aAttributes.getValue("default");
				if (s != null) {
					this.cell.setDefaultValue(s);
				}
				s = aAttributes.getValue("sorttimeformat");
				if (s != null) {
					this.cell.setSortTimeFormat(s);
				}
			}
			break;

		case STATE_CELL:
			// Inside a cell each child tag must be one of the listed names; any other tag aborts
			// the parse with error 90002.
			if (aName.equals("type")) {
				this.state = STATE_CELL_TYPE;
			} else if (aName.equals("name") || aName.equals("label")) {
				this.state = STATE_CELL_NAME;
			} else if (aName.equals("default")) {
				this.state = STATE_CELL_DEFAULT;
			} else if (aName.equals("sorttimeformat")) {
				this.state = STATE_CELL_SORT_TIME_FORMAT;
			} else if (aName.equals("format")) {
				this.state = STATE_CELL_FORMAT;
				value = aAttributes.getValue("string");
				if (value != null) {
					this.cell.setFormatString(value);
				}
			} else if (aName.equals("param")) {
				this.state = STATE_CELL_PARAM;
				// Standard SAX getValue returns null for a missing attribute, so each new param
				// starts with fresh buffers; nested index, source and normalize elements can fill
				// them afterwards.
				this.formatIndex = aAttributes.getValue("index");
				this.formatSource = aAttributes.getValue("source");
				this.formatNormalize = aAttributes.getValue("normalize");
			} else if (aName.equals("query")) {
				this.state = STATE_CELL_PARAM_QUERY;
				// A query parameter reuses the index, source and normalize buffers of plain params
				// and adds the query-specific ones; all of them are committed together when the
				// query element ends.
				this.formatIndex = aAttributes.getValue("index");
				this.formatSource = aAttributes.getValue("source");
				this.formatOp = aAttributes.getValue("op");
				this.formatNodes = aAttributes.getValue("node");
				this.formatQuerySource = aAttributes.getValue("querysource");
				this.formatQueryResult = aAttributes.getValue("queryresult");
				this.formatQueryFormat = aAttributes.getValue("queryformat");
				this.formatNormalize = aAttributes.getValue("normalize");
			} else if (aName.equals("discriminator")) {
				this.state = STATE_CELL_DISCRIMINATOR;
			} else if (aName.equals("normalize")) {
				this.state = STATE_CELL_NORMALIZE;
			} else {
				throw new SAXException(new ValsaTraException(90002, aName));
			}
			break;

		case STATE_CELL_PARAM:
			if (aName.equals("index")) {
				this.state = STATE_CELL_INDEX;
			} else if (aName.equals("source")) {
				this.state = STATE_CELL_SOURCE;
			} else if (aName.equals("normalize")) {
				this.state = STATE_CELL_PARAM_NORMALIZE;
			}
			break;

		case STATE_CELL_DISCRIMINATOR:
			if (aName.equals("param")) {
				this.state = STATE_CELL_DISCRIMINATOR_PARAM;
			} else if (aName.equals("value")) {
				this.state = STATE_CELL_DISCRIMINATOR_VALUE;
			} else if (aName.equals("paramex")) {
				this.state = STATE_CELL_DISCRIMINATOR_PARAMEX;
			}

			break;
		case STATE_CELL_PARAM_QUERY:
			if (aName.equals("index")) {
				this.state = STATE_CELL_PARAM_QUERY_INDEX;
			} else if (aName.equals("source")) {
				this.state = STATE_CELL_PARAM_QUERY_SOURCE;
			} else if (aName.equals("op")) {
				this.state = STATE_CELL_PARAM_QUERY_OP;
			} else if (aName.equals("node")) {
				this.state = STATE_CELL_PARAM_QUERY_NODE;
			} else if (aName.equals("querysource")) {
				this.state = STATE_CELL_PARAM_QUERY_QUERYSOURCE;
			} else if (aName.equals("queryresult")) {
				this.state = STATE_CELL_PARAM_QUERY_QUERYRESULT;
			} else if (aName.equals("queryformat")) {
				this.state = STATE_CELL_PARAM_QUERY_QUERYFORMAT;
			} else if (aName.equals("normalize")) {
				this.state = STATE_CELL_PARAM_QUERY_NORMALIZE;
			}

			break;
		// Inside paramex, the format text goes to paramexFormat and each param's index and source
		// are read from attributes or from nested elements.
		case STATE_CELL_DISCRIMINATOR_PARAMEX:
			if (aName.equals("format")) {
				this.state = STATE_CELL_DISCRIMINATOR_PARAMEX_FORMAT;
			} else if (aName.equals("param")) {
				this.state = STATE_CELL_DISCRIMINATOR_PARAMEX_PARAM;
				// Paramex params share formatIndex and formatSource with the other parameter
				// kinds, which works because only one parameter element can be open at a time.
				this.formatIndex = aAttributes.getValue("index");
				this.formatSource = aAttributes.getValue("source");
			}

			break;
		case STATE_CELL_DISCRIMINATOR_PARAMEX_PARAM:
			if (aName.equals("index")) {
				this.state = STATE_CELL_DISCRIMINATOR_PARAMEX_INDEX;
			} else if (aName.equals("source")) {
				this.state = STATE_CELL_DISCRIMINATOR_PARAMEX_SOURCE;
			}

			break;
		}
	}

	/**
	 * This method is invoked every time when a xml element end tag is found.
	 * 
	 * @param aName The tag name of the element
	 * @exception SAXException Thrown if there is a conversation error
	 */
	protected void endElement(String aName) throws SAXException {

		// Apart from the root, the end tag's name is not checked; the current state alone decides
		// which parent state to return to, so every start tag that changes state needs a matching
		// case here.
		switch (this.state) {
		// Only the root's own end tag returns the parser to idle.
		case STATE_VARIABLE:
			if (aName.equals("variable") || aName.equals("filter")) {
				this.state = STATE_IDLE;
			}
			break;

		case STATE_CATEGORY:
		case STATE_CHANNEL:
		case STATE_NODE:
		case STATE_MODE:
		case STATE_RECUSRIVE:
		case STATE_PREDAYS:
		case STATE_POSTDAYS:
		case STATE_SPLIT:
			// Leaf elements under the root just return to STATE_VARIABLE, because their values
			// were already stored by startElement or dataElement.
			this.state = STATE_VARIABLE;
			break;
		case STATE_CELL:
			if (this.cell != null) {
				// The cell is stored under its getLabel() value; setting cell to null afterwards
				// means no later element can add to it.
				this.filter.setCell(this.cell.getLabel(), this.cell);
				this.cell = null;
			}
			this.state = STATE_VARIABLE;
			break;
		case STATE_CELL_NAME:
		case STATE_CELL_TYPE:
		case STATE_CELL_DEFAULT:
		case STATE_CELL_FORMAT:
		case STATE_CELL_SORT_TIME_FORMAT:
		case STATE_CELL_NORMALIZE:

			this.state = STATE_CELL;
			break;

		case STATE_CELL_PARAM:
			if (this.cell != null) {
				// Index, source and normalize are passed as raw strings, and any of them that was
				// never given is passed as null.
				this.cell.addFormatParameter(this.formatIndex, this.formatSource, this.formatNormalize);
			}
			// Clearing the shared buffers keeps this parameter's values from carrying over into
			// the next parameter, which may fill them only through nested elements.
			this.formatIndex = null;
			this.formatSource = null;
			this.formatNormalize = null;
			this.state = STATE_CELL;
			break;

		case STATE_CELL_INDEX:
		case STATE_CELL_SOURCE:
		case STATE_CELL_PARAM_NORMALIZE:
			this.state = STATE_CELL_PARAM;
			break;

		case STATE_CELL_DISCRIMINATOR:

			this.state = STATE_CELL;
			break;

		case STATE_CELL_DISCRIMINATOR_PARAM:
		case STATE_CELL_DISCRIMINATOR_VALUE:
			this.state = STATE_CELL_DISCRIMINATOR;
			break;
		case STATE_CELL_PARAM_QUERY:
			if (this.cell != null) {
				// The argument order differs from the order in which the attributes are read:
				// query format comes before query source and query result.
				this.cell.addFormatParameter(this.formatIndex, this.formatSource, this.formatNormalize, this.formatOp, this.formatNodes,
						this.formatQueryFormat, this.formatQuerySource, this.formatQueryResult);
			}
			this.formatIndex = null;
			this.formatSource = null;
			this.formatOp = null;
			this.formatNodes = null;
			this.formatQueryFormat = null;
			this.formatQuerySource = null;
			this.formatQueryResult = null;
			this.formatNormalize = null;
			this.state = STATE_CELL;
			break;

		case STATE_CELL_PARAM_QUERY_INDEX:
		case STATE_CELL_PARAM_QUERY_SOURCE:
		case STATE_CELL_PARAM_QUERY_OP:
		case STATE_CELL_PARAM_QUERY_NODE:
		case STATE_CELL_PARAM_QUERY_QUERYSOURCE:
		case STATE_CELL_PARAM_QUERY_QUERYRESULT:
		case STATE_CELL_PARAM_QUERY_QUERYFORMAT:
		case STATE_CELL_PARAM_QUERY_NORMALIZE:
			this.state = STATE_CELL_PARAM_QUERY;
			break;
		case STATE_CELL_DISCRIMINATOR_PARAMEX:
			this.paramexFormat = null;
			this.paramexParam = null;
			this.state = STATE_CELL_DISCRIMINATOR;
			break;

		case STATE_CELL_DISCRIMINATOR_PARAMEX_FORMAT:
			this.state = STATE_CELL_DISCRIMINATOR_PARAMEX;
			break;
		case STATE_CELL_DISCRIMINATOR_PARAMEX_PARAM:
			// A paramex param is recorded only when both index and source were given; otherwise
			// nothing is added for it.
			if ((this.formatIndex != null) && (this.formatSource != null)) {
				try {
					if (this.paramexParam == null) {
						// The list is created on the first complete param, so it stays null for a
						// paramex block without one.
						this.paramexParam = new ArrayList<AcpCellSpecFormatParameter>();
					}

					AcpCellSpecFormatParameter p = new AcpCellSpecFormatParameter();
					// A non-numeric index such as "x" throws NumberFormatException here; it is
					// logged, that parameter is skipped and parsing goes on.
					p.index = Integer.parseInt(this.formatIndex);
					p.source = this.formatSource;

					this.paramexParam.add(p);
				} catch (Throwable ex) {
					Logging.logException(ex);
				}
				this.formatIndex = null;
				this.formatSource = null;
			}
			this.state = STATE_CELL_DISCRIMINATOR_PARAMEX;
			break;

		case STATE_CELL_DISCRIMINATOR_PARAMEX_INDEX:
		case STATE_CELL_DISCRIMINATOR_PARAMEX_SOURCE:
			this.state = STATE_CELL_DISCRIMINATOR_PARAMEX_PARAM;
			break;
		}
	}

	/**
	 * This method is invoked every time data is found inside a xml element
	 * 
	 * @param aName The tag name of the element
	 * @param aData The found data
	 * @throws SAXException Thrown if there is a conversation error
	 */
	protected void dataElement(String aName, String aData) throws SAXException {

		// Each case stores the text of the element the state says is open; text that arrives in a
		// state without a case, such as STATE_CELL itself, is ignored.
		switch (this.state) {
		case STATE_CATEGORY:
			this.filter.setCategory(VariableConstants.stringToCategory(aData));
			break;

		case STATE_CHANNEL:
			this.parseChannel(aData);
			break;

		case STATE_NODE:
			this.filter.setNodes(parseNode(aData));
			break;

		case STATE_MODE:
			this.filter.setMode(this.parseMode(aData));
			break;
		case STATE_RECUSRIVE:
			this.filter.setRecursive(Boolean.parseBoolean(aData));
			break;
		case STATE_PREDAYS:
			this.filter.setPreDays(Integer.parseInt(aData));
			break;
		case STATE_POSTDAYS:
			this.filter.setPostDays(Integer.parseInt(aData));
			break;
		case STATE_SPLIT:
			this.filter.setSplit(aData);
			break;
		case STATE_CELL_NAME:
			if (this.cell != null) {
				this.cell.setName(aData);
			}

			break;
		case STATE_CELL_TYPE:
			if (this.cell != null) {
				this.cell.setType(this.convertStringToType(aData));
			}

			break;
		case STATE_CELL_DEFAULT:
			if (this.cell != null) {
				this.cell.setDefaultValue(aData);
			}

			break;
		case STATE_CELL_FORMAT:
			if (this.cell != null) {
				this.cell.setFormatString(aData);
			}

			break;
		case STATE_CELL_INDEX:
		// Plain, query and paramex params share the index buffer, and likewise the source buffer
		// below, because they never overlap in the document.
		case STATE_CELL_PARAM_QUERY_INDEX:
		case STATE_CELL_DISCRIMINATOR_PARAMEX_INDEX:
			this.formatIndex = aData;

			break;
		case STATE_CELL_SOURCE:
		case STATE_CELL_PARAM_QUERY_SOURCE:
		case STATE_CELL_DISCRIMINATOR_PARAMEX_SOURCE:
			this.formatSource = aData;
			break;
		case STATE_CELL_SORT_TIME_FORMAT:
			if (this.cell != null) {
				this.cell.setSortTimeFormat(aData);
			}
			break;
		case STATE_CELL_NORMALIZE:
			if (this.cell != null) {
				this.cell.setNormalize(aData);
			}
			break;

		case STATE_CELL_PARAM_NORMALIZE:
		case STATE_CELL_PARAM_QUERY_NORMALIZE:
			// Plain and query params share formatNormalize, which is read when the parameter is
			// committed in endElement.
			this.formatNormalize = aData;
			break;

		case STATE_CELL_PARAM_QUERY_OP:
			this.formatOp = aData;
			break;
		case STATE_CELL_PARAM_QUERY_NODE:
			this.formatNodes = aData;
			break;
		case STATE_CELL_PARAM_QUERY_QUERYSOURCE:
			this.formatQuerySource = aData;
			break;
		case STATE_CELL_PARAM_QUERY_QUERYRESULT:
			this.formatQueryResult = aData;
			break;
		case STATE_CELL_PARAM_QUERY_QUERYFORMAT:
			this.formatQueryFormat = aData;
			break;
		case STATE_CELL_DISCRIMINATOR_PARAMEX_FORMAT:
			this.paramexFormat = aData;
			break;
		}
	}

	/**
	 * This method parses the channel string
	 * 
	 * @param aValue The channel string
	 */
	private void parseChannel(String aValue) {
		// Channels may be separated by commas, spaces or both; for example "3, 7,9" yields the
		// tokens 3, 7 and 9, and an empty string yields an empty set that still replaces any
		// earlier channels.
		StringTokenizer tokens = new StringTokenizer(aValue, ", ");
		TLongHashSet channels = new TLongHashSet();
		String channelname;

		while (tokens.hasMoreTokens()) {
			channelname = tokens.nextToken();
			// Each token is parsed as an int, so a non-digit token or a number outside the int
			// range throws NumberFormatException.
			channels.add(Integer.parseInt(channelname));
		}
		this.filter.setChannels(channels);
	}

	/**
	 * This method parses the node string
	 * 
	 * @param aValue The node string
	 * @return The node ids
	 */
	public static TLongHashSet parseNode(String aValue) {
		// Uses the same tokenizing as parseChannel but parses each id as a long; for example "10
		// 20,10" adds 10, 20 and 10 again, and the hash set keeps 10 once.
		StringTokenizer tokens = new StringTokenizer(aValue, ", ");
		TLongHashSet ids = new TLongHashSet();

		while (tokens.hasMoreTokens()) {
			ids.add(Long.parseLong(tokens.nextToken()));
		}
		return ids;
	}

	/**
	 * This method parses the mode string
	 * 
	 * @param aValue The mode
	 * @return The Mode
	 */
	private int parseMode(String aValue) {
		// Matching is exact and case-sensitive, so unknown text or text in another case, such as
		// "Month", stays at 0.
		int mode = 0;

		if (aValue.equals("month")) {
			mode = 3;
		} else if (aValue.equals("day")) {
			mode = 1;
		} else if (aValue.equals("week")) {
			mode = 2;
		}
		return mode;
	}

	/**
	 * This method converts a type string to the variable type.
	 * 
	 * @param aValue The string
	 * @return The variable type
	 * @throws SAXException Thrown in case of an error
	 */
	private int convertStringToType(String aValue) throws SAXException {
		int t;

		// Matching is exact and case-sensitive; image, shape and picture all map to 4, so the
		// parsed cell cannot tell them apart.
		if (aValue.equals("string")) {
			t = 0;
		} else if (aValue.equals("enumeration")) {
			t = 1;
		} else if (aValue.equals("image")) {
			t = 4;
		} else if (aValue.equals("shape")) {
			t = 4;
		} else if (aValue.equals("picture")) {
			t = 4;
		} else if (aValue.equals("date")) {
			t = 5;
		} else {
			// Any other string, including a known name in another letter case, aborts the parse
			// with error 90002 and the given text.
			throw new SAXException(new ValsaTraException(90002, aValue));
		}
		return t;
	}
}
