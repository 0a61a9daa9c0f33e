/*
 * Keeps the module node records received at login and installs one module controller at a time
 * into the organizer. createStateObject stores the manager in the state repository under
 * ModuleManager. Navigator reads getModuleNames and getCurrent and calls setCurrent on clicks.
 * Studio mode swaps in a StudioModelController without changing current, so restorePreStudioModule
 * can reinstall the previous module. Module XML data is parsed on demand and cached per module
 * index.
 */
package ch.valsatra.allenium.client.organizer.manager.module;

import talnora.protocol.acp.AcpDataInterfaceMap;
import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.organizer.OrganizerApplicationPanel;
import ch.valsatra.allenium.client.organizer.module.ModelUtility;
import ch.valsatra.allenium.client.organizer.module.ModuleControllerInterface;
import ch.valsatra.allenium.client.organizer.module.studio.StudioModelController;
import ch.valsatra.allenium.client.runtime.ClientEnv;
import ch.valsatra.allenium.protocol.parser.XMLModuleDataParser;
import ch.valsatra.collection.TLongObjectHashMap;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;
import ch.valsatra.util.Deallocate;
import ch.valsatra.util.Logging;
import ch.valsatra.util.SystemUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class ModuleManager implements Deallocate {
	public static void createStateObject(ArrayList<AcpNodeRecord> aModuleList) {
		ModuleManager mm = new ModuleManager(aModuleList);
		AppEnv.getStateRepository().set("ModuleManager", mm, null);
	}
	
	/**
	 * Parallel to moduleNames: index i holds the record and the controller name for module i, and
	 * current indexes both.
	 */
	private AcpNodeRecord[] moduleRecord = new AcpNodeRecord[0];
	private AcpNodeRecord studioRecord;
	private String[] moduleNames;
	private int current;
	private boolean studioMode;
	private transient boolean deallocated;
	private ModuleControllerInterface controller;
	/**
	 * Parsed module data keyed by module index; parseModuleData fills it and getModuleOptions
	 * reads it.
	 */
	private TLongObjectHashMap<XMLModuleDataParser.ModuleData> moduleData = new TLongObjectHashMap<XMLModuleDataParser.ModuleData>();

	private ModuleManager(ArrayList<AcpNodeRecord> aModuleList) {
		String[] ugnames = new String[] { "MODULE_ARCHIVE" };

		// Only one slot is made, matching the single entry of ugnames, so the first record in the
		// list becomes the archive module. An empty list throws on get(0).
		moduleRecord = new AcpNodeRecord[1];
		moduleNames = new String[1];
		current = 0;


		int index = 0;
		for (int i=0; i<ugnames.length; i++) {
			AcpNodeRecord r = aModuleList.get(i);
			moduleRecord[index] = r;
			moduleNames[index] = "MODULE_ARCHIVE";
		}
	
		//
		// find studio group
		//
		Iterator<AcpNodeRecord> iter = aModuleList.iterator();
		// Picks the first record whose type attribute is MODULE_STUDIO. Without one, studioRecord
		// stays null and getHelpFileName falls back to the current module.
		while(iter.hasNext()) {
			AcpNodeRecord r = iter.next();
			AcpDataInterfaceMap attrs = r.getAttributes();
			String type = attrs.getString("type");
			if (SystemUtility.equalObject(type, "MODULE_STUDIO")) {
				studioRecord = r;
				break;
			}
		}
		// Installs the controller for index 0 during construction.
		setCurrent(current);
	}
	public void _deallocate() {
		// The flag makes a second call do nothing, for example when finalize runs after an
		// explicit call.
		if (!deallocated) {
			try {
				deallocated = true;
				if (controller != null)
					controller._deallocate();
				// Assumes the frame's content pane is the organizer panel, which
				// ApplicationManager sets before it creates this manager.
				OrganizerApplicationPanel organizer = (OrganizerApplicationPanel)ClientEnv.getClientFrame().getContentPane();
				organizer.removeNavigator();
			}
			catch (Throwable ex) {
				Logging.logWarning(ex);
			}
		}
	}
	protected void finalize() {
		_deallocate();
		try {
			super.finalize();
		}
		catch(Throwable e) {
			
		}
	}
	
	public String getModuleType() {
		if ((moduleRecord.length > 0) && (current >= 0))
			return moduleRecord[current].getAttributes().getString("type");
		return "";
	}
	
	public String getModuleTreeType() {
		if ((moduleRecord.length > 0) && (current >= 0)) {
			String name = moduleRecord[current].getAttributes().getString("type");
			// Display modules share the monitor tree type.
			if (name.equals("MODULE_DISPLAY")) {
				name = "MODULE_MONITOR";
			}
			return name;
		}
		return "";
	}

	
	public String getHelpFileName() {
		// While in studio mode, the studio record's help takes precedence over the current
		// module's help.
		if (studioMode && (studioRecord != null)) {
			return studioRecord.getAttributes().getString("help");
		}
		
		if ((moduleRecord.length > 0) && (current >= 0))
			return moduleRecord[current].getAttributes().getString("help");
		return null;
	}
	
	public HashMap<String, String> getModuleOptions() {
		if (current>=0) {
			XMLModuleDataParser.ModuleData currentModuleData = moduleData.get(current);
			// A null result, from missing data or a failed parse, is not cached, so the parse is
			// retried on every call.
			if (currentModuleData==null) {
				currentModuleData = parseModuleData(current);
			}
			if (currentModuleData!=null) {
				return currentModuleData.options;
			}
		}
		return null;
	}	
	private XMLModuleDataParser.ModuleData parseModuleData(int aModuleId) {
		XMLModuleDataParser.ModuleData parsedModuleData = null;
		String data = null;
		if ((moduleRecord.length > 0) && (aModuleId >= 0)) {
			data = moduleRecord[aModuleId].getData();

			if ((data != null) && (data.length() > 0)) {
				try {
					XMLModuleDataParser parser = new XMLModuleDataParser();
					parser.parse(data);
					XMLModuleDataParser.ModuleData modData = parser.getModuleData();
					if (modData!=null) {
						moduleData.put(aModuleId, modData);
					}
					parsedModuleData = modData;
				} catch (Throwable ex) {
					Logging.logWarning(ex);
				}
			}
		}
		return parsedModuleData;
	}

	String[] getModuleNames() {
		if (moduleRecord != null) {
			String[] names = new String[moduleRecord.length];
			for (int i=0; i<names.length; i++) {
				// Returns the record identifiers, which Navigator shows as tab labels, not the
				// module type names held in moduleNames.
				names[i] = moduleRecord[i].getIdentifier();
			}
			return names;
		}
		return new String[0];
	}
	
	int getCurrent() {
		return current;
	}
	void setCurrent(int aIndex) {
		if ((moduleRecord != null) && (moduleNames != null)) {
			//
			// deinstall the current module (module separation)
			//
			if (controller != null) 
				controller._deallocate();
			try {
				//
				// create the new module
				//
				controller = ModelUtility.createModelController(moduleNames[aIndex]);
				current = aIndex;
				controller.install();
			}
			catch (Throwable ex) {
				AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
			}
		}
	}
	public void setModuleStudio() {
		//
		// deinstall the current module (module separation)
		//
		if (controller != null) 
			controller._deallocate();
		studioMode = true;
		// current is left unchanged, so restorePreStudioModule reinstalls the module that was
		// active before.
		controller = new StudioModelController();
		controller.install();

	}
	public void restorePreStudioModule() {
		studioMode = false;
		setCurrent(current);
	}
}
