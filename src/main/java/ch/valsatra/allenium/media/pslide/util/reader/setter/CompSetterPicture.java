/*
 * Applies the common component attributes, then the picture's source id with its type, the adjust
 * mode, and the horizontal and vertical alignment, both alignments with default 0.
 */
package ch.valsatra.allenium.media.pslide.util.reader.setter;

import ch.valsatra.allenium.media.pslide.SlideInterface;
import ch.valsatra.allenium.media.pslide.component.PSlidePicture;

import org.xml.sax.Attributes;

/**
 * Parse and set the attributes of an picture.
 * 
 */
public class CompSetterPicture
    extends CompSetterAdapter
{

    /**
     * Constructor.
     */
    public CompSetterPicture()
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

        PSlidePicture picture = (PSlidePicture)aComponent;

        int type = 0;
        String value = aAttributes.getValue("nodeid");
        // The id is looked up in the order nodeid, imageid, shapeid, and the first one present
        // wins. With nodeid and imageid both set, the result is type 0 and the nodeid value.
        if (value == null)
        {
            value = aAttributes.getValue("imageid");
            type = 6; // Image
        }
        if (value == null)
        {
            value = aAttributes.getValue("shapeid");
            type = 7; // Shape
        }

        // When none of the three attributes is present, the picture id is left unchanged, even
        // though type has ended at 7.
        if (value != null)
            picture.setPictureId(parse(value, 0L), type);

        picture.setPictureAdjust(parsePictureAdjust(aAttributes.getValue("adjust")));
        picture.setPictureHorizontalAlignment(parseHorizontalAlignment(aAttributes.getValue("picturehalign"),
            0));
        picture.setPictureVerticalAlignment(parseVerticalAlignment(aAttributes.getValue("picturevalign"),
            0));
    }
}
