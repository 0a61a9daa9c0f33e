/*
 * Swing border that paints up to four independent sides, each as a band of 2 or 3 one-pixel lines
 * in the given colors. Callers fill the sides through setBorderLine using the BORDER_* indices.
 * Each side's inset equals the number of colors stored for it, or 0 when the side is unset, so a
 * fresh border paints nothing and takes no space.
 */
package ch.valsatra.allenium.client.gui.brushed.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

public class BrushedMetalNotchBorder implements Border {
// ------------------------------------------------------------------------------------------------
// Constants
// ------------------------------------------------------------------------------------------------

	public final static int BORDER_TOP		= 0;
	public final static int BORDER_LEFT		= 1;
	public final static int BORDER_BOTTOM	= 2;
	public final static int BORDER_RIGHT	= 3;

// ------------------------------------------------------------------------------------------------
// Inner Class
// ------------------------------------------------------------------------------------------------

	private static class BorderLine {
		/**
		 * One color per pixel of thickness; the array length is the side's inset.
		 */
		public Color[] color;

		public BorderLine(Color c1, Color c2) {
			color  = new Color[2];
			color[0] = c1;
			color[1] = c2;
		}

		public BorderLine(Color c1, Color c2, Color c3) {
			color  = new Color[3];
			color[0] = c1;
			color[1] = c2;
			color[2] = c3;
		}
	}

// ------------------------------------------------------------------------------------------------
// Variables
// ------------------------------------------------------------------------------------------------

	private BorderLine[] border = new BorderLine[4];

// ------------------------------------------------------------------------------------------------
// Constructors
// ------------------------------------------------------------------------------------------------

	public BrushedMetalNotchBorder() {
	}

// ------------------------------------------------------------------------------------------------
// Operators
// ------------------------------------------------------------------------------------------------

	/**
	 * Sets Border Line
	 *
	 * @param aType Type of border.
	 * @param aColor1 Color
	 * @param aColor2 Color
	 */
	public void setBorderLine(int aType, Color aColor1, Color aColor2) {
		// aType indexes the border array directly, so it must be one of the BORDER_* values 0 to
		// 3. Setting the same side again replaces the earlier line.
		border[aType] = new BorderLine(aColor1, aColor2);
	}

	public void setBorderLine(int aType, Color aColor1, Color aColor2, Color aColor3) {
		border[aType] = new BorderLine(aColor1, aColor2, aColor3);
	}

	/**
	 * Removes specific border line.
	 *
	 * @param aType Type of border
	 */
	public void removeBorderLine(int aType) {
		border[aType] = null;
	}

// ------------------------------------------------------------------------------------------------
// Implemented Operators: Border Interface
// ------------------------------------------------------------------------------------------------

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		if(border[BORDER_LEFT] != null) {
			// paint left
			BorderLine l = border[BORDER_LEFT];

			// Left, right, top and bottom are painted in that order, each across the full length,
			// so where sides meet, the top and bottom colors overdraw the corners.
			for(int i = 0; i < l.color.length; i++) {
				g.setColor(l.color[i]);

				// color[0] lands on the outer edge at x = 0 and later colors step inward; right
				// and top follow the same outer-first order.
				g.drawLine(i, 0, i, height-1);
			}
		}

		if(border[BORDER_RIGHT] != null) {
			// paint right
			BorderLine l = border[BORDER_RIGHT];

			for(int i = 0; i < l.color.length; i++) {
				g.setColor(l.color[i]);

				g.drawLine(width-1-i, 0, width-1-i, height-1);
			}
		}

		if(border[BORDER_TOP] != null) {
			// paint top
			BorderLine l = border[BORDER_TOP];

			for(int i = 0; i < l.color.length; i++) {
				g.setColor(l.color[i]);

				g.drawLine(0, i, width-1, i);
			}
		}

		if(border[BORDER_BOTTOM] != null) {
			// paint bottom
			BorderLine l = border[BORDER_BOTTOM];

			int d = l.color.length;

			for(int i = 0; i < l.color.length; i++) {
				g.setColor(l.color[i]);

				// The bottom runs the other way: with 3 colors and height 50, color[0] is drawn at
				// y = 47 (innermost) and color[2] at y = 49 on the outer edge.
				g.drawLine(0, height-d+i, width-1, height-d+i);
			}
		}
	}

	public Insets getBorderInsets(Component c) {
		return new Insets(
				getInsetsSize(border[BORDER_TOP]),
				getInsetsSize(border[BORDER_LEFT]),
				getInsetsSize(border[BORDER_BOTTOM]),
				getInsetsSize(border[BORDER_RIGHT]) );
	}

	private int getInsetsSize(BorderLine aBorder) {
		if(aBorder == null) {
			return 0;
		}

		return aBorder.color.length;
	}

	public boolean isBorderOpaque() {
		return false;
	}
}
