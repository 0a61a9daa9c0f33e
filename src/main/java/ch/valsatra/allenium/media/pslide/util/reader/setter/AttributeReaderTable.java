/*
 * Applies the common component attributes, then the table-specific ones: a variable id, the
 * on-demand visibility check, the document-size and hidden rules, and the row alignment when the
 * table's layout is a TableLayoutManager.
 */
package ch.valsatra.allenium.media.pslide.util.reader.setter;

import ch.valsatra.allenium.media.pslide.SlideInterface;
import ch.valsatra.allenium.media.pslide.component.PSlideTable;
import ch.valsatra.allenium.media.pslide.layout.TableLayoutManager;
import ch.valsatra.util.SystemUtility;

import org.xml.sax.Attributes;

/**
 * Parse and set the attributes of an table.
 * 
 */
public class AttributeReaderTable
    extends CompSetterAdapter
{
    /**
     * Constructor.
     */
    public AttributeReaderTable()
    {
    }

    // Parse ----------------------------------------------	

    /**
     * Parse and set the attributes of the <b>aComponent</b>
     * of the given version <b>aVersion</b>.
     */
    public void setAttributes(SlideInterface aComponent, Attributes aAttributes,
        int aVersion)
    {
        // Runs first, so the bounds, ids and colours are set before the table fields.
        super.setAttributes(aComponent, aAttributes, aVersion);

        PSlideTable table = (PSlideTable)aComponent;
        table.setVariableId(parse(aAttributes.getValue("variableid"), 0L));

        String value = aAttributes.getValue("checkvisibleondemand");
        // "true" maps to 1 and "false" to 0. Any other value is parsed as a number with default 1,
        // so "2" gives 2 and a missing attribute gives 1.
        if (SystemUtility.equalObject(value, "true"))
            table.setCheckVisibleOnDemand(1);
        else if (SystemUtility.equalObject(value, "false"))
            table.setCheckVisibleOnDemand(0);
        else
            table.setCheckVisibleOnDemand(parse(value, 1));

        table.setVisibleOnDocumentSize(parse(aAttributes.getValue("visibleondocumentsize"), 0));
        table.setHiddenOnDocument(parse(aAttributes.getValue("hiddenonempty"), false));
        table.setHiddenOnDocumentRule(aAttributes.getValue("hiddenondocumentrule"));

        // Other layouts are not given a row alignment, so the attribute is ignored for them.
        if (table.getLayout() instanceof TableLayoutManager)
            ((TableLayoutManager)table.getLayout()).setRowAlignment(parse(aAttributes.getValue("rowalignment"),
                1));
    }
}
