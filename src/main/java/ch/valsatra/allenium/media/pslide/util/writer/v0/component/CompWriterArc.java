/*
 * Appends the arc's start angle and arc angle as startangle and arcangle after the common
 * attributes from CompWriterAdapter. The component must be a PSlideArc, or the cast fails.
 */
package ch.valsatra.allenium.media.pslide.util.writer.v0.component;

import ch.valsatra.allenium.media.pslide.component.PSlideArc;
import ch.valsatra.allenium.media.pslide.component.PSlideComponent;

import java.io.IOException;

public class CompWriterArc
    extends CompWriterAdapter
{
     protected void writeAttribute(PSlideComponent aComp)
        throws IOException
    {
        super.writeAttribute(aComp);
        PSlideArc s = (PSlideArc)aComp;
        writeTag("startangle", s.getStartAngle());
        writeTag("arcangle", s.getArcAngle());
    }

}
