package ch.valsatra.allenium.media.pslide.component;

import ch.valsatra.allenium.media.pslide.SlideTextInterface;
import ch.valsatra.piccolo.PFont;
import ch.valsatra.piccolo.PTextEx;

import edu.umd.cs.piccolo.util.PAffineTransform;
import edu.umd.cs.piccolo.util.PBounds;
import edu.umd.cs.piccolo.util.PPaintContext;

import java.awt.Graphics2D;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * Text in the foreground paint and font, broken at line breaks and, with word wrap, at the width
 * of its bounds less the indents. The lines come from a PTextEx; justification, line spacing and
 * fitting to bounds are applied when painting. The text is also the variable value.
 */
public class PSlideText extends PSlideComponent implements SlideTextInterface {
  private static final long serialVersionUID = -6716925081543322590L;

  private String text = "";
  private PFont font = new PFont();
  private float horizontalJustification;
  private float verticalJustification = 0.5f;
  private boolean fitToBounds;
  private boolean wordWrap = true;
  private boolean constrainHeightToTextHeight;
  private double lineSpacing = 1d;
  private int leftIndent;
  private int topIndent;

  /**
   * The laid out lines, null until the first layout and after deserialization. Paint then lays
   * them out.
   */
  private transient ArrayList<TextLayout> lines;
  // Widest line advance and the height of all lines with line spacing.
  private transient double textWidth;
  private transient double textHeight;


  public PSlideText() {
    super();
  }


  public PSlideText(String aText) {
    this();
    setText(aText);
  }


  public String getComponentName() {
    return "COMP_TEXT";
  }


  public String getText() {
    return text;
  }


  /**
   * Null is stored as "".
   */
  public void setText(String aText) {
    text = (aText != null) ? aText : "";
    recomputeLayout();
  }


  public boolean hasText() {
    return text.length() > 0;
  }


  /**
   * Returns the live font, so changing it in place is followed by the next layout.
   */
  public PFont getFont() {
    return font;
  }


  public void setFont(PFont aFont) {
    font = aFont;
    recomputeLayout();
  }


  public float getHorizontalJustification() {
    return horizontalJustification;
  }


  public void setHorizontalJustification(float aValue) {
    horizontalJustification = aValue;
  }


  public float getVerticalJustification() {
    return verticalJustification;
  }


  public void setVerticalJustification(float aValue) {
    verticalJustification = aValue;
  }


  public boolean isFitToBounds() {
    return fitToBounds;
  }


  public void setFitToBounds(boolean aValue) {
    fitToBounds = aValue;
    recomputeLayout();
  }


  public boolean isWordWrap() {
    return wordWrap;
  }


  public void setWordWrap(boolean aValue) {
    wordWrap = aValue;
    recomputeLayout();
  }


  public boolean isConstrainHeightToTextHeight() {
    return constrainHeightToTextHeight;
  }


  public void setConstrainHeightToTextHeight(boolean aValue) {
    constrainHeightToTextHeight = aValue;
    recomputeLayout();
  }


  /**
   * Factor of the line height, 1 is single spacing.
   */
  public double getLineSpacing() {
    return lineSpacing;
  }


  public void setLineSpacing(double aValue) {
    lineSpacing = aValue;
    recomputeLayout();
  }


  public int getLeftIndent() {
    return leftIndent;
  }


  public void setLeftIndent(int aIndent) {
    leftIndent = aIndent;
    recomputeLayout();
  }


  public int getTopIndent() {
    return topIndent;
  }


  public void setTopIndent(int aIndent) {
    topIndent = aIndent;
    recomputeLayout();
  }


  public String getVariableValue() {
    return getText();
  }


  public void setVariableValue(String aText) {
    setText(aText);
  }


  /**
   * Lays out the lines with a PTextEx, which wraps at the given width only with word wrap and
   * without fit to bounds. With constrain-height on and some text, the height becomes the top
   * indent plus the text height, and listeners of "constrain bound to text size" get the old and
   * new bounds.
   */
  private void recomputeLayout() {
    final ArrayList<TextLayout> list = new ArrayList<TextLayout>();
    PTextEx measure = new PTextEx() {
      protected TextLayout computeNextLayout(LineBreakMeasurer aMeasurer, float aWidth,
                                             int aLineBreak) {
        TextLayout line = super.computeNextLayout(aMeasurer,
            wordWrap && !fitToBounds ? aWidth : Float.MAX_VALUE, aLineBreak);
        list.add(line);
        return line;
      }
    };
    measure.setFont(font.getFont());
    // PTextEx lays out nothing at zero size; the height is not used otherwise.
    measure.setBounds(0, 0, getWidth() - leftIndent, 1);
    measure.setText(text);

    lines = list;
    textWidth = 0;
    textHeight = 0;
    for (TextLayout line : list) {
      textWidth = Math.max(textWidth, line.getAdvance());
      textHeight += lineSpacing * (line.getAscent() + line.getDescent() + line.getLeading());
    }

    // Setting the height lays out again, which then finds the height unchanged.
    if (constrainHeightToTextHeight && !list.isEmpty() && getHeight() != topIndent + textHeight) {
      PBounds old = getBounds();
      setHeight(topIndent + textHeight);
      firePropertyChange(0, "constrain bound to text size", old, getBounds());
    }
    invalidatePaint();
  }


  /**
   * Any bounds change lays out again, so wrapping follows the new width.
   */
  protected void internalUpdateBounds(double x, double y, double width, double height) {
    recomputeLayout();
  }


  /**
   * Paints the background unless transparent, then the text clipped to the bounds. Fit to bounds
   * only shrinks the text, never enlarges it.
   */
  protected void paint(PPaintContext aPaintContext) {
    if (model != null && !model.isPaintingEnabled()) return;

    Graphics2D g2d = aPaintContext.getGraphics();
    PBounds bounds = getBoundsReference();
    if (background != null && background.getType() != 0) {
      g2d.setPaint(background.getPaint(bounds));
      g2d.fill(bounds);
    }

    if (lines == null) {
      recomputeLayout();
    }
    if (foreground == null || foreground.getType() == 0) return;

    double width = bounds.getWidth() - leftIndent;
    double height = bounds.getHeight() - topIndent;
    double scale = 1d;
    if (fitToBounds && width > 0 && height > 0 && (width < textWidth || height < textHeight)) {
      scale = Math.min(width / textWidth, height / textHeight);
    }

    // Lines are drawn in the text area scaled by the fit, so width and height are unscaled here.
    PAffineTransform transform = new PAffineTransform();
    transform.translate(bounds.getX() + leftIndent, bounds.getY() + topIndent);
    transform.scale(scale, scale);
    width /= scale;
    height /= scale;

    aPaintContext.pushClip(bounds);
    aPaintContext.pushTransform(transform);
    g2d.setPaint(foreground.getPaint(new Rectangle2D.Double(0, 0, width, height)));
    double y = (height - textHeight) * verticalJustification;
    for (TextLayout line : lines) {
      line.draw(g2d, (float) ((width - line.getAdvance()) * horizontalJustification),
                (float) (y + line.getAscent()));
      y += lineSpacing * (line.getAscent() + line.getDescent() + line.getLeading());
    }
    aPaintContext.popTransform(transform);
    aPaintContext.popClip(bounds);
  }
}
