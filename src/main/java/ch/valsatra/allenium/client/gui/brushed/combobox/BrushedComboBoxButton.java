package ch.valsatra.allenium.client.gui.brushed.combobox;

import ch.valsatra.allenium.gui.GuiConstants;
import ch.valsatra.util.Logging;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.plaf.basic.BasicArrowButton;

/**
 * Button for combo box.
 *
 */
public class BrushedComboBoxButton extends BasicArrowButton
{
	private static final long serialVersionUID = -6696644140515657690L;

	/**
	 * Default constructor.
	 */
	public BrushedComboBoxButton()
	{
		super(BasicArrowButton.SOUTH);

		this.setForeground(GuiConstants.COMBOBOX_FOREGROUND);
		this.setOpaque(false);
		this.setFocusable(true);
	}

	/**
	 * Paint the arrow button.
	 * 
	 * @param g
	 *            The graphics object.
	 * @see javax.swing.plaf.basic.BasicArrowButton#paint(java.awt.Graphics)
	 */
	@Override
	public void paint(final Graphics g)
	{
		// paint is overridden as a whole, so the superclass draws no border or background.
		try
		{
			g.setColor(this.getForeground());

			// The arrow sits in a fixed 13x13 square anchored at the bottom-right corner. Clamping
			// to 0 pins it to the top-left when the button is smaller.
			final int x1 = Math.max(0, this.getWidth() - 13);
			final int y1 = Math.max(0, this.getHeight() - 13);

			g.fillRect(x1, y1, 13, 13);

			g.setColor(Color.lightGray);

			final int x = x1 + 3;
			final int y = y1 + 6;
			// The lines shrink by 1 px per side on each row, drawing a downward triangle. For
			// example, width 20 gives x1=7, x=10 and xEnd=16.
			final int xEnd = x1 + 13 - 4;

			g.drawLine(x, y, xEnd, y);
			g.drawLine(x + 1, y + 1, xEnd - 1, y + 1);
			g.drawLine(x + 2, y + 2, xEnd - 2, y + 2);
			g.drawLine(x + 3, y + 3, xEnd - 3, y + 3);
		}
		catch (Throwable ex)
		{
			Logging.logWarning(ex);
		}
	}
}
