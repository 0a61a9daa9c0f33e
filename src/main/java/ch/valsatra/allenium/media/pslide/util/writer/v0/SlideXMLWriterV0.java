/*
 * Serializes a slide as a UTF-8 XML document: writes the XML declaration, then passes the slide to
 * the version-0 component writer registered under its component name, or logs a warning and writes
 * only the declaration if none exists. Any failure is rethrown as a ValsaTraException, and the
 * finally block flushes and closes again, ignoring errors, so the caller's stream ends up closed
 * either way.
 */
package ch.valsatra.allenium.media.pslide.util.writer.v0;

import ch.valsatra.allenium.media.pslide.Slide;
import ch.valsatra.allenium.media.pslide.util.writer.ComponentWriterInterface;
import ch.valsatra.allenium.media.pslide.util.writer.SlideWriterInterface;
import ch.valsatra.runtime.ValsaTraException;
import ch.valsatra.util.Logging;

import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * Writes an xml slide description to the given stream
 */
public class SlideXMLWriterV0 implements SlideWriterInterface {
	
	/* (non-Javadoc)
	 * @see ch.valsatra.allenium.media.pslide.util.writer.SlideWriterInterface#writeSlide(ch.valsatra.allenium.media.pslide.Slide, java.io.OutputStream)
	 */
	public void writeSlide(Slide slide, OutputStream os) throws ValsaTraException {
		OutputStreamWriter wos = null;
		try {
			// Start the document
			wos = new OutputStreamWriter(os, "UTF-8");
			wos.write("<?xml version=\"1.0\" ?>\n");
			
			// The slide is written as the root component, so a name such as "COMP_SLIDE" selects
			// CompWriterSlide.
			ComponentWriterInterface writer = WriterFactoryV0.getComponentWriter(slide.getComponentName());
			if (writer != null) {
				writer.write(slide, wos);
			} else {
				if (Logging.isLogLevelWarning()) {
					Logging.logWarning("Writer not found for slide " + slide.getComponentName());
				}
			}
			wos.flush();
			wos.close();
		} catch (Throwable e) {
			throw ValsaTraException.createException(e);
		} finally {
			if (wos != null) {
				try {
					wos.flush();
				} catch (Throwable e) {
				}
				try {
					wos.close();
				} catch (Throwable e) {
				}
			}
		}
	}
}
