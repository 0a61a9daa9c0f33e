package ch.valsatra.allenium.client.organizer.panel.middle.data.handler;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextArea;
import ch.valsatra.allenium.client.gui.dialog.modal.core.ModalDialog;
import ch.valsatra.allenium.client.organizer.module.adapter.dialog.modal.objectselect.ObjectSelectDialog;
import ch.valsatra.allenium.client.runtime.ClientEnv;
import ch.valsatra.piccolo.PTextEx;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.SystemUtility;

import edu.umd.cs.piccolo.PNode;

import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.text.AbstractDocument;
import javax.swing.text.DocumentFilter;

/**
 * Edits the page objects. A text node's text is edited in a dialog under the node's
 * "DocumentFilter" attribute, if it has one; accepting sets the new text on the node. For any other
 * node, an image slide, another image node is chosen and its id set as the node's "imageid"
 * attribute. The pages listen for the "text" and "clientProperties" changes this causes.
 */
public class PageObjectEditHandler extends EditPopupMenuHandler {

	protected void editNode(PNode aNode) {
		if (aNode instanceof PTextEx) {
			editText((PTextEx) aNode);
		} else {
			editImage(aNode);
		}
	}

	private void editText(PTextEx aText) {
		BrushedMetalTextArea area = new BrushedMetalTextArea();
		// The text is set before the filter, so text the filter would reject still comes in.
		area.setText(aText.getText());
		DocumentFilter filter = (DocumentFilter) aText.getAttribute("DocumentFilter");
		if (filter != null) {
			((AbstractDocument) area.getDocument()).setDocumentFilter(filter);
		}
		JScrollPane scrollPane = new JScrollPane(area);
		scrollPane.setPreferredSize(new Dimension(400, 150));
		ModalDialog dlg = new ModalDialog(ClientEnv.getClientMainWindow(), 2);
		dlg.setTitle(AppEnv.getLocalizedString("ACTION_EDIT"));
		dlg.getContentPanel().add("p hfill vfill", scrollPane);
		dlg.setButtonText(0, AppEnv.getLocalizedString("BUTTON_ACCEPT"));
		dlg.setButtonText(1, AppEnv.getLocalizedString("BUTTON_CANCEL"));
		dlg.pack();
		SystemUtility.centerOnComponent(dlg.getParent(), dlg);
		// Modal, so this returns once a button was pressed or the dialog was closed.
		dlg.setVisible(true);
		if (dlg.getSelectedButton() == 0) {
			aText.setText(area.getText());
		}
	}

	private void editImage(PNode aNode) {
		ObjectSelectDialog dlg = new ObjectSelectDialog(ClientEnv.getClientMainWindow(), new int[] { 6 });
		if (dlg.isAccepted()) {
			AcpNodeRecord record = (AcpNodeRecord) dlg.getSelectedNode().getUserObject();
			aNode.addAttribute("imageid", Long.valueOf(record.getId()));
		}
		dlg._deallocate();
	}
}
