/*
 * Writes a slide layout as a layout element carrying its name. By default the element is
 * self-closing; a subclass that overrides both hasAttributes and writeAttributes gets an opening
 * and closing pair with its own output in between.
 */
package ch.valsatra.allenium.media.pslide.util.writer.v0.layout;

import ch.valsatra.allenium.media.pslide.layout.SlideLayoutInterface;
import ch.valsatra.allenium.media.pslide.util.writer.LayoutWriterInterface;
import ch.valsatra.allenium.media.pslide.util.writer.v0.WriterAdapter;

import java.io.IOException;
import java.io.Writer;

public class LayoutWriterDefault extends WriterAdapter implements LayoutWriterInterface
{
	public void write(SlideLayoutInterface aLayout, Writer aStream) throws IOException
	{
		// The inherited writer field is replaced on every call, so one instance serves one stream
		// at a time.
		writer = aStream;
		writer.write("<layout");
		writeTag("name", aLayout.getLayoutName());

		if(!hasAttributes(aLayout))
			writer.write("/>\n");
		else
		{
			writer.write(">\n");

			writeAttributes(aLayout);

			writer.write("</layout>");
		}
	}

	protected void writeAttributes(SlideLayoutInterface aLayout) throws IOException
	{
	}

	protected boolean hasAttributes(SlideLayoutInterface aLayout)
	{
		return(false);
	}
}
