package ch.valsatra.gui.label;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * MultiLineLabelUI<br>
 * Label UI that paints the label's text line by line, breaking it at each "\n". The label is as
 * wide as its widest line and as high as all lines; the lines follow the label's horizontal
 * alignment and the block its vertical alignment. Icons are not painted.
 */
public class MultiLineLabelUI extends BasicLabelUI
{
	@Override
	public Dimension getPreferredSize(JComponent c)
	{
		JLabel label = (JLabel) c;
		Insets insets = label.getInsets();
		FontMetrics metrics = label.getFontMetrics(label.getFont());
		String[] lines = getLines(label);
		int width = 0;
		for (String line : lines)
			width = Math.max(width, metrics.stringWidth(line));
		int height = (lines.length == 0) ? 0 : lines.length * metrics.getHeight();
		return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
	}

	@Override
	public void paint(Graphics g, JComponent c)
	{
		JLabel label = (JLabel) c;
		String[] lines = getLines(label);
		if (lines.length == 0)
			return;
		Insets insets = label.getInsets();
		g.setFont(label.getFont());
		FontMetrics metrics = g.getFontMetrics();
		int width = label.getWidth() - insets.left - insets.right;
		int height = label.getHeight() - insets.top - insets.bottom;
		int blockHeight = lines.length * metrics.getHeight();

		int y = insets.top;
		if (label.getVerticalAlignment() == SwingConstants.CENTER)
			y += (height - blockHeight) / 2;
		else if (label.getVerticalAlignment() == SwingConstants.BOTTOM)
			y += height - blockHeight;
		y += metrics.getAscent();

		int alignment = label.getHorizontalAlignment();
		boolean leftToRight = label.getComponentOrientation().isLeftToRight();
		if (alignment == SwingConstants.LEADING)
			alignment = leftToRight ? SwingConstants.LEFT : SwingConstants.RIGHT;
		else if (alignment == SwingConstants.TRAILING)
			alignment = leftToRight ? SwingConstants.RIGHT : SwingConstants.LEFT;

		for (String line : lines)
		{
			int x = insets.left;
			if (alignment == SwingConstants.CENTER)
				x += (width - metrics.stringWidth(line)) / 2;
			else if (alignment == SwingConstants.RIGHT)
				x += width - metrics.stringWidth(line);
			if (label.isEnabled())
				paintEnabledText(label, g, line, x, y);
			else
				paintDisabledText(label, g, line, x, y);
			y += metrics.getHeight();
		}
	}

	/** getLines<br> the label's text split at its line breaks, none for an empty text */
	private String[] getLines(JLabel aLabel)
	{
		String text = aLabel.getText();
		if ((text == null) || (text.length() == 0))
			return new String[0];
		return text.split("\n", -1);
	}
}
