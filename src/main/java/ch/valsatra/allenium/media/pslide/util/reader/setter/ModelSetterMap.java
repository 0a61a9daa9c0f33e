package ch.valsatra.allenium.media.pslide.util.reader.setter;

import ch.valsatra.allenium.media.pslide.model.SlideModelInterface;

import org.xml.sax.Attributes;

/**
 * Parse and set the attributes of an map action.
 * 
 */
public class ModelSetterMap
    implements ModelSetterInterface
{
    /**
     * Constructor.
     */
    public ModelSetterMap()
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
