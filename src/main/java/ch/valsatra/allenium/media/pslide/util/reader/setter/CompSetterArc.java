package ch.valsatra.allenium.media.pslide.util.reader.setter;

import ch.valsatra.allenium.media.pslide.SlideInterface;
import ch.valsatra.allenium.media.pslide.component.PSlideArc;

import org.xml.sax.Attributes;

/**
 * Parse and set the attributes of an arc.
 * 
 */
public class CompSetterArc
    extends CompSetterAdapter
{
    /**
     * Constructor.
     */
    public CompSetterArc()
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

        PSlideArc arc = (PSlideArc)aComponent;
        // Defaults are start 0 and arc 270, so an arc without angle attributes does not span a
        // full circle.
        arc.setStartAngle(parse(aAttributes.getValue("startangle"), 0));
        arc.setArcAngle(parse(aAttributes.getValue("arcangle"), 270));
    }
}
