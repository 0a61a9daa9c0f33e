package ch.valsatra.allenium.media.pslide.util.reader.setter;

import ch.valsatra.allenium.media.pslide.SlideInterface;
import ch.valsatra.allenium.media.pslide.component.PSlidePie;

import org.xml.sax.Attributes;

/**
 * Parse and set the attributes of an pie.
 * 
 */
public class CompSetterPie
    extends CompSetterAdapter
{
    /**
     * Constructor.
     */
    public CompSetterPie()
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
        // Base attributes are applied first.
        super.setAttributes(aComponent, aAttributes, aVersion);

        PSlidePie pie = (PSlidePie)aComponent;
        // Defaults are start 0 and arc 270, the same as for arcs.
        pie.setStartAngle(parse(aAttributes.getValue("startangle"), 0));
        pie.setArcAngle(parse(aAttributes.getValue("arcangle"), 270));
    }
}
