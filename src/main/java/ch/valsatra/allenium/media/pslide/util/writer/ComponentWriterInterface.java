package ch.valsatra.allenium.media.pslide.util.writer;

import ch.valsatra.allenium.media.pslide.component.PSlideComponent;

import java.io.IOException;
import java.io.Writer;

/**
 * To serialize Components, a Writer object needs to be created, that writes
 * the component to the given writer.
 */
public interface ComponentWriterInterface {
	
	/**
	 * Main method that writes the slide component to the given Writer.
	 * 
	 * @param aComponent the component to write
	 * @param aWriter the writer to write the slide to
	 * 
	 * @throws IOException if writing to the writer fails
	 */
	public void write(PSlideComponent aComponent, Writer aWriter) throws IOException;
}
