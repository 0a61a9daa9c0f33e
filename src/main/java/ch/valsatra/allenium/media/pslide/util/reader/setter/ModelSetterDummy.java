package ch.valsatra.allenium.media.pslide.util.reader.setter;

import ch.valsatra.allenium.media.pslide.model.SlideModelInterface;

import org.xml.sax.Attributes;

/**
 * Parse and set the attributes of an unknown object.
 * 
 */
public class ModelSetterDummy
    implements ModelSetterInterface
{
    /**
     * Constructor.
     */
    public ModelSetterDummy()
    {
    }
    
    // Parse ----------------------------------------------	

    /**
     * Parse and set the attributes of the <b>aModel</b>
     * of the given version <b>aVersion</b>.
     */
    public void setAttributes(SlideModelInterface aModel, Attributes aAttributes
    	, int aVersion
    )
    {
    }
    
}
