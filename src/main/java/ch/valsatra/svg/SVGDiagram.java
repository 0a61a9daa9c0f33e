package ch.valsatra.svg;

import ch.valsatra.piccolo.PColor;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * <code>SVGDiagram</code> is a loaded svg drawing. It wraps the diagram svgSalamander builds and
 * adds a single fill colour: while one is set, the whole drawing is painted with that colour's
 * paint.
 */
public class SVGDiagram {

  private final com.kitfox.svg.SVGDiagram diagram;

  private PColor singleFillColor;

  SVGDiagram(com.kitfox.svg.SVGDiagram aDiagram) {
    diagram = aDiagram;
  }

  /** getWidth<br> the width of the drawing in pixels */
  public float getWidth() {
    return diagram.getWidth();
  }

  /** getHeight<br> the height of the drawing in pixels */
  public float getHeight() {
    return diagram.getHeight();
  }

  /**
   * getViewBox<br> the rectangle the drawing covers in the coordinates it renders in. The library
   * maps the svg view box onto the width and height, so this is 0,0,width,height unless the svg
   * element has an x, y or no size at all.
   */
  public Rectangle2D getViewBox() {
    return diagram.getViewRect();
  }

  /**
   * setSingleFillColor<br> paints the whole drawing with the paint of aColor, laid out over the
   * view box; null restores the drawing's own colours.
   */
  public void setSingleFillColor(PColor aColor) {
    singleFillColor = aColor;
  }

  /** render<br> renders the drawing in the current transform of aGraphics */
  public void render(Graphics2D aGraphics) throws SVGException {
    try {
      if (singleFillColor == null) {
        diagram.render(aGraphics);
      } else {
        renderSingleFill(aGraphics);
      }
    } catch (com.kitfox.svg.SVGException e) {
      throw new SVGException(e);
    }
  }

  /**
   * renderWithTransform<br> renders the drawing as render does. aGraphics already holds the
   * placement: aTransform is the scale and aRect the rectangle the drawing paints on the caller's
   * surface. The library lays out the drawing's own gradients in the graphics' transform, so it
   * needs neither.
   */
  public void renderWithTransform(Graphics2D aGraphics, AffineTransform aTransform, Rectangle2D aRect)
      throws SVGException {
    render(aGraphics);
  }

  /**
   * Renders the drawing into a mask over the device pixels of the view box within the clip,
   * replaces its colours by the single fill paint keeping the coverage, and draws the mask.
   */
  private void renderSingleFill(Graphics2D aGraphics) throws com.kitfox.svg.SVGException {
    AffineTransform transform = aGraphics.getTransform();
    Rectangle2D view = getViewBox();
    Rectangle area = transform.createTransformedShape(view).getBounds();
    Shape clip = aGraphics.getClip();
    if (clip != null) {
      area = area.intersection(transform.createTransformedShape(clip).getBounds());
    }
    if (area.isEmpty()) {
      return;
    }

    BufferedImage mask = new BufferedImage(area.width, area.height, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = mask.createGraphics();
    try {
      g.setRenderingHints(aGraphics.getRenderingHints());
      g.translate(-area.x, -area.y);
      g.clip(area);
      g.transform(transform);
      diagram.render(g);
      g.setComposite(AlphaComposite.SrcIn);
      g.setPaint(singleFillColor.getPaint(view));
      g.fill(g.getClip());
    } finally {
      g.dispose();
    }

    aGraphics.setTransform(new AffineTransform());
    aGraphics.drawImage(mask, area.x, area.y, null);
    aGraphics.setTransform(transform);
  }
}
