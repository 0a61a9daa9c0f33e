package ch.valsatra.allenium.media.pslide.util.writer;

import ch.valsatra.allenium.media.pslide.layout.SlideLayoutInterface;

import java.io.IOException;
import java.io.Writer;

/**
 * Writer for a layout.
 */
public interface LayoutWriterInterface {
	/**
	 * Main method that writes the layout to a given writer.
	 * 
	 * @param aLayout the layout to write
	 * @param aWriter the writer to write the layout to
	 * 
	 * @throws IOException if writing to the writer fails
	 */
	public void write(SlideLayoutInterface aLayout, Writer aWriter) throws IOException;
}
