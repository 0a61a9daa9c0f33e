package ch.valsatra.allenium.media.pslide.util.writer;

import ch.valsatra.allenium.media.pslide.model.SlideModelInterface;

import java.io.IOException;
import java.io.Writer;

/**
 * A ModelWriter is obtained via the Factory. It
 * writes its model to the given writer.
 */
public interface ModelWriterInterface {
	
	/**
	 * Main method that writes the model to the given writer.
	 * 
	 * @param aModel the model to write
	 * @param aWriter the writer to write the model to
	 * 
	 * @throws IOException if writing to the writer fails
	 */
	public void write(SlideModelInterface aModel, Writer aWriter) throws IOException;
}
