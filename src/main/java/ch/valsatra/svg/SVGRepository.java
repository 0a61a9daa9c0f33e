package ch.valsatra.svg;

import ch.valsatra.util.Deallocate;

import com.kitfox.svg.SVGUniverse;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;

import org.xml.sax.InputSource;

/**
 * <code>SVGRepository</code> loads svg drawings and keeps them under the URI they were loaded
 * with. It holds an svgSalamander universe.
 */
public class SVGRepository implements Deallocate {

  private final Universe universe = new Universe();

  /**
   * loadSVG<br> parses the svg text and keeps the drawing under aUri. A second load under the
   * same URI replaces the first.
   * @throws IOException if the text could not be parsed, the library only logs the cause
   */
  public void loadSVG(URI aUri, String aSvgText) throws IOException {
    if (universe.load(aUri, new InputSource(new StringReader(aSvgText))) == null) {
      throw new IOException("Could not load svg " + aUri);
    }
  }

  /** getDiagram<br> the drawing loaded under aUri, or null; nothing is loaded from the URI */
  public SVGDiagram getDiagram(URI aUri) {
    com.kitfox.svg.SVGDiagram diagram = universe.getDiagram(aUri, false);
    return diagram == null ? null : new SVGDiagram(diagram);
  }

  /** @see ch.valsatra.util.Deallocate#_deallocate() */
  public void _deallocate() {
    universe.clear();
  }

  /** The universe, opened up for loading under the caller's URI. */
  private static class Universe extends SVGUniverse {
    private static final long serialVersionUID = 1L;

    URI load(URI aUri, InputSource aSource) {
      return loadSVG(aUri, aSource);
    }
  }
}
