package ch.valsatra.allenium.media.pslide.util.reader.setter;

import ch.valsatra.allenium.media.pslide.Slide;
import ch.valsatra.allenium.media.pslide.SlideInterface;

import org.xml.sax.Attributes;

/**
 * Parse and set the attributes of a slide.
 * 
 */
public class CompSetterSlide
    extends CompSetterAdapter
{
    /**
     * Constructor.
     */
    public CompSetterSlide()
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
        // Base attributes are applied first; the component must be a Slide.
        super.setAttributes(aComponent, aAttributes, aVersion);

        Slide slide = (Slide)aComponent;
        // A missing visibleondemand gives false.
        slide.setVisibleOnDemand(parse(aAttributes.getValue("visibleondemand"), false));
    }
}
