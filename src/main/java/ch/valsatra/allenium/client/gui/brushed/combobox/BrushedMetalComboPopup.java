/*
 * Restyles the BasicComboPopup that BrushedMetalComboBoxUI creates for a BrushedComboBox.
 * BasicComboPopup's constructor runs the three configure hooks. Each override here calls super
 * first, so its fonts, colours, borders and cursor replace the defaults set there.
 */
package ch.valsatra.allenium.client.gui.brushed.combobox;

import ch.valsatra.allenium.client.gui.brushed.border.BrushedMetalNotchBorder;
import ch.valsatra.allenium.gui.GuiConstants;

import java.awt.Color;
import java.awt.Cursor;

import javax.swing.JComboBox;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * Popup for brushed combo box.
 *
 */
public class BrushedMetalComboPopup extends BasicComboPopup
{

	private static final long serialVersionUID = 4417202946566017884L;

	/**
	 * Constructor.
	 * 
	 * @param aBox
	 *            The brushed combo box.
	 */
	public BrushedMetalComboPopup(final JComboBox aBox)
	{
		super(aBox);
	}

	/**
	 * Configure the popup list.
	 * 
	 * @see javax.swing.plaf.basic.BasicComboPopup#configureList()
	 */
	@Override
	protected void configureList()
	{
		super.configureList();
		list.setFont(GuiConstants.PLAIN_FONT);

		list.setForeground(GuiConstants.COMBOBOX_FOREGROUND);
		list.setBackground(GuiConstants.COMBOBOX_BACKGROUND);

		list.setSelectionForeground(GuiConstants.COMBOBOX_FOREGROUND);
		list.setSelectionBackground(GuiConstants.COMBOBOX_FOREGROUND);

		// Empty borders on the list and scroller leave the notch border as the only frame.
		list.setBorder(new EmptyBorder(0, 0, 0, 0));
		list.setCursor(new Cursor(Cursor.HAND_CURSOR));
		// The list, scroller and popup are all non-opaque, so none of them paints its own
		// background fill.
		list.setOpaque(false);
	}

	/**
	 * Configure the popup scroller.
	 * 
	 * @see javax.swing.plaf.basic.BasicComboPopup#configureScroller()
	 */
	@Override
	protected void configureScroller()
	{
		super.configureScroller();
		scroller.setBorder(new EmptyBorder(0, 0, 0, 0));
		scroller.setOpaque(false);
	}

	/**
	 * Configure the popup.
	 * 
	 * @see javax.swing.plaf.basic.BasicComboPopup#configurePopup()
	 */
	@Override
	protected void configurePopup()
	{
		super.configurePopup();
		// This is the same notch border, width 2 in black and white, that BrushedMetalComboBoxUI
		// puts on the box itself.
		final BrushedMetalNotchBorder border = new BrushedMetalNotchBorder();
		border.setBorderLine(2, Color.black, Color.white);
		this.setBorder(border);
		this.setOpaque(false);
	}
}
