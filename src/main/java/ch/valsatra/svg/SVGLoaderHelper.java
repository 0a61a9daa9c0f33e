package ch.valsatra.svg;

import ch.valsatra.svg.animation.parser.AnimTimeParser;

import java.io.StringReader;

/**
 * <code>SVGLoaderHelper</code> handles generation of a <code>SVGDiagram</code> from its component.
 * 
 */
public class SVGLoaderHelper {
	/**
	 * The expression parser for animation times.
	 */
	public final AnimTimeParser animTimeParser = new AnimTimeParser(
				new StringReader(""));

	public final SVGRepository repository;

	public final SVGDiagram diagram;

	/**
	 * Keeps the repository and the diagram under construction together, so loading code can reach
	 * both. Neither argument is checked for null.
	 */
	public SVGLoaderHelper(SVGRepository aRepository, SVGDiagram aDiagram) {
        repository = aRepository;
        diagram = aDiagram;
    }

}
