/*
 * Swing border that paints solid bands of a single color, each side as thick as the matching inset
 * value.
 */
package ch.valsatra.allenium.client.gui.brushed.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

public class LineBorder implements Border {
// ------------------------------------------------------------------------------------------------
// Variables
// ------------------------------------------------------------------------------------------------

	private Insets insets;
	private Color color;

// ------------------------------------------------------------------------------------------------
// Constructors
// ------------------------------------------------------------------------------------------------

	public LineBorder(Insets aInsets, Color aColor) {
		// The given Insets object is kept, not copied, so later changes the caller makes to it
		// change both the painted bands and the reported insets.
		insets = aInsets;
		color  = aColor;
	}

// ------------------------------------------------------------------------------------------------
// Implemented Operator: Border Interface
// ------------------------------------------------------------------------------------------------

	public void paintBorder(Component parent, Graphics g, int x, int y, int w, int h) {

		g.setColor(color);

		for(int i = 0; i < insets.top; i++) {
			// One horizontal line is drawn per pixel of top inset: with top = 2, rows y and y+1
			// are filled; the bottom loop mirrors this upward from y+h-1.
			g.drawLine(x, y+i, x+w-1, y+i);
		}

		for(int i = 0; i < insets.bottom; i++) {
			g.drawLine(x, y+h-1-i, x+w-1, y+h-1-i);
		}

		for(int i = 0; i < insets.left; i++) {
			g.drawLine(x+i, y, x+i, y+h-1);
		}

		for(int i = 0; i < insets.right; i++) {
			g.drawLine(x+w-1-i, y, x+w-1-i, y+h-1);
		}
	}

	public Insets getBorderInsets(Component c) {
		// A copy is returned so callers that adjust the insets do not alter this border.
		return (Insets)insets.clone();
	}

	public boolean isBorderOpaque() {
		return false;
	}
}
