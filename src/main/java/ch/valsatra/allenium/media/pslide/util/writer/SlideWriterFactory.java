package ch.valsatra.allenium.media.pslide.util.writer;

import ch.valsatra.allenium.media.pslide.util.writer.v0.SlideXMLWriterV0;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory that returns the correct {@link SlideWriterInterface} to write a slide document
 * based on the version of the XSD given.
 */
public class SlideWriterFactory {

	/**
	 * Returns a {@link SlideWriterInterface} to write a slide document for the given version.
	 * 
	 * @param aVersion the version of the XSD document description
	 * 
	 * @return a SlideWriterInterface or null
	 * 
	 * @throws InstantiationException if the writer cannot be instantiated
	 * @throws IllegalAccessException if the writer cannot be instantiated
	 */
	public static SlideWriterInterface getWriter(String aVersion) throws InstantiationException, IllegalAccessException {
		// The version must match a key exactly, e.g. "0"; an unknown version yields null instead
		// of an exception.
		Class writerclass = (Class)writermap.get(aVersion);
		if (writerclass == null) {
			return null;
		}		
		// A new writer is made per call, so a registered class needs an accessible no-argument
		// constructor.
		return (SlideWriterInterface)writerclass.newInstance();
	}
	
	// Table with the writers that can be used for the writing of a slide document.
	private static final Map<String, Class> writermap = new HashMap<String, Class>();
	static {
		writermap.put("0", SlideXMLWriterV0.class);
	}
}
