/*
 * Modal dialog that asks for a database path and, when the first button is chosen, saves the
 * entered text to a file named database in the working directory. The constructor builds the
 * label, the prefilled text field and two button captions. doDialog sizes and shows the dialog,
 * disposes it once it returns, and then acts on the choice. If the write fails, a save chooser
 * lets the user pick another location, and a second failure is shown in an error message box.
 */
package ch.valsatra.allenium.client.organizer.dialog.modal;

import ch.valsatra.allenium.client.gui.dialog.modal.core.DialogConstants;
import ch.valsatra.allenium.client.gui.dialog.modal.core.MiddlePanel;
import ch.valsatra.allenium.client.gui.dialog.modal.core.ModalDialog;
import ch.valsatra.gui.label.MultiLineLabelUI;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.SystemUtility;

import java.awt.Dimension;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class RepairDialog extends ModalDialog {

	private static final long serialVersionUID = -5648728950915641890L;
	
	private JTextField databasePath;
	
	public RepairDialog() {
		super(2);
		
		setTitle(AppEnv.getLocalizedString("TITLE_REPAIR"));

		MiddlePanel panel = getContentPanel();

		JLabel label = new JLabel(AppEnv.getLocalizedString("LABEL_DATABASE"));
		label.setUI(new MultiLineLabelUI());
		label.setOpaque(false);
		label.setFont(DialogConstants.TEXT_FONT);
		panel.add("p left, hfill", label);

		databasePath = new JTextField();
		databasePath.setOpaque(false);
		databasePath.setFont(DialogConstants.TEXT_FONT);
		// The placeholder is saved verbatim if the user leaves it unchanged; no check is made on
		// the entered text.
		databasePath.setText("<Path>/db/office");
		panel.add("p left, hfill", databasePath);
		
		// Set slack
		panel.add("p left", new JLabel());
		
		setButtonText(0, AppEnv.getLocalizedString("BUTTON_SAVE"));
		setButtonText(1, AppEnv.getLocalizedString("BUTTON_CANCEL"));
	}
	
	public void doDialog() {
		pack();

		// Make sure the dialog is not larger than needed
		int width = Math.min(getWidth(), 500);
		int height = Math.min(getHeight(), 400);
		setSize(new Dimension(width, height));

		centerDialog();
		setVisible(true);
		dispose();
		
		// The choice is read only after setVisible returns, so this relies on the modal dialog
		// blocking until it is closed; index 0 is the button captioned Save.
		if (getSelectedButton() == 0) {
			try {
				SystemUtility.writeFile(System.getProperty("user.dir") + "/database", databasePath.getText(), null);
			} catch (Throwable ex) {
				// Writing to the working directory failed, let the user pick the file location
				JFileChooser fileChooser = new JFileChooser();
				fileChooser.setDialogTitle(AppEnv.getLocalizedString("TITLE_SAVE_DATABASE_PATH"));
				fileChooser.setCurrentDirectory(new File(System.getProperty("user.dir")));
				fileChooser.setSelectedFile(new File("database"));
				int userSelection = fileChooser.showSaveDialog(this);
				if (userSelection == JFileChooser.APPROVE_OPTION) {
					File fileToSave = fileChooser.getSelectedFile();
					try {
						SystemUtility.writeFile(fileToSave.getAbsolutePath(), databasePath.getText(), null);
					} catch (Throwable ign) {
						// Falls back from the localized message to the plain message and then to
						// the class name, so the message box is always given non-null text.
						String text = ign.getLocalizedMessage();
						if (text == null) {
							text = ign.getMessage();
						}
						if (text == null) {
							text = ign.getClass().getName();
						}
						JOptionPane.showMessageDialog(null, text, "Allenium Exception", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		}
	}
}
