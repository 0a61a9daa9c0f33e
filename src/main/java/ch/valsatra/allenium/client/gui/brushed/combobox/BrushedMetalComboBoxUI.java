package ch.valsatra.allenium.client.gui.brushed.combobox;

import ch.valsatra.allenium.client.gui.brushed.border.BrushedMetalNotchBorder;
import ch.valsatra.allenium.gui.GuiConstants;
import ch.valsatra.util.Logging;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.ComboPopup;

/**
 * UI for brushed combo box.
 *
 */
public class BrushedMetalComboBoxUI extends BasicComboBoxUI
{

	private BrushedComboBox box;

	/**
	 * Default constructor for brushed combo box UI.
	 * 
	 * @param aBox
	 *            The brushed combo box.
	 */
	BrushedMetalComboBoxUI(final BrushedComboBox aBox)
	{
		// This runs on every updateUI, so these box properties are reapplied after each
		// look-and-feel change.
		super();
		box = aBox;
		box.setOpaque(false);
		box.setFont(GuiConstants.PLAIN_FONT);
		box.setCursor(new Cursor(Cursor.HAND_CURSOR));

		final BrushedMetalNotchBorder border = new BrushedMetalNotchBorder();
		border.setBorderLine(2, Color.black, Color.white);
		box.setBorder(border);
	}

	/**
	 * Create the popup for the combo box.
	 * 
	 * @return The combo box popup.
	 * @see javax.swing.plaf.basic.BasicComboBoxUI#createPopup()
	 */
	@Override
	public ComboPopup createPopup()
	{
		// BasicComboBoxUI.installUI stores the result in the inherited popup field.
		final ComboPopup popup = new BrushedMetalComboPopup(box);
		return popup;
	}

	/**
	 * Return the popup for the combo box.
	 * 
	 * @return The combo box popup.
	 */
	ComboPopup getPopup()
	{
		// This is the inherited field, null until installUI has called createPopup.
		return popup;
	}

	/**
	 * Create the button for the combo box.
	 * 
	 * @return The combo box popup button.
	 * @see javax.swing.plaf.basic.BasicComboBoxUI#createArrowButton()
	 */
	@Override
	protected JButton createArrowButton()
	{
		return new BrushedComboBoxButton();
	}

	/**
	 * Paint the current value background.
	 * 
	 * @param g
	 *            The graphics object.
	 * @param bounds
	 *            The cell bounds.
	 * @param hasFocus
	 *            Flag indicating that the object has the focus.
	 * @see javax.swing.plaf.basic.BasicComboBoxUI#paintCurrentValueBackground(java.awt.Graphics, java.awt.Rectangle, boolean)
	 */
	@Override
	public void paintCurrentValueBackground(final Graphics g, final Rectangle bounds, final boolean hasFocus)
	{
		try
		{
			final Object item = comboBox.getSelectedItem();
			if (item instanceof Color)
			{
				g.setColor((Color)item);
				// A Color selection fills the value area with that color. Any other item gets no
				// background, so the transparent box shows through.
				g.fillRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
			}
		}
		catch (Throwable ex)
		{
			Logging.logWarning(ex);
		}
	}

	/**
	 * Paint the current value.
	 * 
	 * @param g
	 *            The graphics object.
	 * @param bounds
	 *            The cell bounds.
	 * @param hasFocus
	 *            Flag indicating that the object has the focus.
	 * @see javax.swing.plaf.basic.BasicComboBoxUI#paintCurrentValue(java.awt.Graphics, java.awt.Rectangle, boolean)
	 */
	@Override
	public void paintCurrentValue(final Graphics g, final Rectangle bounds, final boolean hasFocus)
	{
		try
		{
			final Object item = comboBox.getSelectedItem();
			if (item instanceof Color)
			{
				// For Color items the swatch painted in paintCurrentValueBackground is the whole
				// display, so no text is drawn.
				return;
			}
			else
			{
				super.paintCurrentValue(g, bounds, hasFocus);
			}
		}
		catch (Throwable ex)
		{
			Logging.logWarning(ex);
		}
	}
}
