/*
 * Draws each combo box cell and the closed current value using GuiConstants fonts and colours.
 * getListCellRendererComponent chooses a bold or plain font, resets the reused label and fills it
 * from the value. paintComponent then paints with the font stored in f. Popup state comes from the
 * owning BrushedComboBox, whose UI must be a BrushedMetalComboBoxUI for getPopup's cast to work.
 */
package ch.valsatra.allenium.client.gui.brushed.combobox;

import ch.valsatra.allenium.gui.GuiConstants;
import ch.valsatra.util.Logging;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.plaf.basic.ComboPopup;

/**
 * Renderer for brushed combo box.
 * 
 */
public class BrushedMetalComboBoxRenderer extends BasicComboBoxRenderer
{

	private static final long serialVersionUID = -4799771938219039179L;

	private BrushedComboBox box;

	/**
	 * Font chosen by the last getListCellRendererComponent call and applied again in
	 * paintComponent.
	 */
	private Font f;

	/**
	 * Renderer constructor.
	 * 
	 * @param aBox
	 *            The brushed combo box.
	 */
	public BrushedMetalComboBoxRenderer(final BrushedComboBox aBox)
	{
		super();
		this.box = aBox;
		this.setOpaque(false);
	}

	/**
	 * Returns the renderer component.
	 * 
	 * @see javax.swing.plaf.basic.BasicComboBoxRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object,
	 *      int, boolean, boolean)
	 */
	@Override
	public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected,
			final boolean cellHasFocus)
	{
		try
		{
			final ComboPopup popup = box.getPopup();
			// If no popup exists yet, it counts as hidden.
			final boolean popupvisible = (popup != null ? popup.isVisible() : false);

			// Bold is used for the closed current value (index -1) while the box has focus, or for
			// the highlighted row while the popup is open.
			if ((box.hasFocus() && (index < 0 && !popupvisible)) || (popupvisible && isSelected))
			{
				f = GuiConstants.BOLD_FONT;
			}
			else
			{
				f = GuiConstants.PLAIN_FONT;
			}

			// List rows paint their background, but the current value cell stays transparent
			// unless the value is a Color.
			this.setOpaque(index >= 0);
			this.setForeground(GuiConstants.COMBOBOX_FOREGROUND);
			this.setFont(f);
			// One label serves every cell, so the text and icon from the previous value must be
			// cleared first.
			this.setText("");
			this.setIcon(null);
			this.setBackground(GuiConstants.COMBOBOX_BACKGROUND);

			this.setHorizontalAlignment(box.getHorizontalAlignment());

			if (value instanceof Icon)
			{
				this.setIcon((Icon)value);
			}
			else if (value instanceof Color)
			{
				this.setBackground((Color)value);
				list.setSelectionBackground((Color)value);
				this.setOpaque(true);
			}
			else if (value != null)
			{
				this.setText(value.toString());
			}
		}
		catch (Throwable ex)
		{
			Logging.logWarning(ex);
		}

		return this;
	}

	/**
	 * Paint the component.
	 * 
	 * @param g
	 *            The graphics object.
	 * @see javax.swing.JLabel#paintComponent(java.awt.Graphics)
	 */
	@Override
	protected void paintComponent(final Graphics g)
	{
		this.setFont(f);
		g.setFont(f);
		super.paintComponent(g);
	}
}
