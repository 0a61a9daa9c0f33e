/*
 * A modal search dialog that collects an identifier and a comment. The constructor builds the
 * labelled fields and names the two buttons, then packs, centres and shows the dialog, so callers
 * read isAccepted, getIdentifier and getComment on the instance once construction returns.
 * Pressing accept in either field clicks button 0, the same search button that isAccepted checks.
 */
package ch.valsatra.allenium.client.organizer.module.adapter.dialog.modal.search;

import ch.valsatra.allenium.client.gui.brushed.label.BrushedMetalLabel;
import ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextArea;
import ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextField;
import ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextListener;
import ch.valsatra.allenium.client.gui.dialog.modal.core.MiddlePanel;
import ch.valsatra.allenium.client.gui.dialog.modal.core.ModalDialog;
import ch.valsatra.runtime.AppEnv;

import javax.swing.JLabel;

public class SearchDialog
	extends ModalDialog
{
	private static final long serialVersionUID = 988061078238973003L;

	private BrushedMetalTextField identifier;
	private BrushedMetalTextArea comment;

	public SearchDialog() {
		// Two buttons are configured below: index 0 is search and index 1 is cancel.
		super(2);

		BrushedMetalLabel label;

		setTitle(AppEnv.getLocalizedString("TITLE_SEARCH"));

		// One listener is shared by both fields, so an accept in the identifier or the comment
		// field acts exactly like clicking the search button; the other events are ignored.
		BrushedMetalTextListener listener = new BrushedMetalTextListener() {
			@Override
			public void accepted(Object aSource) {
				getButtonPanel().doClickButton(0);
			}
			@Override
			public void contentChanged(Object aSource) {}
			@Override
			public void focusGained(Object aSource) {}
			@Override
			public void focusLost(Object aSource) {}
		};

		MiddlePanel panel = getContentPanel();

		label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_IDENTIFIER"));
		panel.add("p left hfill", label);
		this.identifier = new BrushedMetalTextField();
		this.identifier.addBrushedMetallTextListener(listener);
		panel.add("br left hfill", this.identifier);

		label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_COMMENT"));
		panel.add("p left hfill", label);
		this.comment = new BrushedMetalTextArea();
		this.comment.addBrushedMetallTextListener(listener);
		panel.add("br left hfill", this.comment);

		// Add a small spacer
		panel.add("p left", new JLabel());

		setButtonText(0, AppEnv.getLocalizedString("BUTTON_SEARCH"));
		setButtonText(1, AppEnv.getLocalizedString("BUTTON_CANCEL"));

		// The dialog is packed before centring so that centring uses its final size.
		pack();
		centerDialog();
		setVisible(true);
	}

	/**
	 * Only button index 0 (search) counts as acceptance; cancel or any other selection yields
	 * false.
	 */
	public boolean isAccepted() {
		if (getSelectedButton() == 0) {
			return true;
		}
		return false;
	}

	public String getIdentifier() {
		return this.identifier.getText();
	}

	public String getComment() {
		return this.comment.getText();
	}

}
