/*
 * A Piccolo node that breaks its text into TextLayout lines with a LineBreakMeasurer, caches them
 * with the overall text width and height, and paints them with horizontal and vertical
 * justification, optionally scaled down to fit the node's bounds. recomputeLayout rebuilds the
 * cache and is called from the setters that affect wrapping, from bounds changes and from
 * layoutChildren. paint recomputes lazily when the cache is null and skips drawing for that frame.
 * When a constrain flag is set, the layout also resizes the node to the measured text size through
 * super.setBounds.
 */
package ch.valsatra.piccolo;

import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.util.PAffineTransform;
import edu.umd.cs.piccolo.util.PPaintContext;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;

/**
 * Text node with multi line rendering and justification of text.
 */
public class PTextEx extends PNode
{
	private static final long serialVersionUID = -2444634954190210506L;
	public static final String PROPERTY_TEXT = "text";
	/**
	 * Each property code is a single distinct bit, fired together with the matching property name
	 * in firePropertyChange.
	 */
	public static final int PROPERTY_CODE_TEXT = 1 << 19;
	public static final String PROPERTY_FONT = "font";
	public static final int PROPERTY_CODE_FONT = 1 << 20;
	public static final Font DEFAULT_FONT = new Font("Helvetica", Font.PLAIN, 12);
	/**
	 * Compared in paint with font size times paint scale, and text is drawn only when that product
	 * is greater; a 12 point font at scale 0.2 gives 2.4, so nothing is drawn.
	 */
	public static final double DEFAULT_GREEK_THRESHOLD = 2.5f;

	private String text;
	private Paint textPaint;
	private Font font;
	protected double greekThreshold = DEFAULT_GREEK_THRESHOLD;

	/**
	 * Fraction of the spare width placed before each line: 0 is left, 0.5 centered, 1 right; the
	 * vertical value does the same with spare height. Neither is clamped.
	 */
	private float horizontalJustification = 0.0f;
	private float verticalJustification = 0.0f;

	private boolean fitToBounds;
	private boolean constrainHeightToTextHeight = false;
	private boolean constrainWidthToTextWidth = false;
	private boolean multiline = true;

	/**
	 * Cached layout, one entry per drawn line; null means not yet computed, and paint then
	 * triggers a rebuild.
	 */
	private transient TextLayout[] lines;
	/**
	 * Height is the sum of ascent, descent and leading of all lines, width the largest line
	 * advance, both set by recomputeLayout.
	 */
	private transient double textWidth = 0;
	private transient double textHeight = 0;

    //****************************************************************
    // Creation 
    //****************************************************************
    
	public PTextEx() 
	{
		setTextPaint(Color.BLACK);
	}

	public PTextEx(final String aText) 
	{
		this();
		setText(aText);
	}

    //****************************************************************
    // Justification 
    //****************************************************************

    public float getHorizontalJustification() 
	{
		return horizontalJustification;
	}

	public void setHorizontalJustification(float just) 
	{
		horizontalJustification = just;
	}

	public float getVerticalJustification() 
	{
		return verticalJustification;
	}

	public void setVerticalJustification(final float aValue) 
	{
		verticalJustification = aValue;
	}

    //****************************************************************
    // Multiline 
    //****************************************************************
    
	public void setMultiline(final boolean aValue)
	{
		// Returning early on an unchanged value avoids a needless relayout.
		if (multiline == aValue) return;

		multiline = aValue;
		recomputeLayout();
	}

	public boolean getMultiline()
	{
		return multiline;
	}

    //****************************************************************
    // Text Paint 
    //****************************************************************

	public void setFitToBounds(boolean aValue)
	{
		if (fitToBounds == aValue) return;

		fitToBounds = aValue;
		recomputeLayout();
	}

	public boolean getFitToBounds()
	{
		return fitToBounds;
	}

	public Paint getTextPaint() 
	{
		return textPaint;
	}

	public void setTextPaint(Paint textPaint) 
	{
		this.textPaint = textPaint;
		invalidatePaint();
	}

    //****************************************************************
    // Constraints 
    //****************************************************************

    public boolean isConstrainWidthToTextWidth() 
	{
		return constrainWidthToTextWidth;
	}

	public void setConstrainWidthToTextWidth(boolean constrainWidthToTextWidth) 
	{
		this.constrainWidthToTextWidth = constrainWidthToTextWidth;
		recomputeLayout();
	}

	public boolean isConstrainHeightToTextHeight() 
	{
		return constrainHeightToTextHeight;
	}

	public void setConstrainHeightToTextHeight(boolean constrainHeightToTextHeight) 
	{
		this.constrainHeightToTextHeight = constrainHeightToTextHeight;
		recomputeLayout();
	}

    //****************************************************************
    // Greek 
    //****************************************************************
    
	public double getGreekThreshold() 
	{
		return greekThreshold;
	}

	public void setGreekThreshold(double threshold) 
	{
		greekThreshold = threshold;
		invalidatePaint();
	}

    //****************************************************************
    // Text 
    //****************************************************************

    public String getText() 
	{
		return text;
	}

	public void setText(final String aText) 
	{
		String old = text;
		// A null argument is stored as an empty string, so getText returns null only before any
		// setText call.
		text = (aText != null) ? aText : "";
		lines = null;
		recomputeLayout();
		invalidatePaint();
		firePropertyChange(PROPERTY_CODE_TEXT, PROPERTY_TEXT, old, text);
	}

    //****************************************************************
    // Font 
    //****************************************************************

    public Font getFont() 
	{
		// The default is assigned lazily, so setFont(null) falls back to DEFAULT_FONT on the next
		// read while the fired event still reports null as the new value.
		if (font == null) 
		{
			font = DEFAULT_FONT;
		}
		
		return font;
	}

	public void setFont(final Font aFont) 
	{
		Font old = font;
		font = aFont;
		lines = null;
		recomputeLayout();
		invalidatePaint();
		firePropertyChange(PROPERTY_CODE_FONT, PROPERTY_FONT, old, font);
	}

    //****************************************************************
    // Layout
    //****************************************************************
    
	private static final TextLayout[] EMPTY_TEXT_LAYOUT_ARRAY = new TextLayout[0];

	public void recomputeLayout() 
	{
		// Nothing is laid out at a zero size that no constraint will set, or with empty text.
		// Lines keep their previous value, which is null after setText or setFont.
		if ((getWidth() <= 0 && !constrainWidthToTextWidth)
			|| (getHeight() <= 0 && !constrainHeightToTextHeight)
			|| text == null || text.length() == 0) 
		{
			return;
		}

		ArrayList<TextLayout> linesList = new ArrayList<TextLayout>();
		textHeight = 0;
		textWidth = 0;
		
		if (text != null && text.length() > 0) 
		{
			AttributedString atString = new AttributedString(text);
			atString.addAttribute(TextAttribute.FONT, getFont());

			AttributedCharacterIterator itr = atString.getIterator();

			LineBreakMeasurer measurer =
				new LineBreakMeasurer(itr, PPaintContext.RENDER_QUALITY_HIGH_FRC);
			// Wrapping width is unlimited when the width follows the text or fit-to-bounds will
			// scale it, so only newlines break lines then; otherwise lines wrap at the node's
			// width.
			float availableWidth =
				(constrainWidthToTextWidth || fitToBounds) ? Float.MAX_VALUE : (float) getWidth();

			// Find the next line break in the text (or the end of the text)
			int nextLineBreakOffset = text.indexOf('\n');

			// The offset is an exclusive character limit for the next layout; adding one keeps the
			// newline inside the line it ends. When multiline is off or there is no newline,
			// MAX_VALUE sets no limit, so newlines force no break.
			if (multiline == true && nextLineBreakOffset != -1) 
			{
				nextLineBreakOffset += 1;
			} 
			else 
			{
				nextLineBreakOffset = java.lang.Integer.MAX_VALUE;
			}

			// Each pass takes one layout and advances the measurer, so the loop ends once all
			// characters are consumed.
			while (measurer.getPosition() < itr.getEndIndex()) 
			{
				TextLayout aTextLayout =
					computeNextLayout(measurer, availableWidth, nextLineBreakOffset);

				// This part added to handle the case where the text measurer
				// actually bypassed the next newline when performing layout
				if (nextLineBreakOffset == measurer.getPosition()) 
				{
					// The next limit is searched from the current position. For "ab\ncd" the first
					// limit is 3, the first line covers "ab\n", the position reaches 3, no further
					// newline exists, and the limit becomes MAX_VALUE for "cd".
					nextLineBreakOffset = text.indexOf('\n', measurer.getPosition());
					
					if (nextLineBreakOffset == -1) 
					{
						nextLineBreakOffset = java.lang.Integer.MAX_VALUE;
					} 
					else 
					{
						nextLineBreakOffset += 1;
					}
				}

				linesList.add(aTextLayout);
				textHeight += aTextLayout.getAscent();
				textHeight += aTextLayout.getDescent() + aTextLayout.getLeading();
				textWidth = Math.max(textWidth, aTextLayout.getAdvance());
			}
		}

		// Lines is replaced only after a full pass, so paint never sees a partly built array.
		lines = linesList.toArray(EMPTY_TEXT_LAYOUT_ARRAY);

		double newWidth = getWidth();
		double newHeight = getHeight();

		if (constrainWidthToTextWidth || constrainHeightToTextHeight) 
		{
			if (constrainWidthToTextWidth) 
			{
				newWidth = textWidth;
			}
			
			if (constrainHeightToTextHeight) 
			{
				newHeight = textHeight;
			}

			// don't use set bounds here because it will recurse
			super.setBounds(getX(), getY(), newWidth, newHeight);
		}
	}

	/**
	 * Subclasses can override this to change line breaking; with requireNextWord false the
	 * measurer returns a layout even when a whole word does not fit, splitting it.
	 */
	protected TextLayout computeNextLayout(LineBreakMeasurer measurer, float availibleWidth, int nextLineBreakOffset) 
	{
		return measurer.nextLayout(availibleWidth, nextLineBreakOffset, false);
	}

	protected void paint(PPaintContext paintContext) 
	{
		super.paint(paintContext);

		// The font size as it appears on screen, combining point size with the current view scale.
		float screenFontSize = getFont().getSize() * (float) paintContext.getScale();

		// Don't paint if the paint is null or the font is too small.
		if (textPaint == null || !(screenFontSize > greekThreshold)) 
		{
			return;
		}

		float x = (float) getX();
		float y = (float) getY();
		// Baseline limit: the unscaled branch stops drawing once a line's baseline falls below the
		// node.
		float bottomY = (float) getHeight() + y;

		Graphics2D g2 = (Graphics2D) paintContext.getGraphics();

		// The layout is built here and drawing is left to a later paint.
		if (lines == null) 
		{
			recomputeLayout();
			return; // will get repainted next frame
		}

		g2.setPaint(textPaint);

		double width = getWidth();
		double height = getHeight();

		// If fit to bounds then scale it
		if (fitToBounds && width > 0 && height > 0 && (width < textWidth || height < textHeight)) 
		{
			PAffineTransform scaleToFit = null;

			double scalewidth = width / textWidth;
			double scaleheight = height / textHeight;
			double scale = Math.min(scalewidth, scaleheight);

			scaleToFit = new PAffineTransform();

			y += (height - (textHeight * scale)) * verticalJustification;

			// Translating by x times (1 - scale) keeps the node's origin fixed under the scale: x
			// maps to x(1 - s) + s·x = x.
			double fitToBoundsOffsetX = x * (1d - scale);
			double fitToBoundsOffsetY = y * (1d - scale);

			scaleToFit.translate(fitToBoundsOffsetX, fitToBoundsOffsetY);
			scaleToFit.scale(scale, scale);

			paintContext.pushTransform(scaleToFit);

			for (int i = 0; i < lines.length; i++) 
			{
				TextLayout tl = lines[i];
				double ascent = tl.getAscent();
				double descent = tl.getDescent();
				double advance = tl.getAdvance();
				double leading = tl.getLeading();

				y += ascent;

				// might need to scooch lines to the right
				double dx = (1d / scale * (width - (scale * advance))) * horizontalJustification;

				tl.draw(g2, (float) (x + dx), y);
				y += descent + leading;
			}

			paintContext.popTransform(scaleToFit);
		}
		// No scaling just draw.
		else 
		{
			// might need to scooch lines up or down.
			y += (getHeight() - textHeight) * verticalJustification;

			for (int i = 0; i < lines.length; i++) 
			{
				TextLayout tl = lines[i];

				y += tl.getAscent();
				
				// Drawing stops at the first line whose baseline lies below the node, so
				// overflowing text is cut rather than drawn outside.
				if (bottomY < y) 
				{
					break;
				}

				// might need to scooch the line right or left.
				float offset = (float) (getWidth() - (tl.getAdvance())) * horizontalJustification;

				tl.draw(g2, x + offset, y);
				y += tl.getDescent() + tl.getLeading();
			}
		}
	}

    //****************************************************************
    // Bounds 
    //****************************************************************
    
	protected void internalUpdateBounds(double x, double y, double width, double height) 
	{
		// Any bounds change rewraps the text against the new width and height.
		recomputeLayout();
	}

	protected void layoutChildren() 
	{
		recomputeLayout();
	}

    //****************************************************************
    // ToString 
    //****************************************************************
    
	protected String paramString() 
	{
		// Adds text and font to the base node's description, printing "null" for unset values.
		StringBuffer result = new StringBuffer();
		result.append("text=" + (text == null ? "null" : text));
		result.append(",font=" + (font == null ? "null" : font.toString()));
		result.append(',');
		result.append(super.paramString());
		
		return result.toString();
	}
}
