package ch.valsatra.allenium.client.util.slide;

import java.io.Serializable;

/**
 * The Class TemplateSheetColumn <br>
 * holds information about a template sheet column.
 * 
 */
public class TemplateSheetColumn implements Serializable
{
    /** The Constant serialVersionUID. */
	private static final long serialVersionUID = -1067440957400925454L;

    /** The id. */
    public String id;

    /** The header. */
    public String header;

    /** The type. */
    public int type;

    /** The value. */
    public Object[] value;

    /**
     * Instantiates a new template sheet column.
     */
    public TemplateSheetColumn()
    {
        // The header and value start empty rather than null, so writeTemplateSheet can loop over
        // them. The id stays null until set.
        header = "";
        value = new Object[0];
    }

    /**
     * Instantiates a new template sheet column.
     * 
     * @param aRef the ref
     */
    public TemplateSheetColumn(TemplateSheetColumn aRef)
    {
        // The copy keeps the column layout but not its rows. String and picture columns get one "
        // " row. Table columns get a copy of only their first nested entry, or an empty table if
        // there is none.
        id = aRef.id;
        header = aRef.header;
        type = aRef.type;
        // type 0 is a string column, type 4 a picture column; all others hold a table
        if (type == 0 || type == 4)
        {
            value = new Object[1];
            value[0] = " ";
        }
        else
        {
	        if (aRef.value.length > 0)
	        {
	            value = new TemplateSheetColumn[1];
	            value[0] = new TemplateSheetColumn((TemplateSheetColumn) aRef.value[0]);
	        }
	        else
	        {
	            value = new TemplateSheetColumn[0];
	        }
        }
    }
}
