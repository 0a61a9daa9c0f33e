/*
 * Writes visibleondemand before calling the common attribute writer, so for slides this flag comes
 * first in the start tag.
 */
package ch.valsatra.allenium.media.pslide.util.writer.v0.component;

import ch.valsatra.allenium.media.pslide.Slide;
import ch.valsatra.allenium.media.pslide.component.PSlideComponent;

import java.io.IOException;

public class CompWriterSlide
    extends CompWriterAdapter
{
    protected void writeAttribute(PSlideComponent aComp)
        throws IOException
    {
        Slide s = (Slide)aComp;
        writeTag("visibleondemand", s.isVisibleOnDemand());
        super.writeAttribute(aComp);
    }

}
