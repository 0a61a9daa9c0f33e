/*
 * Adds picture attributes after the common ones, writing only the values that differ from their
 * defaults.
 */
package ch.valsatra.allenium.media.pslide.util.writer.v0.component;

import ch.valsatra.allenium.media.pslide.component.PSlideComponent;
import ch.valsatra.allenium.media.pslide.component.PSlidePicture;

import java.io.IOException;

import javax.swing.SwingConstants;

public class CompWriterPicture
    extends CompWriterAdapter
{
     protected void writeAttribute(PSlideComponent aComp)
        throws IOException
    {
        super.writeAttribute(aComp);
        PSlidePicture s = (PSlidePicture)aComp;
        // The id goes under imageid for type 1 and shapeid for type 2. For any other type it goes
        // under nodeid, which is skipped when the id is 0.
        if (s.getPictureType() == 1)
            writeTag("imageid", s.getPictureId());
        else
            if (s.getPictureType() == 2)
                writeTag("shapeid", s.getPictureId());
            else
                if (s.getPictureId() != 0)
                    writeTag("nodeid", s.getPictureId());
        // Adjust 2, which writePictureAdjust maps to stretch, is left out, and so is a CENTER
        // alignment on either axis.
        if (s.getPictureAdjust() != 2)
            writePictureAdjust("adjust", s.getPictureAdjust());
        if (s.getPictureHorizontalAlignment() != SwingConstants.CENTER)
            writeHorizontalAlignment("picturehalign", s.getPictureHorizontalAlignment());
        if (s.getPictureVerticalAlignment() != SwingConstants.CENTER)
            writeVerticalAlignment("picturevalign", s.getPictureVerticalAlignment());
    }

}
