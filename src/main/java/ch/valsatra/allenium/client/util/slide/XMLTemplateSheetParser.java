/*
 * Converts template sheet XML into an array of TemplateSheetColumn and back. parse resets the
 * result list and state and hands the document to a SAX parser, which calls startElement,
 * dataElement and endElement; these callbacks move between the states, build the current column or
 * table column and gather its values in row lists that endElement turns into value arrays.
 * getTempateSheetList reads the result and needs a prior parse. Value elements set the column
 * type: string gives 0, picture 4 and table 1, the codes writeTemplateSheet switches on.
 */
package ch.valsatra.allenium.client.util.slide;

import ch.valsatra.runtime.ValsaTraException;
import ch.valsatra.xml.XmlSaxHandler;
import ch.valsatra.xml.XmlSaxParser;
import ch.valsatra.xml.XmlUtility;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This SAX state machine reads template_sheet > column > (id, header, string, picture, table). A
 * table holds columns with id, header, string and picture but no further table. Any element not
 * allowed in the current state throws a SAXException that wraps ValsaTraException 90002 and the
 * element name.
 */
public class XMLTemplateSheetParser extends XmlSaxHandler
{
    /** The Constant STATE_IDLE. */
    private static final int STATE_IDLE = 0;

    /** The Constant STATE_SHEET. */
    private static final int STATE_SHEET = 1;

    /** The Constant STATE_COLUMN. */
    private static final int STATE_COLUMN = 2;

    /** The Constant STATE_COLUMN_ID. */
    private static final int STATE_COLUMN_ID = 3;

    /** The Constant STATE_COLUMN_HEADER. */
    private static final int STATE_COLUMN_HEADER = 4;

    /** The Constant STATE_COLUMN_VALUE. */
    private static final int STATE_COLUMN_VALUE = 5;

    /** The Constant STATE_COLUMN_TABLE. */
    private static final int STATE_COLUMN_TABLE = 6;

    /** The Constant STATE_TABLE_COLUMN. */
    private static final int STATE_TABLE_COLUMN = 7;

    /** The Constant STATE_TABLE_COLUMN_ID. */
    private static final int STATE_TABLE_COLUMN_ID = 8;

    /** The Constant STATE_TABLE_COLUMN_HEADER. */
    private static final int STATE_TABLE_COLUMN_HEADER = 9;

    /** The Constant STATE_TABLE_COLUMN_VALUE. */
    private static final int STATE_TABLE_COLUMN_VALUE = 10;

    /** The state. */
    private int state;

    /** Set while a value element has not yet received any data. */
    private boolean emptyData;

    /** The column list. */
    private ArrayList<TemplateSheetColumn> columnList;

    /** The current column. */
    private TemplateSheetColumn currentColumn;

    /** The row value object. */
    private ArrayList<Object> rowValueObject;

    /** The current table column. */
    private TemplateSheetColumn currentTableColumn;

    /** The row value table object. */
    private ArrayList<Object> rowValueTableObject;

    /** The table column object. */
    private ArrayList<TemplateSheetColumn> tableColumnObject;

    /**
     * Parse. parses a xml document
     * 
     * @param aXmlDoc the a xml doc
     * 
     * @throws ParserConfigurationException the parser configuration exception
     * @throws SAXException the SAX exception
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public void parse(String aXmlDoc) throws ParserConfigurationException, SAXException, IOException
    {
        // The column list is replaced on each parse, so one handler can parse several documents
        // and each result holds only the latest document's columns.
        columnList = new ArrayList<TemplateSheetColumn>();
        state = STATE_IDLE;
        // A null or empty document is not parsed at all; getTempateSheetList then returns an empty
        // array.
        if (aXmlDoc != null && aXmlDoc.length() > 0)
        {
            XmlSaxParser saxParser = XmlUtility.createSaxParser();
            saxParser.parse(aXmlDoc, this);
        }
    }

    /**
     * Gets the tempate sheet list.
     * 
     * @return the tempate sheet list
     */
    public TemplateSheetColumn[] getTempateSheetList()
    {
        // Needs a prior parse, which creates columnList; the array is new but holds the same
        // column objects the parser built.
        TemplateSheetColumn[] list = new TemplateSheetColumn[columnList.size()];
        return columnList.toArray(list);
    }

    /**
     * Write template sheet. returns the xml representation of given template sheet
     * 
     * @param aList the a list
     * 
     * @return the string
     */
    public String writeTemplateSheet(TemplateSheetColumn[] aList)
    {
        // The output follows the grammar the parser reads, so it can be parsed back. Headers and
        // string and picture values are escaped; ids are written without escaping.
        StringBuffer sb = new StringBuffer();
        sb.append("<template_sheet>\n");
        // Each column is written as id, header and one element per value; the element kind comes
        // from the column type, not from the value's class.
        for (int ic = 0; ic < aList.length; ic++)
        {
            TemplateSheetColumn col = aList[ic];
            sb.append("<column>\n");
            sb.append("<id>");
            sb.append(col.id);
            sb.append("</id>\n");
            sb.append("<header>");
            sb.append(XmlUtility.replaceXmlReservedChars(col.header));
            sb.append("</header>\n");
            // A column whose value array is empty is written with only id and header, which parses
            // back as a column with an empty value array and type 0, because only a value element
            // sets the type.
            for (int ir = 0; ir < col.value.length; ir++)
            {
                switch (col.type)
                {
                    // Type 0 values are cast to String, so a string column must hold only String
                    // values or a ClassCastException is thrown.
                    case 0:
                        sb.append("<string>");
                        sb.append(XmlUtility.replaceXmlReservedChars((String) col.value[ir]));
                        sb.append("</string>\n");
                        break;
                    // Picture values go through String.valueOf, so any object is accepted and null
                    // is written as the text null.
                    case 4:
                        sb.append("<picture>");
                        sb.append(XmlUtility.replaceXmlReservedChars(String.valueOf(col.value[ir])));
                        sb.append("</picture>\n");
                        break;
                    // Every other type is written as a table: each value must be a
                    // TemplateSheetColumn array and becomes one table element holding those
                    // columns.
                    default:
                        sb.append("<table>\n");
                        TemplateSheetColumn[] tsc = (TemplateSheetColumn[]) col.value[ir];
                        for (int itsc = 0; itsc < tsc.length; itsc++)
                        {
                            TemplateSheetColumn tcol = tsc[itsc];
                            sb.append("<column>\n");
                            sb.append("<id>");
                            sb.append(tcol.id);
                            sb.append("</id>\n");
                            sb.append("<header>");
                            sb.append(XmlUtility.replaceXmlReservedChars(tcol.header));
                            sb.append("</header>\n");
                            for (int irtcol = 0; irtcol < tcol.value.length; irtcol++)
                            {
                                // Inner columns know only two kinds, since tables do not nest:
                                // type 0 is written as string and any other type as picture.
                                if (tcol.type == 0)
                                {
                                    sb.append("<string>");
                                    sb.append(XmlUtility.replaceXmlReservedChars((String) tcol.value[irtcol]));
                                    sb.append("</string>\n");
                                }
                                else
                                {
                                    sb.append("<picture>");
                                    sb.append(XmlUtility.replaceXmlReservedChars(String.valueOf(tcol.value[irtcol])));
                                    sb.append("</picture>\n");
                                }
                            }
                            sb.append("</column>\n");
                        }
                        sb.append("</table>\n");
                        break;
                }
            }
            sb.append("</column>\n");
        }
        sb.append("</template_sheet>");
        return sb.toString();
    }

    /* (non-Javadoc)
         * @see ch.valsatra.xml.XmlSaxHandler#startElement(java.lang.String,
         * org.xml.sax.Attributes)
         */
    @Override
    protected void startElement(String aName, Attributes aAttributes) throws SAXException
    {
        // An element is accepted only if it fits the current state, and each accepted start tag
        // moves one level down, e.g.
        // <template_sheet><column><string>a</string></column></template_sheet> goes IDLE, SHEET,
        // COLUMN, COLUMN_VALUE and back up, leaving one column of type 0 with value {"a"}.
        switch (state)
        {
            case STATE_IDLE:
                if (aName.equals("template_sheet"))
                {
                    state = STATE_SHEET;
                }
                else
                {
                    throw new SAXException(new ValsaTraException(90002, aName));
                }
                break;
            case STATE_SHEET:
                if (aName.equals("column"))
                {
                    // A new column and a new row list start with each column element, so values of
                    // earlier columns are not carried over.
                    currentColumn = new TemplateSheetColumn();
                    rowValueObject = new ArrayList<Object>();
                    state = STATE_COLUMN;
                }
                else
                {
                    throw new SAXException(new ValsaTraException(90002, aName));
                }
                break;
            case STATE_COLUMN:
                if (aName.equals("header"))
                {
                    state = STATE_COLUMN_HEADER;
                }
                else if (aName.equals("id"))
                {
                    state = STATE_COLUMN_ID;
                }
                else if (aName.equals("string"))
                {
                    state = STATE_COLUMN_VALUE;
                    // The type is set by the latest value element, so a column that mixes string
                    // and picture elements ends with the type of the last one.
                    currentColumn.type = 0;
                    // Marks that no text has arrived yet; if it is still set when the element
                    // ends, endElement adds an empty string, so <string/> still counts as one row.
                    emptyData = true;
                }
                else if (aName.equals("picture"))
                {
                    state = STATE_COLUMN_VALUE;
                    currentColumn.type = 4;
                    emptyData = true;
                }
                else if (aName.equals("table"))
                {
                    // Each table element collects its columns in a fresh list that endElement
                    // stores as one row of the outer column, so several table elements give
                    // several rows.
                    tableColumnObject = new ArrayList<TemplateSheetColumn>();
                    state = STATE_COLUMN_TABLE;
                    // Type 1 marks a table column; writeTemplateSheet treats any type other than 0
                    // and 4 as a table.
                    currentColumn.type = 1;
                }
                else
                {
                    throw new SAXException(new ValsaTraException(90002, aName));
                }
                break;
            case STATE_COLUMN_TABLE:
                if (aName.equals("column"))
                {
                    currentTableColumn = new TemplateSheetColumn();
                    rowValueTableObject = new ArrayList<Object>();
                    state = STATE_TABLE_COLUMN;
                }
                else
                {
                    throw new SAXException(new ValsaTraException(90002, aName));
                }
                break;
            case STATE_TABLE_COLUMN:
                // Same choices as for an outer column except table, so a table inside a table
                // column is rejected with the 90002 exception.
                if (aName.equals("header"))
                {
                    state = STATE_TABLE_COLUMN_HEADER;
                }
                else if (aName.equals("id"))
                {
                    state = STATE_TABLE_COLUMN_ID;
                }
                else if (aName.equals("string"))
                {
                    state = STATE_TABLE_COLUMN_VALUE;
                    currentTableColumn.type = 0;
                    emptyData = true;
                }
                else if (aName.equals("picture"))
                {
                    state = STATE_TABLE_COLUMN_VALUE;
                    currentTableColumn.type = 4;
                    emptyData = true;
                }
                else
                {
                    throw new SAXException(new ValsaTraException(90002, aName));
                }
                break;
        }
    }

    /* (non-Javadoc)
         * @see ch.valsatra.xml.XmlSaxHandler#endElement(java.lang.String)
         */
    @Override
    protected void endElement(String aName) throws SAXException
    {
        // The closing tag name is not compared; the state alone decides what is closed, and each
        // end tag in a known state moves one level up.
        switch (state)
        {
            case STATE_SHEET:
                state = STATE_IDLE;
                break;
            case STATE_COLUMN:
                if (currentColumn != null)
                {
                    if (rowValueObject != null)
                    {
                        // The gathered rows become the column's value array, e.g. two string
                        // elements with a and b give value {"a", "b"}.
                        Object[] list = new Object[rowValueObject.size()];
                        list = rowValueObject.toArray(list);
                        currentColumn.value = list;
                    }

                    // Only outer columns are added to the result; table columns go to
                    // tableColumnObject instead.
                    columnList.add(currentColumn);
                }
                currentColumn = null;
                state = STATE_SHEET;
                break;
            case STATE_COLUMN_ID:
            case STATE_COLUMN_HEADER:
            case STATE_COLUMN_VALUE:
            	// Only value elements get the empty-string default; an id or header that receives
            	// no data keeps its earlier value, null for id and the constructor's empty string
            	// for header.
            	if (state == STATE_COLUMN_VALUE && emptyData)
            	{
                    rowValueObject.add("");
                    emptyData = false;
            	}
                state = STATE_COLUMN;
                break;
            case STATE_COLUMN_TABLE:
                if (tableColumnObject != null)
                {
                    // The table's columns are stored as one TemplateSheetColumn array, which
                    // becomes a single row in the outer column's row list.
                    TemplateSheetColumn[] cols = new TemplateSheetColumn[tableColumnObject.size()];
                    cols = tableColumnObject.toArray(cols);
                    rowValueObject.add(cols);
                }
                state = STATE_COLUMN;
                break;

            case STATE_TABLE_COLUMN:
                if (currentTableColumn != null)
                {
                    if (rowValueTableObject != null)
                    {
                        Object[] list = new Object[rowValueTableObject.size()];
                        list = rowValueTableObject.toArray(list);
                        currentTableColumn.value = list;
                    }

                    // Finished inner columns go into the current table's list, which the end of
                    // the table element turns into a row.
                    tableColumnObject.add(currentTableColumn);
                }
                currentTableColumn = null;
                state = STATE_COLUMN_TABLE;
                break;
            case STATE_TABLE_COLUMN_ID:
            case STATE_TABLE_COLUMN_HEADER:
            case STATE_TABLE_COLUMN_VALUE:
            	// Same empty-value rule as for outer columns: an inner value element with no data
            	// adds an empty string row.
            	if (state == STATE_TABLE_COLUMN_VALUE && emptyData)
            	{
                    rowValueTableObject.add("");
                    emptyData = false;
            	}
                state = STATE_TABLE_COLUMN;
                break;

        }
    }

    /* (non-Javadoc)
         * @see ch.valsatra.xml.XmlSaxHandler#dataElement(java.lang.String,
         * java.lang.String)
         */
    @Override
    protected void dataElement(String aName, String aData) throws SAXException
    {
    	// Any data clears the flag, so a value element that received text does not also get the
    	// empty-string row; text in states not handled below, such as whitespace between elements,
    	// is otherwise ignored.
    	emptyData = false;
        switch (state)
        {
            // Id and header data overwrite the field, while value data is appended as a new row.
            case STATE_COLUMN_ID:
                currentColumn.id = aData;
                break;
            case STATE_COLUMN_HEADER:
                currentColumn.header = aData;
                break;
            case STATE_COLUMN_VALUE:
                rowValueObject.add(aData);
                break;
            case STATE_TABLE_COLUMN_ID:
                currentTableColumn.id = aData;
                break;
            case STATE_TABLE_COLUMN_HEADER:
                currentTableColumn.header = aData;
                break;
            case STATE_TABLE_COLUMN_VALUE:
                rowValueTableObject.add(aData);
                break;
        }
    }
}
