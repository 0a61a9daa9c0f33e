/*
 * Writes rowid first when it is non-zero, then runs the linked-slide chain, giving the order
 * rowid, templateid, visibleondemand, then the common attributes. Each level casts the component
 * to its own slide type.
 */
package ch.valsatra.allenium.media.pslide.util.writer.v0.component;

import ch.valsatra.allenium.media.pslide.SlideLinkedPaper;
import ch.valsatra.allenium.media.pslide.component.PSlideComponent;

import java.io.IOException;

public class CompWriterSlideLinkedPaper
    extends CompWriterSlideLinked
{
    protected void writeAttribute(PSlideComponent aComp)
        throws IOException
    {
        SlideLinkedPaper s = (SlideLinkedPaper)aComp;
        if (s.getRowId() != 0)
            writeTag("rowid", s.getRowId());
        super.writeAttribute(aComp);
    }
}
