/*
 * Swing border that paints a two-pixel bevelled frame and, optionally, a title bar filled with a
 * vertical grey gradient and centred embossed text. Whether a title is set decides both the insets
 * and what paintBorder draws. Both methods size the title from the look and feel's "Label.font",
 * which keeps the painted title row inside the top inset.
 */
package ch.valsatra.allenium.client.gui.brushed.border;

import ch.valsatra.util.ColorUtility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;

import javax.swing.UIManager;
import javax.swing.border.Border;

public class BrushedMetalBevelBorder implements Border {
// ------------------------------------------------------------------------------------------------
// Constants
// ------------------------------------------------------------------------------------------------

	/** Border Insets */
	private final static Insets INSETS	= new Insets(2, 2, 2, 2);

	/** Border Color */
	private final static Color borderLeftAndRightColor	= ColorUtility.parseHtmlColor("#E0E0E0");
	private final static Color borderTopColor			= ColorUtility.parseHtmlColor("#939393");
	private final static Color borderBottomColor		= ColorUtility.parseHtmlColor("#F0F0F0");
	/**
	 * The middle color draws the inner rectangle and the line under the title; the other three
	 * colors form the outer ring.
	 */
	private final static Color borderMiddleColor		= ColorUtility.parseHtmlColor("#666666");

	/** Title Color */
	private final static Color titleStartColor			= ColorUtility.parseHtmlColor("#E9E9E9");
	private final static Color titleEndColor			= ColorUtility.parseHtmlColor("#8C8B8B");
	private final static Color titleColor				= Color.BLACK;
	private final static Color titleHightlightColor		= ColorUtility.parseHtmlColor("#C0C0C0");

// ------------------------------------------------------------------------------------------------
// Variables
// ------------------------------------------------------------------------------------------------

	/** Title of border  */
	private String title;

// ------------------------------------------------------------------------------------------------
// Consructors
// ------------------------------------------------------------------------------------------------

	public BrushedMetalBevelBorder() {

	}

	public BrushedMetalBevelBorder(String aTitle) {
		this.title = aTitle;
	}

// ------------------------------------------------------------------------------------------------
// Operators
// ------------------------------------------------------------------------------------------------

	/**
	 * Returns title of border
	 *
	 * @return Title of border
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Sets the title of border
	 *
	 * @param aTitle Title of border
	 */
	public void setTitle(String aTitle) {
		title = aTitle;
	}

// ------------------------------------------------------------------------------------------------
// Implemented Operators: Border Interface
// ------------------------------------------------------------------------------------------------

	public Insets getBorderInsets(Component c) {
		// with title?
		if(title != null) {
			// yes
			Font vFont = UIManager.getLookAndFeel().getDefaults().getFont("Label.font");
			// The top inset is the font size plus 7, one row more than the title height used in
			// paintBorder. With a 12-point font the inset is 19 and the separator line is drawn at
			// y = 18.
			return new Insets(vFont.getSize()+7, 2, 2, 2);
		} else {
			// Without a title, the shared 2-pixel insets instance is returned.
			return INSETS;
		}
	}

	public boolean isBorderOpaque() {
		return false;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Graphics2D g2d = (Graphics2D)g;

		//Paint border
		g.setColor(borderMiddleColor);
		// The inner rectangle spans x and y from 1 to size minus 2. The outer lines below stop one
		// pixel short of each end, so the four corner pixels are never painted.
		g.drawRect(1, 1, width-3, height-3);

		g.setColor(borderLeftAndRightColor);
		g.drawLine(0, 1, 0, height-2);
		g.drawLine(width-1, 1, width-1, height-2);

		g.setColor(borderTopColor);
		g.drawLine(1, 0, width-2, 0);

		g.setColor(borderBottomColor);
		g.drawLine(1, height-1, width-2, height-1);

		//Paint title
		if(title != null) {
			//Set font
			Font vFont = UIManager.getLookAndFeel().getDefaults().getFont("Label.font");
			g.setFont(vFont);

			//Calc
			int titleHeight = vFont.getSize() + 6;

			//Paint border
			g.setColor(borderMiddleColor);
			g.drawLine(1, titleHeight, width-2, titleHeight);

			//Paint fill
			Paint p = new GradientPaint(0, 1, titleStartColor, 0, titleHeight-1, titleEndColor);
			g2d.setPaint(p);
			// The fill covers rows 2 up to titleHeight minus 1, stopping right above the separator
			// drawn at titleHeight.
			g.fillRect(2, 2, width-4, titleHeight-2);

			//Paint text
			Rectangle2D vRectangle = g.getFontMetrics().getStringBounds(title, g);
			// The text is centred horizontally: a 200-pixel-wide border with a 60-pixel title
			// gives sx = 70. The baseline sits in the middle of the title row, raised by the font
			// descent.
			int sx = (width - (int)vRectangle.getWidth()) / 2;
			int sy = titleHeight - ((titleHeight - (int)vRectangle.getHeight()) / 2) - g.getFontMetrics().getDescent();

			// The highlight copy is drawn first and one pixel lower, so the black copy covers it
			// except for a light edge under each glyph.
			g.setColor(titleHightlightColor);
			g.drawString(title, sx, sy+2);

			g.setColor(titleColor);
			g.drawString(title, sx, sy+1);
		}
	}
}
