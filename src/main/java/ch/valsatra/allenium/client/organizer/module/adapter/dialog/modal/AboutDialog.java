/*
 * Builds an about box from localized strings and an optional bundled image. The constructor stacks
 * an optional image label and three text labels in the content panel and labels button 0. doDialog
 * must be called to show it: it packs, caps the size, centers, shows and then disposes the dialog.
 */
package ch.valsatra.allenium.client.organizer.module.adapter.dialog.modal;

import ch.valsatra.allenium.client.gui.dialog.modal.core.MiddlePanel;
import ch.valsatra.allenium.client.gui.dialog.modal.core.ModalDialog;
import ch.valsatra.gui.label.MultiLineLabelUI;
import ch.valsatra.runtime.AppEnv;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

/**
 * Standard about dialog.
 *
 */
public class AboutDialog extends ModalDialog 
{
	private static final long serialVersionUID = 4875713530991782002L;

	/**
	 * Create
	 */
	public AboutDialog()
	{
		super(1);
		setTitle(AppEnv.getLocalizedString("TITLE_ABOUT"));
		MiddlePanel panel = getContentPanel();
		ImageIcon data = AppEnv.loadImageFromResource("/resources/organizer/icon.jpg");
		// If the image resource cannot be loaded, the image row is left out and only the text rows
		// are shown.
		if (data != null)
		{
			JLabel label = new JLabel(data);
			label.setOpaque(false);
			panel.add("p center",label);
		}
		JLabel label = new JLabel(AppEnv.getLocalizedString("LABEL_ABOUT_TEXT1"));
		label.setOpaque(false);
		label.setFont(new Font("Verdana",Font.BOLD,16));
		label.setBorder(new EmptyBorder(0,5,0,5));
		panel.add("p center vfill",label);
		label = new JLabel(AppEnv.getLocalizedString("LABEL_ABOUT_TEXT2"));
		label.setOpaque(false);
		panel.add("p center vfill",label);
		label = new JLabel(AppEnv.getLocalizedString("LABEL_ABOUT_TEXT3"));
		label.setUI(new MultiLineLabelUI());
		label.setOpaque(false);
		panel.add("p center vfill",label);
		label = new JLabel();
		panel.add("p center vfill",label);
		setButtonText(0,AppEnv.getLocalizedString("BUTTON_CONTINUE"));
	}

	/**
	 * Make dialog visible
	 */
	public void doDialog()
	{
		pack();
		// Caps the packed size at 500 by 400 and keeps smaller sizes, e.g. a packed 620 by 300
		// becomes 500 by 300.
		int width = Math.min(getWidth(),500);
		int height = Math.min(getHeight(),400);
		setSize(new Dimension(width,height));
		centerDialog();
		setVisible(true);
		// If the dialog is modal, setVisible blocks until it is closed, so dispose releases the
		// window only after the user leaves it.
		dispose();
	}		
}
