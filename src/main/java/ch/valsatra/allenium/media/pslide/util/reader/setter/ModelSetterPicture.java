package ch.valsatra.allenium.media.pslide.util.reader.setter;

import ch.valsatra.allenium.media.pslide.model.ModelPicture;
import ch.valsatra.allenium.media.pslide.model.SlideModelInterface;
import ch.valsatra.util.Logging;

import org.xml.sax.Attributes;

/**
 * Parse and set the attributes of an picture action.
 * 
 */
public class ModelSetterPicture
    implements ModelSetterInterface
{
    /**
     * Constructor.
     */
    public ModelSetterPicture()
    {
    }

    // Parse ----------------------------------------------	

    /**
     * Parse and set the attributes of the <b>aModel</b>
     * of the given version <b>aVersion</b>.
     */
    public void setAttributes(SlideModelInterface aModel, Attributes aAttributes,
        int aVersion)
    {
        // Any failure is logged and ignored, including a model that is not a ModelPicture or a
        // non-numeric scrollmode. The scroll mode then stays unchanged.
        try
        {
            ModelPicture picture = (ModelPicture)aModel;
            String scrollMode = aAttributes.getValue("scrollmode");
            // A missing scrollmode leaves the current mode unchanged.
            if (scrollMode != null)
                picture.setScrollMode(Integer.parseInt(scrollMode));
        }
        catch (Throwable ex)
        {
            Logging.logWarning(ex);
        }
    }
}
