/*
 * Boots the organizer client as one shared instance: start builds an ApplicationManager, whose
 * constructor sets up, in order, the caches, the clock, the database connection pool, the server
 * login, the per-user state objects and the main frame. All of this is published through the
 * AppEnv and ClientEnv statics and the state repository rather than kept in fields, so stop tears
 * those down and clears the static instance. restart chains stop, a fresh batch job handler and
 * start. A failure during construction ends in a dialog and process exit, so a half-built instance
 * is never stored.
 */
package ch.valsatra.allenium.client.organizer.manager;

import talnora.protocol.system.AcpResponseMessage;
import talnora.protocol.system.AcpUserLoginRecord;

import ch.valsatra.allenium.PaperRegistry;
import ch.valsatra.allenium.client.gui.dialog.error.ErrorDialog;
import ch.valsatra.allenium.client.gui.dialog.modal.MessageDialog;
import ch.valsatra.allenium.client.organizer.OrganizerApplicationPanel;
import ch.valsatra.allenium.client.organizer.dialog.modal.RepairDialog;
import ch.valsatra.allenium.client.organizer.manager.module.ModuleManager;
import ch.valsatra.allenium.client.organizer.manager.user.PersonalSettings;
import ch.valsatra.allenium.client.organizer.panel.middle.data.OrganizerDataPanel;
import ch.valsatra.allenium.client.runtime.ClientEnv;
import ch.valsatra.allenium.client.runtime.FontManager;
import ch.valsatra.allenium.client.runtime.SettingsManager;
import ch.valsatra.allenium.client.runtime.UserManager;
import ch.valsatra.allenium.client.runtime.cache.LobCache;
import ch.valsatra.allenium.client.runtime.cache.NodeCache;
import ch.valsatra.allenium.server.PaperServerClock;
import ch.valsatra.allenium.server.service.ServiceUtility;
import ch.valsatra.net.client.AcpClientConnection;
import ch.valsatra.net.server.AcpConnectionPool;
import ch.valsatra.runtime.ValsaTraException;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.XMLResourceProperty;
import ch.valsatra.runtime.status.StatusMessageIdleEvent;
import ch.valsatra.util.Logging;
import ch.valsatra.util.SystemUtility;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ApplicationManager {
	static {
		// The hook runs on every JVM exit, including the System.exit calls below, and drops the
		// static connection pool.
		Runtime.getRuntime().addShutdownHook(
				new Thread() {
					@Override
					public void run() {
						ServiceUtility.setConnectionPool(null);
					}
		});
		
	}
	/**
	 * The single running instance; it is set only when the constructor returns and cleared by
	 * stop, which is what lets restart call start again.
	 */
	private static ApplicationManager current;
	public static void start() throws ParserConfigurationException, SAXException, IOException, ValsaTraException, InstantiationException, IllegalAccessException, ClassNotFoundException, SQLException {
		// A second call while an instance exists does nothing, so restart depends on stop having
		// cleared this field first.
		if (current == null) current = new ApplicationManager();
	}
	public static ApplicationManager getCurrent() {
		return current;
	}
	public ApplicationManager() throws ParserConfigurationException, SAXException, IOException, ValsaTraException, InstantiationException, IllegalAccessException, ClassNotFoundException, SQLException {
		try {
			ErrorDialog errorDialog = new ErrorDialog();
			// Registered first, so the error dialog exists before any later step in this
			// constructor can fail.
			AppEnv.getStateRepository().set("ErrorDialog", errorDialog, null);
	
			//
			// configure node and data cache
			//
			NodeCache.setConfiguration(-1);
			LobCache.setMemoryCacheConfiguration(-1, -1);
			LobCache.setFileCacheConfiguration(AppEnv.createCacheDirectory(1L), -1, -1);
			AppEnv.setClock(new PaperServerClock());
	
			// The directory comes from the registry in the state repository. If a file named
			// database exists in the working directory, its contents replace that path.
			String dbpath = ((PaperRegistry)AppEnv.getStateRepository().get("PaperRegistry")).getDatabaseDirectory();
			File f = new File(System.getProperty("user.dir")+"/database");
			if (f.exists()) {
				dbpath = SystemUtility.readFile(System.getProperty("user.dir")+"/database");
			}		
			ServiceUtility.setConnectionPool(new AcpConnectionPool(ServiceUtility.createDatastore(), 4, "", dbpath, "sa", null, 300000));
			// The version check and the server settings load use the pool just installed, so they
			// must follow it and come before the client connection.
			ServiceUtility.checkDatabaseVersion();	
			ServiceUtility.loadServerSettings();
			
			AcpClientConnection connection = new AcpClientConnection();
			
			ClientEnv.setClientConnection(connection);
			AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageIdleEvent(AppEnv.getLocalizedString("ORGANIZER_COPYRIGHT")));
			
			//
			// connect to the server
			//
			AcpResponseMessage response = connection.connect();
	
			// A failed connect rethrows the response's cause, which the Throwable handler below
			// turns into the error dialog.
			if (!response.isSuccess())
				throw response.getCause();
			
			//
			// read login data from server
			//
			AcpUserLoginRecord loginObjects = (AcpUserLoginRecord)response.getObject();
			XMLResourceProperty property = new XMLResourceProperty();
			// The person record's data becomes the application property file before the user,
			// settings and font state objects are created.
			property.setPropertyData(loginObjects.getPersonRecord().getData());
			AppEnv.setPropertyFile(property);
			
			UserManager.createStateObject(loginObjects.getPersonRecord());
			SettingsManager.createStateObject(loginObjects.getSettings());
			FontManager.createStateObject();
			
			
			AppEnv.getStateRepository().set("PersonalSettings", new PersonalSettings(), null);
			
			//
			// create the GUI for the client
			//
			OrganizerApplicationPanel organizer = new OrganizerApplicationPanel();
			// The content pane is set before ModuleManager is created, because
			// ModuleManager._deallocate casts the content pane to OrganizerApplicationPanel.
			ClientEnv.getClientFrame().setContentPane(organizer);
			Rectangle bounds = getInitialFrameBounds();
			ClientEnv.getClientFrame().setFrameBounds(bounds);
			organizer.setMiddlePanel(new OrganizerDataPanel());
			// Modules come last; creating the manager installs the controller for the first
			// module.
			ModuleManager.createStateObject(loginObjects.getModules());
		}
		catch (ValsaTraException aex) {
			// Framework exceptions show getMessage; the handler below uses getLocalizedMessage for
			// every other throwable.
			String message = aex.getMessage();
			MessageDialog dlg = new MessageDialog(
					AppEnv.getLocalizedString("TITLE_EXCEPTION"),
					message,
					new String[] { AppEnv.getLocalizedString("BUTTON_CLOSE"), AppEnv.getLocalizedString("BUTTON_REPAIR")});
			dlg.doDialog();
			dlg.dispose();
			// Button index 1 is the repair choice. Either way the process exits with status -1,
			// which also runs the shutdown hook.
			if (dlg.getSelectedButton() == 1) {
				RepairDialog rdlg = new RepairDialog();
				rdlg.doDialog();
				rdlg.dispose();
			}
			System.exit(-1);
		}
		catch (Throwable ex) {
			MessageDialog dlg = new MessageDialog(
					AppEnv.getLocalizedString("TITLE_EXCEPTION"),
					ex.getLocalizedMessage(),
					new String[] { AppEnv.getLocalizedString("BUTTON_CLOSE"), AppEnv.getLocalizedString("BUTTON_REPAIR")});
			dlg.doDialog();
			dlg.dispose();
			if (dlg.getSelectedButton() == 1) {
				RepairDialog rdlg = new RepairDialog();
				rdlg.doDialog();
				rdlg.dispose();
			}
			System.exit(-1);
		}
	}
	
	public void stop() {
		// Each teardown step has its own try, so a failure in one still lets the later ones run.
		try {
			AppEnv.clearStateRepository();
		}
		catch(Throwable ex) {
			Logging.logWarning(ex);
		}
		try {
			// This runs right after the repository is cleared. The constructor casts the
			// PaperRegistry entry from the repository and calls getDatabaseDirectory on it, so a
			// missing entry would end a later start with a NullPointerException.
			PaperRegistry.createRegistry();
		}
		catch(Throwable ex) {
			Logging.logWarning(ex);
		}
		try {
			AppEnv.infoBus.clear();
			
			//
			// stop the job system
			//
			AppEnv.finalizeBatchJobHandler();
	
			AppEnv.setClock(null);
			ClientEnv.setClientConnection(null);
	
			AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageIdleEvent(""));
			
			// Cleared last so that start builds a new instance. If an earlier step in this block
			// throws, the field keeps the old instance and start does nothing.
			current = null;
		}
		catch(Throwable ignore) {
			Logging.logWarning(ignore);
		}
	}
	
	public void restart() {
		stop();
		try {
			// stop() closed the job system; a new one is made as ValsaTraOffice.main makes it.
			AppEnv.createBatchJobHandler(10);
			// Exceptions from start are only logged; failures inside the constructor exit the
			// process before they could get here.
			start();
		}
		catch(Throwable ignore) {
			Logging.logWarning(ignore);
		}
	
	}
	
	/**
	 * Uses the saved frame bounds, clamped by validateScreenBounds, unless they are missing or
	 * have zero width or height. In that case a 1024 by 748 frame is centred: on a 1920 by 1080
	 * screen it lands at x 448, y 166, and on an 800 by 600 screen the negative offsets clamp to
	 * 0.
	 */
	private Rectangle getInitialFrameBounds() {
		PaperRegistry prefs = (PaperRegistry)AppEnv.getStateRepository().get("PaperRegistry");
		Rectangle bounds = null;
		if (prefs != null) {
			bounds = prefs.getFrameBounds();
			if (bounds != null)
				SystemUtility.validateScreenBounds(bounds);
		}
		
		if ((bounds == null) || (bounds.width == 0) || (bounds.height == 0)) {
			int w = 1024;
			int h = 748;
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			int x = Math.max((screen.width-w)/2, 0);
			int y = Math.max((screen.height-h)/2, 0);
			bounds = new Rectangle(x, y, w, h);
		}
		return bounds;
	}
}
