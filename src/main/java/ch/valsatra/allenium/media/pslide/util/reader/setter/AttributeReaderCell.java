package ch.valsatra.allenium.media.pslide.util.reader.setter;

import ch.valsatra.allenium.media.pslide.SlideInterface;
import ch.valsatra.allenium.media.pslide.component.PSlideCell;

import org.xml.sax.Attributes;

/**
 * Parse and set the attributes of a cell.
 * 
 */
public class AttributeReaderCell
    extends CompSetterAdapter
{
    /**
     * Constructor.
     */
    public AttributeReaderCell()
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
        // The base class sets bounds, ids and colors first.
        super.setAttributes(aComponent, aAttributes, aVersion);

        PSlideCell cell = (PSlideCell)aComponent;

        String colorstr = aAttributes.getValue("background2");
        if (colorstr != null)
        {
            // Without background2 the cell's second background is left unchanged.
            cell.setBackground2(parseSlideColor(colorstr, null));
        }

        // The colorstr variable is reused here for the layout manager id text.
        colorstr = aAttributes.getValue("layoutmanagerid");
        if (colorstr != null)
        {
            // A non-numeric id throws NumberFormatException; there is no default.
            cell.setLayoutManagerId(Integer.parseInt(colorstr));
        }
    }
}
