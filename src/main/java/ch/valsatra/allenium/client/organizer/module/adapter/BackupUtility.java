package ch.valsatra.allenium.client.organizer.module.adapter;

import talnora.protocol.system.AcpBackupReq;
import talnora.protocol.system.AcpResponseMessage;
import talnora.protocol.system.AcpRestoreReq;

import ch.valsatra.allenium.client.gui.brushed.filedialog.FileDialog;
import ch.valsatra.allenium.client.gui.dialog.modal.MessageDialog;
import ch.valsatra.allenium.client.organizer.manager.ApplicationManager;
import ch.valsatra.allenium.client.runtime.ClientEnv;
import ch.valsatra.allenium.client.runtime.cache.LobCache;
import ch.valsatra.allenium.client.runtime.cache.NodeCache;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;
import ch.valsatra.runtime.threadpool.ThreadPoolJobAdapter;

import java.io.File;

/**
 * implements the export/import of the database from/to the
 * file system.
 */
public class BackupUtility {

	/**
	 * backup delay dialog
	 */
	private static MessageDialog backupDialog;

	/**
	 * restore delay dialog
	 */
	private static MessageDialog restoreDialog;

	/**
	 * backup the database to a file. The user will be
	 * asked for the name with a standard file dialog
	 */
	public static void backupDatabase() {
		// A non-null dialog means a backup is still running. Further calls are ignored until
		// backupJobCompleted disposes the dialog and clears the field.
		if (backupDialog != null)
			return;
		// get the backup file
		StringBuffer sb = new StringBuffer();
		sb.append("A-DesignOffice_");
		// The suggested file name carries the current date and time in the pattern "yyyyMMdd
		// HHmmss", with a space between date and time, between the prefix and ".bak".
		sb.append(AppEnv.getClock().getTime().format("yyyyMMdd HHmmss"));
		sb.append(".bak");
		FileDialog dlg = new FileDialog();
		File f = dlg.saveFileDialog(sb.toString());
		// A cancelled file dialog returns null; nothing is queued and no wait dialog is shown.
		if (f == null)
			return;
		AppEnv.addBatchJob(new BackupJob(f.getPath()));
		// The wait dialog has no buttons, so the user cannot close it. Only backupJobCompleted
		// disposes it.
		backupDialog = new MessageDialog(
				AppEnv.getLocalizedString("TITLE_BACKUP"),
				AppEnv.getLocalizedString("TEXT_BACKUP_WAIT"),
				new String[] {});
		backupDialog.doDialog();
	}

	/**
	 * restore a database backup file. The user will be asked for
	 * file with a standard file dialog
	 */
	public static void restoreDatabase() {
		if (restoreDialog != null)
			return;

		// get the restore file
		FileDialog dlg = new FileDialog();
		File f = dlg.openFileDialog("A-DesignOffice_*.bak");
		if (f == null)
			return;
		// The job is queued before the wait dialog is created, and restoreJobCompleted is the only
		// place that disposes the dialog.
		AppEnv.addBatchJob(new RestoreJob(f.getPath()));

		restoreDialog = new MessageDialog(
				AppEnv.getLocalizedString("TITLE_RESTORE"),
				AppEnv.getLocalizedString("TEXT_RESTORE_WAIT"),
				new String[] {});
		restoreDialog.doDialog();
	}

	/**
	 * enable the gui after a backup
	 */
	private static void backupJobCompleted(Throwable aException) {
		// Clearing the field is what allows backupDatabase to start another backup.
		if (backupDialog != null) {
			backupDialog.dispose();
			backupDialog = null;
		}
		// check for an exception
		if (aException != null) {
			// The dialog is already closed when the error is reported, and the report is posted
			// later through the info bus.
			AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(aException));
		}
	}

	/**
	 * enable the gui after a restore
	 */
	private static void restoreJobCompleted(Throwable aException) {
		if (restoreDialog != null) {
			restoreDialog.dispose();
			restoreDialog = null;
		}
		if (aException != null) {
			AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(aException));
		} else {
			// Caches are cleared only after a successful restore and before the restart, so no
			// entries cached before the restore survive into the restarted GUI.
			LobCache.clear();
			NodeCache.clear();

			// restart the GUI
			ApplicationManager.getCurrent().restart();
		}
	}

	private static String BackupJobId = "BackupJob";

	/**
	 * job to execute the database backup in a separate task
	 */
	private static class BackupJob extends ThreadPoolJobAdapter {
		/**
		 * backup file name
		 */
		private String filename;

		/**
		 * database exception
		 */
		private Throwable exception;

		/**
		 * create a new BackupJob
		 * 
		 * @param aFilename destination backup file name
		 */
		public BackupJob(String aFilename) {
			filename = aFilename;
		}

		public String getId() {
			return BackupJobId;
		}

		public void executeInBackground() {
			// send the backup to the server
			AcpResponseMessage response = ClientEnv.getClientConnection().send(new AcpBackupReq(filename));
			// On success the exception stays null, which the completion methods treat as success.
			if (!response.isSuccess()) {
				exception = response.getCause();
			}
		}

		public void executeInEventThread() {
			BackupUtility.backupJobCompleted(exception);
		}
	}

	private static String RestoreJobId = "RestoreJob";

	/**
	 * job to execute the database backup restore in a separate task
	 */
	private static class RestoreJob extends ThreadPoolJobAdapter {
		/**
		 * restore file name
		 */
		private String filename;

		/**
		 * database exception
		 */
		private Throwable exception;

		/**
		 * create a new RestoreJob
		 * 
		 * @param aFilename backup file name to restore
		 */
		public RestoreJob(String aFilename) {
			filename = aFilename;
		}

		public String getId() {
			return RestoreJobId;
		}

		public void executeInBackground() {
			// send the restore request to the server
			AcpResponseMessage response = ClientEnv.getClientConnection().send(new AcpRestoreReq(filename));
			if (!response.isSuccess()) {
				exception = response.getCause();
			}
		}

		public void executeInEventThread() {
			// A cancelled restore skips restoreJobCompleted: only the wait dialog is disposed,
			// no caches are cleared and there is no restart.
			if (isCancelled()) {
				if (restoreDialog != null) {
					restoreDialog.dispose();
					restoreDialog = null;
				}
				return;
			}
			BackupUtility.restoreJobCompleted(exception);
		}
	}
}
