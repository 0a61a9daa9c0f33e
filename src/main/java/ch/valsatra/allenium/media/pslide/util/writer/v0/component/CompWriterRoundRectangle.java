/*
 * Appends the corner arc width and height after the common attributes, each cast to int so
 * fractions are dropped, e.g. 7.9 is written as 7.
 */
package ch.valsatra.allenium.media.pslide.util.writer.v0.component;

import ch.valsatra.allenium.media.pslide.component.PSlideComponent;
import ch.valsatra.allenium.media.pslide.component.PSlideRoundRectangle;

import java.io.IOException;

public class CompWriterRoundRectangle
    extends CompWriterAdapter
{
      protected void writeAttribute(PSlideComponent aComp)
        throws IOException
    {
        super.writeAttribute(aComp);
        PSlideRoundRectangle s = (PSlideRoundRectangle)aComp;
        writeTag("arcwidth", (int)s.getArcWidth());
        writeTag("archeight", (int)s.getArcHeight());
    }

}
