package ch.valsatra.allenium.client.organizer.module.studio.dialog.modal.colorselector;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JLabel;

/**
 * Swatch of the color chosen in the ColorSelectorDialog, which sets it as the background. The
 * color is laid over a checkerboard so that a transparent one shows its alpha, with a black
 * outline as in the ColorList.
 */
public class ColorLabel extends JLabel
{
	private static final long serialVersionUID = -1861396375406213466L;

	/** Edge length of a checkerboard square */
	private static final int SQUARE = 8;

	@Override
	protected void paintComponent(Graphics g)
	{
		int width = getWidth();
		int height = getHeight();
		g.setColor(Color.white);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.lightGray);
		for (int y = 0; y < height; y += SQUARE)
		{
			for (int x = ((y / SQUARE) % 2) * SQUARE; x < width; x += 2 * SQUARE)
			{
				g.fillRect(x, y, SQUARE, SQUARE);
			}
		}
		g.setColor(getBackground());
		g.fillRect(0, 0, width, height);
		g.setColor(Color.black);
		g.drawRect(0, 0, width - 1, height - 1);
	}
}
