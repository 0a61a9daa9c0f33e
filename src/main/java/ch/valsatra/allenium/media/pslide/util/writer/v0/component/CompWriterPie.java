/*
 * Appends the pie's start angle and arc angle as startangle and arcangle after the common
 * component attributes, the same pair CompWriterArc writes for arcs.
 */
package ch.valsatra.allenium.media.pslide.util.writer.v0.component;

import ch.valsatra.allenium.media.pslide.component.PSlideComponent;
import ch.valsatra.allenium.media.pslide.component.PSlidePie;

import java.io.IOException;

public class CompWriterPie
    extends CompWriterAdapter
{
    protected void writeAttribute(PSlideComponent aComp)
        throws IOException
    {
        super.writeAttribute(aComp);
        PSlidePie s = (PSlidePie)aComp;
        writeTag("startangle", s.getStartAngle());
        writeTag("arcangle", s.getArcAngle());
    }

}
