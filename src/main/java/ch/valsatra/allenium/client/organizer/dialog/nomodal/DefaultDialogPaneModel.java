/*
 * Base model for non-modal dialogs whose middle panel is a set of tabs, each built from a tab
 * class. setTabPanes replaces the shown tabs with a new class list, reusing the instances whose
 * class was already shown and creating the rest. Tabs report edits through tabContentChanged,
 * which sets the dialog's dirty flag, and a discard button reloads every tab. From construction
 * until _deallocate, the model listens for tooltip update events on the info bus and reapplies or
 * clears the tab tooltips.
 */
package ch.valsatra.allenium.client.organizer.dialog.nomodal;

import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogModelInterface;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogPanel;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.TabPaneChangeListener;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.TabPaneInterface;
import ch.valsatra.allenium.client.gui.events.TooltipsUpdateEvent;
import ch.valsatra.allenium.client.organizer.manager.user.PersonalSettings;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.infobus.InfoBusEvent;
import ch.valsatra.runtime.infobus.InfoBusListener;
import ch.valsatra.util.Deallocate;
import ch.valsatra.util.Logging;

import java.util.ArrayList;
import java.util.List;

public abstract class DefaultDialogPaneModel extends DefaultDialogModel implements TabPaneChangeListener {

	private boolean deallocated;
	
	protected Class<?> [] currentTabPanes;
	
	public DefaultDialogPaneModel(DialogPanel aDialog) throws InstantiationException, IllegalAccessException {
		super(aDialog);
		// tooltipListener is already set here, because instance field initializers run before the
		// constructor body even though the field is declared at the end.
		AppEnv.infoBus.addInfoBusListener(TooltipsUpdateEvent.class, tooltipListener);
	}
	
	public void _deallocate() {
		// The flag makes the removal happen once, whether it is called directly or from finalize.
		if (!deallocated) {
			deallocated = true;
			AppEnv.infoBus.removeInfoBusListener(TooltipsUpdateEvent.class, tooltipListener);
		}
	}

	public void finalize() {
		_deallocate();
		try {
			super.finalize();
		} catch (Throwable t) {
		}
	}

	public int getMiddlePanelType() {
		return DialogModelInterface.TYPE_TAB_PANE;
	}

	
	/**
	 * Captions are localized once, when the class loads, and shared by all instances; index 0 is
	 * the accept caption.
	 */
	private static String [] buttonText = { AppEnv.getLocalizedString("BUTTON_ACCEPT"), AppEnv.getLocalizedString("BUTTON_DISCARD") };
	public String [] getButtonText() {
		return buttonText;
	}

	public boolean isAcceptButton(String aText) {
		// A null caption counts as accept.
		if (aText == null || aText.equals(buttonText[0])) {
			return true;
		}
		return false;
	}

	public void setTabPanes(Class<?> [] aTabPaneList) {
		TabPaneInterface [] tabs = null;
		
		int currentIndex = -1;
		int selectedIndex = 0;
		List<Class<?>> added = new ArrayList<Class<?>>();
		
		// Check to see if there is anything existing
		if (currentTabPanes != null) {
			// Old tabs are detached by removing index 0 once per old class, which keeps them in
			// display order in tabs; a failed removal leaves a null slot that is never matched.
			currentIndex = dlg.getSelectedTab();
				
			tabs = new TabPaneInterface[currentTabPanes.length];
			for (int i = 0; i < currentTabPanes.length; i++) {
				try {
					tabs[i] = dlg.getTab(0);
					dlg.removeTab(0);
				} catch (Throwable ex) {
					Logging.logWarning(ex); 
				}
			}
		}
		
		for (int i = 0; i < aTabPaneList.length; i++) {
			boolean found = false;
			if (currentTabPanes != null && tabs != null) {
				for (int j = 0; j < currentTabPanes.length; j++) {
					// Classes are compared by identity. Nulling the matched slots below means a
					// class listed twice reuses at most one old instance per old occurrence and
					// gets new instances for the rest.
					if (currentTabPanes[j] != null && tabs[j] != null && currentTabPanes[j] == aTabPaneList[i]) {
						found = true;
						added.add(aTabPaneList[i]);
						
						// Reuse the existing tab instance
						dlg.addTab(tabs[j], -1);							
						tabs[j].refreshContents();							
						
						// Keeps the previous selection: old tabs A, B, C with C selected and a new
						// list C, A give index 0. If the selected tab is dropped, the first tab is
						// selected.
						if (j == currentIndex) {
							selectedIndex = added.size() - 1;
						}
						
						tabs[j] = null;
						currentTabPanes[j] = null;
						break;
					}
				}
			}
			
			if (!found) {
				try {
					// New tabs need a public no-argument constructor. If creation fails, nothing
					// is added; a failure after addTab leaves the tab shown and recorded, but
					// without this model as its listener.
					TabPaneInterface tab = (TabPaneInterface) aTabPaneList[i].newInstance();
					dlg.addTab(tab, -1);
					added.add(aTabPaneList[i]);
					tab.initialize(dlg.getCurrentValueRepository());
					tab.refreshContents();
					tab.addListener(this);
				} catch (Throwable ex) {
					Logging.logWarning(ex); 
				}
			}
		}

		// Deallocate any obsolete tabs
		if (tabs != null) {
			for (int i = 0; i < tabs.length; i++) {
				// Whatever remains in tabs was not reused and has already been removed from the
				// dialog, so it is released here.
				if (tabs[i] instanceof Deallocate) {
					((Deallocate)tabs[i])._deallocate();
				}
			}
		}

		// Guards the empty case, where no tab could be added.
		if (selectedIndex < dlg.getTabCount()) {
			dlg.setSelectedTab(selectedIndex); 
		}

		// Only the classes whose tabs were added, in display order, as a private copy, so the nulling
		// above never touches the caller's array and later changes by the caller do not affect this model.
		currentTabPanes = added.toArray(new Class<?>[added.size()]);
		
		dlg.validate();
		dlg.repaint();
	}

	public void tabContentChanged() {
		boolean dirty = false;
		int n = dlg.getTabCount();
		for (int i = 0; i < n; i++) {
			// The dialog is dirty if any tab is dirty.
			dirty |= dlg.getTab(i).isDirty();
		}		
		dlg.setContentDirty(dirty);
	}

	public void doButtonEngaged(String aText) {
		// Any caption other than accept, such as discard, reloads each tab's contents and clears
		// the dirty flag; accept leaves the tabs as they are.
		if (!this.isAcceptButton(aText)) {
			// Update eack tab to the original value
			int n = dlg.getTabCount();
			for (int i = 0; i < n; i++) {
				dlg.getTab(i).refreshContents();
			}		
			dlg.setContentDirty(false);
		}
	}

	public void updateToolTips() {
		PersonalSettings ps = (PersonalSettings) AppEnv.getStateRepository().get("PersonalSettings");
		// Tooltips are cleared only when settings exist and have tooltips switched off; with no
		// settings, each tab shows its own tooltip.
		if (ps != null && !ps.isTooltips()) {
			int n = dlg.getTabCount();
			for (int i = 0; i < n; i++) {
				dlg.setTabTooltipText(i, null);
			}
			return;
		}
		
		int n = dlg.getTabCount();
		for (int i = 0; i < n; i++) {
			dlg.setTabTooltipText(i, dlg.getTab(i).getToolTip());
		}		
	}
	
	private InfoBusListener tooltipListener = new InfoBusListener() {
		public void processInfoBusEvent(InfoBusEvent evt) {
			updateToolTips();
		}
	};
}
