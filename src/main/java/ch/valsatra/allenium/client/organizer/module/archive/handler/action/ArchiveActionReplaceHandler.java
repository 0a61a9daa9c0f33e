/*
 * Push handler that replaces the content of the selected archive node with a file the user picks.
 * released() opens a file dialog and returns if no file comes back. Otherwise it hands the
 * selected node, the file and the dialog's file data to NodeImportUtility, choosing replaceImage
 * for record type 6 and replaceShape for type 7. The remaining overrides supply action id 14, its
 * ACTION_REPLACE text key and the toolbar icons.
 */
package ch.valsatra.allenium.client.organizer.module.archive.handler.action;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.gui.brushed.filedialog.FileDialog;
import ch.valsatra.allenium.client.gui.toolbox.handler.PushHandlerInterface;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.HandlerAdapter;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.SelectedNodeHandlerInterface;
import ch.valsatra.allenium.client.organizer.module.archive.inout.NodeImportUtility;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;

import java.io.File;

import javax.swing.ImageIcon;

public class ArchiveActionReplaceHandler extends HandlerAdapter implements
		PushHandlerInterface {

	//---- Instance Variables-------------------------------------------------

	private boolean deallocated = false;

	//---- Life Cycle Methods -----------------------------------------------

	@Override
	public void _deallocate() {
		if (!this.deallocated) {
			this.deallocated = true;
		}
	}

	/**
	 * Finalizes the object. So, _deallocate is called also from GC.
	 */
	@Override
	protected void finalize() {

		this._deallocate();

		try {
			super.finalize();
		} catch (Throwable th) {
			;
		}
	}

	//---- Overriding Methods -----------------------------------------------

	public void pressed() {
	}

	public void released() {
		FileDialog fileDialog = new FileDialog();
		File f = fileDialog.openFileDialog();

		// With no file returned, the selected node is neither read nor changed.
		if (f == null) {
			return;
		}

		SelectedNodeHandlerInterface selected = (SelectedNodeHandlerInterface) AppEnv
				.getStateRepository().get("NodeHandler");
		AcpNodeRecord record = selected.getRecord();

		try {

			// Records of any other type are left as they are; exceptions from the import utility
			// are reported as a status message event rather than thrown.
			switch (record.getType()) {

			case 6:

				NodeImportUtility.replaceImage(selected.getNode(), f,
						fileDialog.getFileData());
				break;

			case 7:

				NodeImportUtility.replaceShape(selected.getNode(), f,
						fileDialog.getFileData());
				break;
			}
		} catch (Throwable ex) {
			AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
		}
	}

	@Override
	protected int getActionId() {
		return 14;
	}

	@Override
	protected String getActionAsStr() {
		return "ACTION_REPLACE";
	}

	@Override
	public ImageIcon getIdleIcon() {
		return Icon21Resource
				.getIcon("/resources/organizer/images/icon21/icon_replace_21.gif");
	}

	@Override
	public ImageIcon getPressedIcon() {
		// The pressed and idle states share one image; only the disabled state has its own.
		return Icon21Resource
				.getIcon("/resources/organizer/images/icon21/icon_replace_21.gif");
	}

	@Override
	public ImageIcon getDisabledIcon() {
		return Icon21Resource
				.getIcon("/resources/organizer/images/icon21/icon_replace_disabled_21.gif");
	}
}
