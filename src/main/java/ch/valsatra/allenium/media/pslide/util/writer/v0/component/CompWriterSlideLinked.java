/*
 * Writes templateid first, only when it is non-zero, then defers to CompWriterSlide. The order
 * becomes templateid, visibleondemand, then the common attributes.
 */
package ch.valsatra.allenium.media.pslide.util.writer.v0.component;

import ch.valsatra.allenium.media.pslide.SlideLinked;
import ch.valsatra.allenium.media.pslide.component.PSlideComponent;

import java.io.IOException;

public class CompWriterSlideLinked
    extends CompWriterSlide
{
    protected void writeAttribute(PSlideComponent aComp)
        throws IOException
    {
        SlideLinked s = (SlideLinked)aComp;
        if (s.getTemplateId() != 0)
            writeTag("templateid", s.getTemplateId());
        super.writeAttribute(aComp);
    }

}
