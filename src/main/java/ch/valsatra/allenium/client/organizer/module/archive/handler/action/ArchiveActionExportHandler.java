/*
 * Toolbox push button that exports the record of the currently selected node to a file the user
 * picks. On release it reads the node handler from the shared state repository and opens a save
 * dialog seeded with the record's identifier. It then hands the chosen file and the record to the
 * export utility that matches the record type. Any failure along the way is reported as a status
 * message on the info bus.
 */
package ch.valsatra.allenium.client.organizer.module.archive.handler.action;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.gui.brushed.filedialog.FileDialog;
import ch.valsatra.allenium.client.gui.toolbox.handler.PushHandlerInterface;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.HandlerAdapter;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.SelectedNodeHandlerInterface;
import ch.valsatra.allenium.client.organizer.module.archive.inout.NodeExportUtility;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;

import javax.swing.ImageIcon;

public class ArchiveActionExportHandler extends HandlerAdapter implements PushHandlerInterface {

	/**
	 * <b>destructor</b>
	 */
	private transient boolean deallocated = false;

	//////////////////////////////////////////////////
	/// destructor support, object finalisation
	//////////////////////////////////////////////////
	public void _deallocate() {
		// Only the first call flips the flag; later calls change nothing.
		if (!deallocated) {
			deallocated = true;
		}
	}

	/**
	 * Runs _deallocate during finalization and discards any Throwable from the superclass
	 * finalizer so it cannot escape.
	 */
	protected void finalize() {
		_deallocate();
		try {
			super.finalize();
		} 
		catch (Throwable e) {
		}
	}

	/**
	 * Pressing does nothing; the export runs on release.
	 */
	public void pressed() {
	}

	public void released() {
		try {
			// A missing node handler or record throws here or below, and the catch at the end
			// reports it as a status message.
			SelectedNodeHandlerInterface nodehandler = (SelectedNodeHandlerInterface) AppEnv.getStateRepository().get("NodeHandler");
			AcpNodeRecord rec = nodehandler.getRecord();
			// Types 3 and 4 share the slide export; any type other than 3, 4, 6 and 7 falls
			// through and exports nothing.
			switch (rec.getType()) {
			case 3:
			case 4:
				{
					FileDialog fd = new FileDialog();
					fd.saveFileDialog(rec.getIdentifier());
					// With no file chosen, nothing is exported.
					if (fd.getSelectedFile() != null) {
						NodeExportUtility.exportSlide(fd.getSelectedFile(), rec);
					}
				}
				break;
			case 6:
				{
					StringBuffer ident = new StringBuffer();
					ident.append(rec.getIdentifier());
					// The dialog suggests the identifier plus the "extension" attribute:
					// identifier "report" with extension "pdf" suggests "report.pdf", while
					// "report.pdf" is left as it is.
					String ext = rec.getAttributes().getString("extension");
					if (ext != null) {
						ext = new StringBuilder( String.valueOf( '.' ) ).append(ext).toString();
						if (!rec.getIdentifier().endsWith(ext)) {
							ident.append(ext);
						}
					}
					FileDialog fd = new FileDialog();
					fd.saveFileDialog(ident.toString());
					if (fd.getSelectedFile() != null) {
						NodeExportUtility.exportLob(fd.getSelectedFile(), rec);
					}
				}
				break;
			case 7:
				{
					FileDialog fd = new FileDialog();
					fd.saveFileDialog(rec.getIdentifier());
					if (fd.getSelectedFile() != null) {
						NodeExportUtility.exportShape(fd.getSelectedFile(), rec);
					}
				}
				break;
			}
		} 
		catch (Throwable ex) {
			AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
		}
	}

	protected int getActionId() {
		return 7;
	}

	protected String getActionAsStr() {
		return "ACTION_EXPORT";
	}

	public ImageIcon getIdleIcon() {
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_export_21.gif");
	}

	public ImageIcon getPressedIcon() {
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_export_21.gif");
	}

	public ImageIcon getDisabledIcon() {
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_export_disabled_21.gif");
	}

}
