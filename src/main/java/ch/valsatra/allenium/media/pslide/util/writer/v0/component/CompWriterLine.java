/*
 * Appends the line's upperleft flag after the common attributes, written whether it is true or
 * false. The component must be a PSlideLine.
 */
package ch.valsatra.allenium.media.pslide.util.writer.v0.component;

import ch.valsatra.allenium.media.pslide.component.PSlideComponent;
import ch.valsatra.allenium.media.pslide.component.PSlideLine;

import java.io.IOException;

public class CompWriterLine
    extends CompWriterAdapter
{
       protected void writeAttribute(PSlideComponent aComp)
        throws IOException
    {
        super.writeAttribute(aComp);
        PSlideLine s = (PSlideLine)aComp;
        writeTag("upperleft", s.isUpperleft());
    }

}
