/*
 * Shows a titled dialog with an optional text line. All the work runs in the constructor, so
 * creating an instance displays it at once.
 */
package ch.valsatra.allenium.client.organizer.module.adapter.dialog.modal.ExchangeEngaged;

import ch.valsatra.allenium.client.gui.dialog.modal.core.DialogConstants;
import ch.valsatra.allenium.client.gui.dialog.modal.core.MiddlePanel;
import ch.valsatra.allenium.client.gui.dialog.modal.core.ModalDialog;

import javax.swing.JLabel;

public class ExchangeEngagedDialog extends ModalDialog 
{
	private static final long serialVersionUID = 2724943509011055334L;

	public ExchangeEngagedDialog(String aTitle, String aText)
	{
		super(0);
		// Non-modal, so setVisible below returns immediately and the constructor ends while the
		// dialog stays open.
		setModal(false);
		setTitle(aTitle);
		setTitle(aTitle);
		if (aText != null)
		{
			MiddlePanel panel = getContentPanel();
			JLabel label = new JLabel(aText);
			label.setOpaque(false);
			label.setFont(DialogConstants.TEXT_FONT);
			panel.add("p left hfill vfill",label);
			panel.add("p left",new JLabel());
		}	
		// Packing after the optional label is added sizes the dialog to its content.
		pack();
		centerDialog();		
		setVisible(true);
	}
}
