package ch.valsatra.svg;

/**
 * <code>SVGException</code> reports a failure of svgSalamander while a drawing is rendered.
 */
public class SVGException extends Exception {
  private static final long serialVersionUID = 1L;

  /** SVGException<br> wraps the failure of the svg library */
  public SVGException(Throwable aCause) {
    super(aCause);
  }
}
