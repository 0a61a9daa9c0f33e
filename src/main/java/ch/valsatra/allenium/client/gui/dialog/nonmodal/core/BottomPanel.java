/*
 * Builds the strip of action buttons along the dialog's lower edge, with one button for each text
 * the model supplies, and passes each click to the model as the button's label. Buttons start
 * disabled when the middle area is a tab pane. setContentDirty later enables or disables all of
 * them together. The panel also serves as a grip for resizing the undecorated frame from its left,
 * bottom and right edges.
 */
package ch.valsatra.allenium.client.gui.dialog.nonmodal.core;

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

import javax.swing.JComponent;

public class BottomPanel extends BrushedGrayMetalPanel {
	private static final long serialVersionUID = -5880455092560657237L;
	/**
	 * Holds only the buttons built from the model's texts, so components added through addButton
	 * are not switched by setContentDirty.
	 */
	private BrushedMetalPushButton[] buttons;
	private DialogModelInterface model;

	public BottomPanel(DialogFrame aFrame, DialogModelInterface aModel) {
		model = aModel;
		setLayout(new RiverLayout());
		setBottomShadow();
		setVerticalGradient();

		BrushedMetalNotchBorder border = new BrushedMetalNotchBorder();
		border.setBorderLine(0, Color.black,
				Color.white);
		setBorder(border);

		// The array length sets the number of buttons; an empty array gives a panel with no model
		// buttons.
		String[] buttonText = aModel.getButtonText();
		buttons = new BrushedMetalPushButton[buttonText.length];
		// ------------- Buttons ---------------------
		for (int i = 0; i < buttonText.length; i++) {
			BrushedMetalPushButton button = new BrushedMetalPushButton(
					buttonText[i]);
			button.setPreferredSize(new Dimension(100, 26));
			buttons[i] = button;
			// With a tab pane in the middle, the buttons stay inert until setContentDirty(true) is
			// called, for example through DialogPanel.setContentDirty.
			if (aModel.getMiddlePanelType() == DialogModelInterface.TYPE_TAB_PANE) {
				button.setEnabled(false);
			}
			add("center", button);

			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					BrushedMetalPushButton button = (BrushedMetalPushButton) e
							.getSource();
					// The label is read from the event source, so the model tells buttons apart
					// only by their text; two buttons with equal text send the same value.
					model.doButtonEngaged(button.getText());
				}
			});

		}

		// Resize frame.
		int frameResizer = DialogConstants.RESIZER;
		UndecoratedFrameResizeDragListener frdh = new UndecoratedFrameResizeDragListener(
				aFrame, new Insets(0, frameResizer, frameResizer, frameResizer));
		this.addMouseListener(frdh);
		this.addMouseMotionListener(frdh);
	}

	/**
	 * Fixed at 300 by 59 pixels, regardless of how many buttons were added.
	 */
	public Dimension getPreferredSize() {
		return new Dimension(DialogConstants.PANEL_WIDTH,
				DialogConstants.PANEL_BOTTOM_HEIGHT);
	}

	public void setContentDirty(boolean aFlag) {
		if (buttons == null) {
			return;
		}
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setEnabled(aFlag);
		}
	}

	public void addButton(JComponent aButton) {
		aButton.setPreferredSize(new Dimension(100, 26));
		add("center", aButton);
	}
}
