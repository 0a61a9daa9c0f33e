package ch.valsatra.allenium.media.pslide.util.writer;

import ch.valsatra.allenium.media.pslide.model.SlideActionInterface;

import java.io.IOException;
import java.io.Writer;

/**
 * ActionWriter Interface methods are identical to the ComponentWriter Interface.
 */
public interface ActionWriterInterface {
	
	/**
	 * Main method that writes the action to the given Writer.
	 * 
	 * @param aAction the action to write
	 * @param aWriter the writer to write the action to
	 * 
	 * @throws IOException if writing to the writer fails
	 */
	public void write(SlideActionInterface aAction, Writer aWriter) throws IOException;
}
