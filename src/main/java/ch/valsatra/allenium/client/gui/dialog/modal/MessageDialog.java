/*
 * Modal dialog showing a title, an optional multi-line message and one button per given label. The
 * constructor sizes the button row from the label array, puts the message label in a transparent
 * scroll pane inside the middle panel, then labels the buttons. Because the labels are set without
 * listeners, any button click hides and disposes the dialog. doDialog packs, enforces a minimum
 * size, centers, blocks until the dialog closes and then disposes it; updateText can change title
 * and message while it is shown.
 */
package ch.valsatra.allenium.client.gui.dialog.modal;

import ch.valsatra.allenium.client.gui.dialog.modal.core.DialogConstants;
import ch.valsatra.allenium.client.gui.dialog.modal.core.MiddlePanel;
import ch.valsatra.allenium.client.gui.dialog.modal.core.ModalDialog;
import ch.valsatra.gui.label.MultiLineLabelUI;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

public class MessageDialog extends ModalDialog
{
	private static final long	serialVersionUID	= 7408599611796124154L;
	private JLabel				 label;

	public MessageDialog(String aTitle, String aMessage, String[] aButtonText)
	{
		// The button count equals the number of labels; an empty array gives a dialog without
		// buttons.
		super(aButtonText.length);
		setTitle(aTitle);
		// With a null message no label is built, so label stays null and updateText then only
		// changes the title.
		if (aMessage != null)
		{
			MiddlePanel panel = getContentPanel();
			JScrollPane scrollpane = new JScrollPane();
			scrollpane.setOpaque(false);
			scrollpane.getViewport().setOpaque(false);
			scrollpane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			scrollpane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			scrollpane.setBorder(new EmptyBorder(0, 5, 0, 5));
			label = new JLabel(aMessage);
			label.setUI(new MultiLineLabelUI());
			label.setOpaque(false);
			label.setFont(DialogConstants.TEXT_FONT);
			scrollpane.setViewportView(label);
			// In RiverLayout constraints, "p" starts a new paragraph and hfill/vfill let the
			// scroll pane stretch both ways.
			panel.add("p left hfill vfill", scrollpane);
			panel.add("p left", new JLabel());
		}
		for (int i = 0; i < aButtonText.length; i++)
			setButtonText(i, aButtonText[i]);
	}

	public void doDialog()
	{
		pack();
		// Example: a packed size of 320 by 150 grows to 500 by 200, the second value being
		// DialogConstants.HEIGHT; larger packed sizes are kept.
		int width = Math.max(getWidth(), 500);
		int height = Math.max(getHeight(), DialogConstants.HEIGHT);
		setSize(new Dimension(width, height));
		setPreferredSize(new Dimension(width, height));
		centerDialog();
		toFront();
		// The dialog is modal, so this call blocks until a button or close hides it;
		// getSelectedButton can be read after doDialog returns.
		setVisible(true);
		dispose();
	}

	public void updateText(String aTitle, String aText)
	{
		setTitle(aTitle);
		if (label != null)
			label.setText(aText);
		validate();
	}
}
