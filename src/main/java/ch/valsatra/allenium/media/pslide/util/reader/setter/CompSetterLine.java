package ch.valsatra.allenium.media.pslide.util.reader.setter;

import ch.valsatra.allenium.media.pslide.SlideInterface;
import ch.valsatra.allenium.media.pslide.component.PSlideLine;

import org.xml.sax.Attributes;

/**
 * Parse and set the attributes of an line.
 * 
 */
public class CompSetterLine
    extends CompSetterAdapter
{
    /**
     * Constructor.
     */
    public CompSetterLine()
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
        // Unlike the other setters, upperleft is set before the base class applies the bounds.
        // Keep this order when changing it.
        PSlideLine line = (PSlideLine)aComponent;
        line.setUpperleft(parse(aAttributes.getValue("upperleft"), false));

        super.setAttributes(aComponent, aAttributes, aVersion);
    }
}
