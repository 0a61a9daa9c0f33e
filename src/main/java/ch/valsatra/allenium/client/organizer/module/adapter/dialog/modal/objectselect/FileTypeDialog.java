/*
 * Asks the user to choose one of two file types, offering the localized names stored under node
 * ids 6 and 7 in a combo box that starts on the caller's index. The caller reads isAccepted and
 * getTypeId after the constructor returns. ObjectSelectDialog maps index 0 to an image import and
 * index 1 to a shape import.
 */
package ch.valsatra.allenium.client.organizer.module.adapter.dialog.modal.objectselect;

import ch.valsatra.allenium.client.gui.brushed.combobox.BrushedComboBox;
import ch.valsatra.allenium.client.gui.brushed.label.BrushedMetalLabel;
import ch.valsatra.allenium.client.gui.dialog.modal.core.MiddlePanel;
import ch.valsatra.allenium.client.gui.dialog.modal.core.ModalDialog;
import ch.valsatra.allenium.protocol.AcpRecordConstants;
import ch.valsatra.runtime.AppEnv;

import javax.swing.JLabel;

public class FileTypeDialog extends ModalDialog {

	private static final long serialVersionUID = -6708445723709350428L;
	
	private BrushedComboBox types;

	public FileTypeDialog(int aType) {
		super(2);
		setTitle(AppEnv.getLocalizedString("TITLE_FILE_TYPE"));
		MiddlePanel panel = getContentPanel();
		BrushedMetalLabel label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_FILE_TYPE"));
		panel.add("p left hfill", label);
		types = new BrushedComboBox(new String[] {
				AppEnv.getLocalizedString(AcpRecordConstants.nodeIdNameMap.get(6L)),
				AppEnv.getLocalizedString(AcpRecordConstants.nodeIdNameMap.get(7L))
		});
		panel.add("br left hfill",types);
		// aType indexes the two entries, so only 0 and 1 select an item; importFile passes 1 for
		// an svg extension and 0 otherwise.
		types.setSelectedIndex(aType);
		panel.add("p left",new JLabel());
		setButtonText(0,AppEnv.getLocalizedString("BUTTON_ACCEPT"));
		setButtonText(1,AppEnv.getLocalizedString("BUTTON_CANCEL"));
		pack();
		centerDialog();
		setVisible(true);
	}
	
	public boolean isAccepted() {
		if (getSelectedButton() == 0) {
			return true;
		}
		return false;
	}
	
	public int getTypeId() {
		return types.getSelectedIndex();
	}
}
