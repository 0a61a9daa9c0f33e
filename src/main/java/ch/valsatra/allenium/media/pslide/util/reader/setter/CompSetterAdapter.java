package ch.valsatra.allenium.media.pslide.util.reader.setter;

import ch.valsatra.allenium.media.pslide.SlideInterface;
import ch.valsatra.allenium.media.pslide.util.SlideUtility;
import ch.valsatra.allenium.protocol.variable.VariableConstants;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

import org.xml.sax.Attributes;

/**
 * Parse and set the attributes of a component.
 * 
 */
public class CompSetterAdapter
    extends SetterAdapter
    implements CompSetterInterface
{
    /**
     * Constructor.
     */
    public CompSetterAdapter()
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
        // Bounds
        int x = parse(aAttributes.getValue("x"), 0);
        // Missing coordinates or sizes read as 0, so a bare element gets an empty rectangle at the
        // origin.
        int y = parse(aAttributes.getValue("y"), 0);
        int w = parse(aAttributes.getValue("width"), 0);
        int h = parse(aAttributes.getValue("height"), 0);
        aComponent.setBounds(new Rectangle2D.Double(x, y, w, h));

        // Objectname and id
        String namestr = aAttributes.getValue("objectname");
        // An empty or missing objectname keeps the component's current name.
        if (namestr != null && namestr.length() > 0)
        {
            aComponent.setObjectName(namestr);
        }
        namestr = aAttributes.getValue("objectid");
        // A missing or empty objectid is replaced by a generated id, so every component always
        // ends up with an id.
        if (namestr == null || namestr.length() == 0)
            namestr = SlideUtility.createObjectId(aComponent);
        aComponent.setObjectId(namestr);

        // Background
        boolean opaque = parse(aAttributes.getValue("opaque"), false);
        String colorstr = aAttributes.getValue("background");
        // A background color only counts when opaque is true. Without it the background is set to
        // null even if a color is given.
        if (colorstr != null && opaque == false)
        {
            colorstr = null;
        }
        aComponent.setBackground(parseSlideColor(colorstr, null));

        // Foreground
        aComponent.setForeground(parseSlideColor(aAttributes.getValue("foreground"),
            Color.black));

        // Resizeable
        aComponent.setResizeable(parse(aAttributes.getValue("resizeable"), true));

        // Moveable
        aComponent.setMoveable(parse(aAttributes.getValue("moveable"), true));

        // Version differences	
        if (aVersion == 0)
        {
            // Printable
            aComponent.setCompVisible(parse(aAttributes.getValue("printable"), true));

            // Version 0 only. The printable attribute (default true) sets visibility, and the
            // category name is converted with stringToCategory. Versions other than 0 and 1 set
            // neither visibility nor variable.
            aComponent.setVariableName(aAttributes.getValue("revisename"));
            aComponent.setVariableCategory(VariableConstants.stringToCategory(aAttributes.getValue("revisecategory")));
        }
        else if (aVersion == 1)
        {
            // Hidden
            aComponent.setCompVisible(!parse(aAttributes.getValue("hidden"), false));

            // Variable
            String value = aAttributes.getValue("revisecategory"); // Compatibility mode
            // In version 1, hidden defaults to false, so a component without hidden ends up
            // visible. When revisecategory is present the older revise attributes are used.
            // Otherwise variablename is used with a numeric variablecategory, default 0.
            if (value != null)
            {
                aComponent.setVariableName(aAttributes.getValue("revisename"));
                aComponent.setVariableCategory(VariableConstants.stringToCategory(value));
            }
            else
            {
                aComponent.setVariableName(aAttributes.getValue("variablename"));
                aComponent.setVariableCategory(parse(aAttributes.getValue("variablecategory"), 0));
            }
        }
    }
}
