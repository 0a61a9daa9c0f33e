package ch.valsatra.allenium.media.pslide.util.writer;

import ch.valsatra.allenium.media.pslide.Slide;
import ch.valsatra.runtime.ValsaTraException;

import java.io.OutputStream;

/**
 * A SlideWriter is used to serialize the object model of a slide into whatever
 * stream is used as output.
 */
public interface SlideWriterInterface {

	/**
	 * Method that writes a {@link Slide} to the given {@link OutputStream}.
	 * 
	 * @param aNode the node to save
	 * @param aStream the outputstream to write to
	 * 
	 * @throws ValsaTraException if writing fails
	 */
	public void writeSlide(Slide aNode, OutputStream aStream) throws ValsaTraException;
}
