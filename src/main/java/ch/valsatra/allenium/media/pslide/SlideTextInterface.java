package ch.valsatra.allenium.media.pslide;

import ch.valsatra.piccolo.PFont;

/**
 * Text settings of a text component. Justifications are floats, line spacing is a double and
 * indents are whole numbers. Fitting to bounds and constraining height to the text are separate
 * flags.
 */
public interface SlideTextInterface {

	PFont getFont();
	
	void setFont(PFont font);

	void setVerticalJustification(float v);

	float getVerticalJustification();

	void setHorizontalJustification(float h);

	float getHorizontalJustification();

	String getText();
	
	void setText(String text);
	
	boolean hasText();

	boolean isFitToBounds();

	boolean isConstrainHeightToTextHeight();

	void setFitToBounds(boolean fitToBounds);

	boolean isWordWrap();

	void setWordWrap(boolean wordWrap);
	
	void setConstrainHeightToTextHeight(boolean constrainHeightToTextHeight);

	void setLineSpacing(double f);

	double getLineSpacing();
	
	/**
	 * Gets the left text indtation
	 */
	int getLeftIndent();
	
	/**
	 * Gets the top text indentation
	 */
	int getTopIndent();
	
	/**
	 * Sets the left text indtation
	 */
	void setLeftIndent(int indent);
	
	/**
	 * Sets the top text indentation
	 */
	void setTopIndent(int indent);
}
