package ch.valsatra.allenium.media.pslide.util.reader.setter;

import ch.valsatra.allenium.media.pslide.SlideInterface;
import ch.valsatra.allenium.media.pslide.component.PSlideRoundRectangle;

import org.xml.sax.Attributes;

/**
 * Parse and set the attributes of an round rectangle.
 * 
 */
public class CompSetterRoundRectangle
    extends CompSetterAdapter
{
    /**
     * Constructor.
     */
    public CompSetterRoundRectangle()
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
        super.setAttributes(aComponent, aAttributes, aVersion);

        PSlideRoundRectangle roundRectangle = (PSlideRoundRectangle)aComponent;
        // Arc width and height each default to 10 when missing.
        roundRectangle.setArcWidth(parse(aAttributes.getValue("arcwidth"), 10));
        roundRectangle.setArcHeight(parse(aAttributes.getValue("archeight"), 10));
    }
}
