package ch.valsatra.allenium.media.pslide.util.reader.setter;

import ch.valsatra.allenium.media.pslide.SlideInterface;

import org.xml.sax.Attributes;

/**
 * Interface to component setters.
 * 
 */
public interface CompSetterInterface
{
    /**
     * Parse and set the attributes for the <b>aComponent</b>
     * of the given version <b>aVersion</b>.
     */
    public void setAttributes(ch.valsatra.allenium.media.pslide.SlideInterface aComponent
        , Attributes aAttributes,
        int aVersion);
}
