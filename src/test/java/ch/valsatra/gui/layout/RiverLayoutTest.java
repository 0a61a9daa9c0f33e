package ch.valsatra.gui.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.Test;

public class RiverLayoutTest
{
	/** A dialog form: label, tab, stretched field per row; the fields line up right of the longest label. */
	@Test
	public void formRowsBreakAlignAtTabAndFill()
	{
		JPanel panel = new JPanel(new RiverLayout());
		JLabel nameLabel = label(40, 16);
		JTextField nameField = field(50, 20);
		JLabel sizeLabel = label(90, 16);
		JTextField sizeField = field(50, 20);
		panel.add("p left", nameLabel);
		panel.add("tab hfill", nameField);
		panel.add("br left", sizeLabel);
		panel.add("tab hfill", sizeField);

		Dimension preferred = panel.getPreferredSize();
		panel.setSize(preferred.width + 100, preferred.height);
		panel.doLayout();

		Rectangle name = nameField.getBounds();
		Rectangle size = sizeField.getBounds();
		// rows break: the second row lies below the first
		assertTrue(sizeLabel.getY() >= name.y + name.height);
		assertEquals(sizeLabel.getY(), size.y + size.height - sizeLabel.getHeight());
		// tab stop: both fields start at one x, right of the longer label
		assertEquals(name.x, size.x);
		assertTrue(name.x > sizeLabel.getX() + sizeLabel.getWidth());
		assertEquals(nameLabel.getX(), sizeLabel.getX());
		// hfill: both fields take the 100 extra pixels up to the right margin
		assertEquals(150, name.width);
		assertEquals(150, size.width);
		assertEquals(panel.getWidth() - 5, name.x + name.width);
	}

	private static JLabel label(int aWidth, int aHeight)
	{
		JLabel label = new JLabel();
		label.setPreferredSize(new Dimension(aWidth, aHeight));
		return label;
	}

	private static JTextField field(int aWidth, int aHeight)
	{
		JTextField field = new JTextField();
		field.setPreferredSize(new Dimension(aWidth, aHeight));
		return field;
	}
}
