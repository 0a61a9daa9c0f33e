/*
 * Adds text, alignment, spacing, rotation, indent, wrap and font attributes after the common ones,
 * writing most of them only when they differ from a default.
 */
package ch.valsatra.allenium.media.pslide.util.writer.v0.component;

import ch.valsatra.allenium.media.pslide.component.PSlideComponent;
import ch.valsatra.allenium.media.pslide.component.PSlideText;

import java.io.IOException;

public class CompWriterText
    extends CompWriterAdapter
{
    protected void writeAttribute(PSlideComponent aComp)
        throws IOException
    {
        super.writeAttribute(aComp);
        PSlideText s = (PSlideText)aComp;
        writeTag("text", s.getText());
        writeTag("constrainheighttotextheight", s.isConstrainHeightToTextHeight());
        // Justification 0, which the shared helper would map to left, is left out. Other values go
        // through the band mapping, e.g. 1.0 becomes right.
        if (s.getHorizontalJustification() != 0)
            writeHorizontalAlignment("halign", s.getHorizontalJustification());
        // 0.5 maps to center and is skipped, while for example 0.0 writes valign as top.
        if (s.getVerticalJustification() != .5f)
            writeVerticalAlignment("valign", s.getVerticalJustification());
        if (s.isFitToBounds())
            writeTag("fittobounds", s.isFitToBounds());

        // output ml text data
        writeTag("multiline", true);
        // Line spacing is stored as a whole percentage, truncated toward zero, so 1.5 becomes 150.
        if (s.getLineSpacing() != 1.0)
        {
            writeTag("linespacing", (int)((s.getLineSpacing() * 100)));
        }
        // Rotation is left out for 0 and for exactly 2π, a full turn. Any other value, such as π,
        // is written as it is.
        if ((s.getRotation() != 0.0) && (s.getRotation() != Math.PI*2))
        {
            writeTag("rotation", s.getRotation());
        }
        if (s.getLeftIndent() != 0)
            writeTag("leftindent", s.getLeftIndent());
        if (s.getTopIndent() != 0)
            writeTag("topindent", s.getTopIndent());
        writeTag("wordwrap", s.isWordWrap());
        // The font is written last through writeFont, so an Arial name and a plain style are left
        // out.
        writeFont(s.getFont());
    }

}
