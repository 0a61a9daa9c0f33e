/*
 * Maps a version string to a slide reader class and creates a new reader instance for each
 * request. Versions that are not in the table give null.
 */
package ch.valsatra.allenium.media.pslide.util.reader;

import ch.valsatra.allenium.media.pslide.util.reader.v0.SlideXMLReaderV0;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory for retrieving slidereader objects.
 * 
 */
public class ReaderFactory
{
    /**
     * Get the Slidereader from the given version.
     */
    public static SlideReaderInterface getReader(String aVersion)
        throws InstantiationException, IllegalAccessException
    {
        Class readerclass = readermap.get(aVersion);
        if (readerclass == null)
            return null;
        // Because each call creates a new instance, every parse gets its own reader state.
        return (SlideReaderInterface)readerclass.newInstance();
    }

    /**
     * Slidereader table.
     */
    private static final Map<String,Class> readermap = new HashMap<String,Class>();

    /**
     * Slidereaders
     */
    static
    {
        readermap.put("0", SlideXMLReaderV0.class);
    }
}
