/*
 * Adds the cell's second background colour and its layout manager id after the common attributes.
 * getBackground2 must not return null, since its colour string is taken unconditionally.
 */
package ch.valsatra.allenium.media.pslide.util.writer.v0.component;

import ch.valsatra.allenium.media.pslide.component.PSlideCell;
import ch.valsatra.allenium.media.pslide.component.PSlideComponent;

import java.io.IOException;

public class CompWriterCell
    extends CompWriterAdapter
{
    protected void writeAttribute(PSlideComponent aComp)
        throws IOException
    {
        super.writeAttribute(aComp);
        PSlideCell s = (PSlideCell)aComp;
        writeTag("background2", s.getBackground2().getColorAsString());
        writeTag("layoutmanagerid", s.getLayoutManagerId());
    }

}
