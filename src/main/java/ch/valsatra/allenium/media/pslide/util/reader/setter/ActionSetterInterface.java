package ch.valsatra.allenium.media.pslide.util.reader.setter;

import ch.valsatra.allenium.media.pslide.model.SlideActionInterface;

import org.xml.sax.Attributes;

/**
 * Interface to action setters.
 * 
 */
public interface ActionSetterInterface
{
    /**
     * Parse and set the attributes for the <b>aAction</b>
     * of the given version <b>aVersion</b>.
     */
    public void setAttributes(SlideActionInterface aAction, Attributes aAttributes,
        int aVersion);
}
