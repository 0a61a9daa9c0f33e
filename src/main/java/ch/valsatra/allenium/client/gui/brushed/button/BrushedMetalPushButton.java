/*
 * Push button whose two constructors share one setup: not opaque, GuiConstants.PLAIN_FONT and a
 * hand cursor.
 */
package ch.valsatra.allenium.client.gui.brushed.button;

import ch.valsatra.allenium.gui.GuiConstants;

import java.awt.Cursor;

import javax.swing.JButton;

public class BrushedMetalPushButton extends JButton
{
	private static final long serialVersionUID = 6481343975386815230L;

	public BrushedMetalPushButton(String aText)
	{
		super(aText);
		this.initialize();
	}

	public BrushedMetalPushButton()
	{
		super();
		this.initialize();
	}

	private void initialize()
	{
		this.setOpaque(false);
		this.setFont(GuiConstants.PLAIN_FONT);
		this.setCursor(new Cursor(Cursor.HAND_CURSOR));
	}
	
	@Override
	public void updateUI()
	{
		this.setUI(new BrushedMetalButtonUI());
	}
	
}
