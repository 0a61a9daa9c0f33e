/*
 * Button row at the bottom of a ModalDialog, drawn with gradient, shadow and notch border. It
 * creates a fixed number of buttons; a click stores that button's index as the selected one, then
 * either forwards to the custom listener set for that index or hides and disposes the dialog. Text
 * and listener are set together, so setting text without a listener restores the default close
 * behavior. The panel also works as a resize handle along its left, bottom and right edges through
 * UndecoratedFrameResizeDragListener.
 */
package ch.valsatra.allenium.client.gui.dialog.modal.core;

import ch.valsatra.allenium.client.gui.brushed.border.BrushedMetalNotchBorder;
import ch.valsatra.allenium.client.gui.brushed.button.BrushedMetalPushButton;
import ch.valsatra.allenium.client.gui.brushed.panel.BrushedGrayMetalPanel;
import ch.valsatra.allenium.client.gui.events.UndecoratedFrameResizeDragListener;
import ch.valsatra.gui.layout.RiverLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class BottomPanel extends BrushedGrayMetalPanel
{
	private static final long			serialVersionUID	= -7404608705996521506L;
	private ModalDialog					dialog;
	private BrushedMetalPushButton[]	button;
	private ActionListener[]			buttonCustomListener;
	/**
	 * Stays -1 until a button is clicked, then holds the index of the last clicked button.
	 */
	private int							selectedButton;

	public BottomPanel(ModalDialog aDialog, int aButtonCount)
	{
		dialog = aDialog;
		selectedButton = -1;
		setLayout(new RiverLayout());
		setBottomShadow();
		setVerticalGradient();
		BrushedMetalNotchBorder border = new BrushedMetalNotchBorder();
		border.setBorderLine(0, Color.black, Color.white);
		setBorder(border);
		button = new BrushedMetalPushButton[aButtonCount];
		buttonCustomListener = new ActionListener[aButtonCount];
		// Example: two buttons give 300 / 3 = 100 pixels each, three give 75; each button is 26
		// pixels high.
		int preferredButtonWidth = 300 / (aButtonCount + 1);
		for (int i = 0; i < aButtonCount; i++)
		{
			button[i] = new BrushedMetalPushButton();
			button[i].setPreferredSize(new Dimension(preferredButtonWidth, 26));
			add("center", button[i]);
			button[i].addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (dialog != null)
					{
						// The index is found by comparing the event source with each button; this
						// loop variable shadows the outer one.
						for (int i = 0; i < button.length; i++)
							if (button[i] == e.getSource())
							{
								selectedButton = i;
								break;
							}
						if (buttonCustomListener[selectedButton] != null)
							buttonCustomListener[selectedButton].actionPerformed(new ActionEvent(BottomPanel.this, selectedButton, null));
						else
						{
							dialog.setVisible(false);
							dialog.dispose();
						}
					}
				}
			});
		}
		int frameResizer = DialogConstants.RESIZER;
		// The top inset is 0, so only the outer edges, 4 pixels wide each, start a resize drag.
		UndecoratedFrameResizeDragListener frdh = new UndecoratedFrameResizeDragListener(aDialog, new Insets(0, frameResizer, frameResizer, frameResizer));
		addMouseListener(frdh);
		addMouseMotionListener(frdh);
	}

	public Dimension getPreferredSize()
	{
		Dimension size = super.getPreferredSize();
		// Adds 20 pixels of width and keeps the height at least PANEL_BOTTOM_HEIGHT, 59 pixels.
		size.width += 20;
		size.height = Math.max(size.height, DialogConstants.PANEL_BOTTOM_HEIGHT);
		return size;
	}

	public void setButtonText(int aIndex, String aText)
	{
		button[aIndex].setText(aText);
		// Clears any listener set earlier for this index, so the button closes the dialog again.
		buttonCustomListener[aIndex] = null;
	}

	public void setButtonText(int aIndex, String aText, ActionListener aListener)
	{
		button[aIndex].setText(aText);
		buttonCustomListener[aIndex] = aListener;
	}

	public void setEnableButton(int aIndex, boolean aValue)
	{
		button[aIndex].setEnabled(aValue);
	}

	public int getSelectedButton()
	{
		return selectedButton;
	}

	public void doClickButton(int aIndex)
	{
		// doClick runs the same handler as a user click, so it also sets the selected index.
		button[aIndex].doClick();
	}
}
