/*
 * Fixed 14 by 14 arrow button for BrushedMetalScrollBar that replaces BasicArrowButton painting
 * with thin lines in the bar's foreground colour. All three size getters return the shared
 * buttonSize object, so layout managers get the same size from each. paint moves the origin near
 * the centre and hands the half sizes to paintArrow. paintArrow draws a two-pixel shaft and, only
 * while the button is pressed, diagonal head strokes.
 */
package ch.valsatra.allenium.client.gui.brushed.scrollpane;

import ch.valsatra.util.Logging;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.plaf.basic.BasicArrowButton;

public class BrusshedMetalArrowButton extends BasicArrowButton {
	private static final long serialVersionUID = -3968918744876197427L;
	private Dimension buttonSize;
	private BrushedMetalScrollBar bar;

	public BrusshedMetalArrowButton(int direction, BrushedMetalScrollBar aBar) {
		super(direction);
		this.bar = aBar;
		setOpaque(false);
		this.buttonSize = new Dimension(14, 14);
	}

	public Dimension getPreferredSize() {
		return buttonSize;
	}

	public Dimension getMinimumSize() {
		return buttonSize;
	}

	public Dimension getMaximumSize() {
		return buttonSize;
	}

	/**
	 * For a 14 by 14 button, w2 and h2 are 7 and the origin moves to (6, 6); translating by (1-w2,
	 * 1-h2) afterwards undoes that before the colour is restored.
	 */
	public void paint(Graphics g) {
		try {
			int w2 = getSize().width / 2;
			int h2 = getSize().height / 2;
			Color origColor = g.getColor();
			boolean isPressed = getModel().isPressed();

			g.setColor(bar.getForeground());
			g.translate(w2 - 1, h2 - 1);
			paintArrow(g, w2, h2, direction, isPressed);
			g.translate(1 - w2, 1 - h2);
			g.setColor(origColor);
		} catch (Throwable ex) {
			Logging.logWarning(ex);
		}
	}

	/**
	 * x and y are the half width and height. In NORTH, the shaft runs from 1-y to y on columns 0
	 * and 1, so with y = 7 it covers rows -6..7 and spans all 14 pixel rows.
	 */
	private void paintArrow(Graphics g, int x, int y, int direction, boolean isPressed) {
		switch (direction) {
		case NORTH:
			g.drawLine( 0,  1-y, 0,    y);
			g.drawLine( 1,  1-y, 1,    y);
			if (isPressed) {
				g.drawLine( 1-x,  0,-1,  2-y);
				g.drawLine( 2-x,  0,-1,  3-y);
				g.drawLine( x,    0, 2,  2-y);
				g.drawLine( x-1,  0, 2,  3-y);
			}
			
			break;
		// EAST and WEST share the horizontal shaft on rows 0 and 1; only their pressed head
		// strokes point in different directions.
		case EAST:
			g.drawLine( 1-x,  0, x,  0);
			g.drawLine( 1-x,  1, x,  1);
			if (isPressed) {
				g.drawLine( 1,      1-y, x-1,  -1);
				g.drawLine( 1,      2-y, x-2,  -1);
				g.drawLine( 1,        y, x-1,   2);
				g.drawLine( 1,        y-1, x-2, 2);
			}
			break;
		case SOUTH:
			g.drawLine( 0,  1-y, 0,    y);
			g.drawLine( 1,  1-y, 1,    y);
			if (isPressed) {
				g.drawLine( 1-x,  1,-1,  y-1);
				g.drawLine( 2-x,  1,-1,  y-2);
				g.drawLine( x,    1, 2,  y-1);
				g.drawLine( x-1,  1, 2,  y-2);
			}
			break;
		case WEST:
			g.drawLine( 1-x,  0, x,  0);
			g.drawLine( 1-x,  1, x,  1);
			if (isPressed) {
				g.drawLine( 2-x,  -1   ,  0,  1-y);
				g.drawLine( 3-x,  -1   ,  0,  2-y);
				g.drawLine( 2-x,   2   ,  0,  y);
				g.drawLine( 3-x,   2   ,  0,  y-1);
			}
			break;
		// Any other direction value draws nothing.
		default:
			break;
		}
	}

}
