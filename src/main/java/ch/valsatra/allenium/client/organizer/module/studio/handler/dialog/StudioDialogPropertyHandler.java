/*
 * Drives the studio property dialog, whose tab panels depend on the component selected in the
 * StudioSlideHandler held in the shared state repository. getPropertyTabPanels maps the
 * selection's component name through a static table to panel classes, and
 * updatePropertyDialogTabPanes installs them with a localized title. The constructor registers
 * listeners that rebuild the panels in three cases: the slide handler entry changes, a node update
 * request or update info request is published, or a ModelUserActionEvent with action 54 arrives.
 * _deallocate removes those listeners. Accepting the dialog pushes an undo copy, lets every tab
 * write back and notifies the slide handler.
 */
package ch.valsatra.allenium.client.organizer.module.studio.handler.dialog;

import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.node.AcpNodeUpdateInfoReq;
import talnora.protocol.node.AcpNodeUpdateReq;

import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogPanel;
import ch.valsatra.allenium.client.organizer.dialog.nomodal.property.PropertyDialog;
import ch.valsatra.allenium.client.organizer.module.ModelUserActionEvent;
import ch.valsatra.allenium.client.organizer.module.ModuleRightsInterface;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.dialog.DialogHandlerAdapter;
import ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property.TabPanelStudioArcDimension;
import ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property.TabPanelStudioBackground;
import ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property.TabPanelStudioBackgroundEx;
import ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property.TabPanelStudioBounds;
import ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property.TabPanelStudioCellOption;
import ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property.TabPanelStudioComponentVariable;
import ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property.TabPanelStudioFont;
import ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property.TabPanelStudioFontOption;
import ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property.TabPanelStudioForeAndBackground;
import ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property.TabPanelStudioForeground;
import ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property.TabPanelStudioGrid;
import ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property.TabPanelStudioLinePoints;
import ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property.TabPanelStudioOptionHidden;
import ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property.TabPanelStudioOptionLayout;
import ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property.TabPanelStudioPictureOption;
import ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property.TabPanelStudioPolygonPoints;
import ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property.TabPanelStudioRoundRectangleDimension;
import ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property.TabPanelStudioSlideFormat;
import ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property.TabPanelStudioStroke;
import ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property.TabPanelStudioTemplateVariable;
import ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property.TabPanelStudioText;
import ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property.filter.TabPanelStudioFilterExtra;
import ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property.filter.TabPanelStudioFilterSort;
import ch.valsatra.allenium.client.organizer.module.studio.handler.slide.StudioSlideHandler;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.allenium.media.pslide.SlideInterface;
import ch.valsatra.allenium.media.pslide.SlideLinked;
import ch.valsatra.allenium.media.pslide.component.PSlideCell;
import ch.valsatra.allenium.media.pslide.component.PSlideText;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.StateRepositoryListener;
import ch.valsatra.runtime.infobus.InfoBusEvent;
import ch.valsatra.runtime.infobus.InfoBusListener;

import edu.umd.cs.piccolo.PNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.ImageIcon;

public class StudioDialogPropertyHandler extends DialogHandlerAdapter {
	
	/** Transient data object deallocation handling */
	private transient boolean deallocated = false;

	/**
	 * Release runs once. The flag prevents a second removal and makes the repository and node
	 * update listeners ignore events that arrive after release.
	 */
	public void _deallocate() {
		if (!this.deallocated) {	
			this.deallocated = true;
			super._deallocate();
			// Removes the same four listener instances that the constructor added, so each removal
			// matches its registration.
			AppEnv.getStateRepository().removeRepositoryListener("StudioSlideHandler", this.studioObjectListener);
			AppEnv.infoBus.removeInfoBusListener(ModelUserActionEvent.class, this.actionListener);
			AppEnv.infoBus.removeInfoBusListener(AcpNodeUpdateReq.class, this.nodeUpdateListener);
			AppEnv.infoBus.removeInfoBusListener(AcpNodeUpdateInfoReq.class, this.nodeUpdateListener);
		}
	}

	protected void finalize()
	{
		this._deallocate();
		super.finalize();
	}	
	
	/** default constructor. sets listeners */
	public StudioDialogPropertyHandler() {
		// Field initialisers run before this constructor body, so the listener instances
		// registered here are non-null; nodeUpdateListener serves both node update event types.
		AppEnv.getStateRepository().addRepositoryListener("StudioSlideHandler", this.studioObjectListener);
		AppEnv.infoBus.addInfoBusListener(ModelUserActionEvent.class, this.actionListener);
		AppEnv.infoBus.addInfoBusListener(AcpNodeUpdateReq.class, this.nodeUpdateListener);
		AppEnv.infoBus.addInfoBusListener(AcpNodeUpdateInfoReq.class, this.nodeUpdateListener);
	}

	protected int getActionId() {
		return 16;
	}

	protected String getActionAsStr() {
		return "ACTION_PROPERTY";
	}

	/**
	 * Enabled only when a registered ModuleRights object allows action 16 under argument 3;
	 * without that object the handler stays disabled.
	 */
	public boolean isDisabled() {
		ModuleRightsInterface mr = (ModuleRightsInterface) AppEnv.getStateRepository().get("ModuleRights");
		if (mr != null) { if (mr.isActionAllowed(null, 3, this.getActionId())) { return false; } }
		return true;
	}
	
	/**
	 * Recomputes and reinstalls the panel set for the current selection; nodeUpdateListener calls
	 * it on each node update event.
	 */
	protected void updateDialogContents() {
		this.updatePropertyDialogTabPanes(getPropertyTabPanels());
	}
	
	protected DialogPanel createDialog() throws InstantiationException, IllegalAccessException {
		return new PropertyDialog();
	}

	public ImageIcon getDisabledIcon() { return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_property_disabled_21.gif"); }

	public ImageIcon getIdleIcon() { return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_property_21.gif"); }

	public ImageIcon getPressedIcon() { return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_property_21.gif"); }

	public void dialogAccepted() {
		
		StudioSlideHandler studioObject;
		studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler");
		if (studioObject == null) { return; }
		// The top undo record is kept, and a copy is pushed before any tab writes back, so the
		// stack gains one entry; handleSlideChanged later receives the record that was on top
		// before the push, not the copy.
		AcpNodeRecord record = studioObject.getUndoStack().peek();
		// put another record because the last has been modified
		studioObject.getUndoStack().push(new AcpNodeRecord(record));
		// Each tab retrieves its contents in index order. Only after all tabs have done so is the
		// dirty flag cleared and the slide handler notified.
		int n = this.dialog.getTabCount();
		for (int i=0; i<n; i++) {
			this.dialog.getTab(i).retrieveContents(null);
		}
		this.dialog.setContentDirty(false);
		studioObject.handleSlideChanged(record);
	}

	
	/**
	 * Sets the given property panes on the dialog, titled with the selected component's name.
	 * @param tabPanes
	 */
	protected void updatePropertyDialogTabPanes(Class[] tabPanes) {

		StudioSlideHandler studioObject;
		studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler");
		// Until the dialog has been created there is nothing to update, so calls from the
		// listeners return early.
		if (this.dialog == null) { return; }
		// The title is the localized component name of the selection, or empty when there is no
		// slide handler or no selection; the panes are set in either case.
		if (studioObject != null && studioObject.getSelected() != null) {
			 ((PropertyDialog)dialog).setTabPanes(tabPanes, AppEnv.getLocalizedString(studioObject.getSelected().getComponentName()));
		} else { 
			 ((PropertyDialog)dialog).setTabPanes(tabPanes, "");
		}
	}

	/**
	 * Reacts to changes of the StudioSlideHandler repository key, so a newly registered or
	 * replaced slide handler gets a fresh panel set.
	 */
	private StateRepositoryListener studioObjectListener = new StateRepositoryListener() {
		public void repositoryChanged(String key) {
			if (StudioDialogPropertyHandler.this.deallocated) { return; }
			updatePropertyDialogTabPanes(getPropertyTabPanels());
		}
	};
	
	private InfoBusListener nodeUpdateListener = new InfoBusListener() {
		public void processInfoBusEvent(InfoBusEvent evt) {
			if (StudioDialogPropertyHandler.this.deallocated) { return; }
			updateDialogContents();
		} 
	};

	// update the properties of the target dialog
	private InfoBusListener actionListener = new InfoBusListener() {
		// Only action 54 rebuilds the panes; StudioDialogObjectSelectorHandler fires it after
		// inserting or replacing a picture. The cast relies on this listener being registered only
		// for ModelUserActionEvent.
		public void processInfoBusEvent(InfoBusEvent evt) {
			ModelUserActionEvent mae = (ModelUserActionEvent) evt;
			switch(mae.getAction()) {
				case 54 : updatePropertyDialogTabPanes(getPropertyTabPanels()); break;
				default : break;
			}
		} 
	};

	/**
	 * Return the array of property pane tabs for the current selection.
	 * An empty array is returned when nothing applies.
	 */
	protected Class[] getPropertyTabPanels() {
		
		StudioSlideHandler studioObject;
		studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler");
		// No slide handler or no selection yields an empty array, never null.
		if (studioObject == null) { return new Class[0]; }
		if (studioObject.getSelected() == null) { return new Class[0]; }
		SlideInterface selected = studioObject.getSelected();

		// add property pages for variables or linked slides
		// add property pages for special selected component
		int category = selected.getVariableCategory();
		// On a linked slide, a selection with variable category 5 is limited to text editing. A
		// PSlideText gets only TabPanelStudioText, anything else gets no panes, and the name table
		// is skipped.
		if ((studioObject.getSlide() instanceof SlideLinked) && (category == 5)) {
			if (selected instanceof PSlideText) {
				Class[] panes = { TabPanelStudioText.class };
				return panes;
			} else { 
				return new Class[0]; 
			}
		}

		// add panels according to selected object class type..
		String componentname = selected.getComponentName();
		// Any component name not put into the table by the static block yields an empty array.
		Class[] panes = (Class[]) StudioDialogPropertyHandler.propertyPaneList.get(componentname);
		if (panes == null) { return new Class[0]; }
		// The cast requires every selection to be a PNode. Without a parent, the table's own array
		// is returned, not a copy.
		PNode parentcomp = ((PNode)selected).getParent();
		if (parentcomp != null) {
			// Outside a cell the layout panel is removed from a copy of the list. COMP_TEXT
			// directly on a slide drops from 7 panes to 6, while inside a PSlideCell all 7 stay;
			// lists without that panel come back as unchanged copies.
			if (!(parentcomp instanceof PSlideCell)) {
				ArrayList<Class> list = new ArrayList<Class>(Arrays.asList(panes));
				list.remove(TabPanelStudioOptionLayout.class); // no property panel for layout
				panes = new Class[list.size()];
				panes = list.toArray(panes);
			}
		}
		
		return panes;
		
	}
	
	/**
	 * Shared by all instances and filled once in the static block; keys are values returned by
	 * getComponentName, values the panel classes in the order they are passed to the dialog.
	 */
	private static HashMap<String, Class[]> propertyPaneList = new HashMap<String, Class[]>();

	/** 
	 * Maps component names to GenericTabPanel classes.
	 */   
	static {		
		// Several names share identical lists: COMP_PICTURE and COMP_IMAGE match, and
		// COMP_COMPONENT, COMP_GROUP and COMP_LIST get only the bounds panel.
		propertyPaneList.put("COMP_ARC", 			new Class[] { TabPanelStudioBounds.class, TabPanelStudioForeground.class, TabPanelStudioArcDimension.class, TabPanelStudioStroke.class, TabPanelStudioOptionHidden.class, TabPanelStudioOptionLayout.class });
		propertyPaneList.put("COMP_COMPONENT", 		new Class[] { TabPanelStudioBounds.class });
		propertyPaneList.put("COMP_GROUP", 			new Class[] { TabPanelStudioBounds.class });
		propertyPaneList.put("COMP_PICTURE", 		new Class[] { TabPanelStudioBounds.class, TabPanelStudioBackground.class, TabPanelStudioPictureOption.class, TabPanelStudioOptionLayout.class, TabPanelStudioComponentVariable.class });
		propertyPaneList.put("COMP_IMAGE", 			new Class[] { TabPanelStudioBounds.class, TabPanelStudioBackground.class, TabPanelStudioPictureOption.class, TabPanelStudioOptionLayout.class, TabPanelStudioComponentVariable.class });
		propertyPaneList.put("COMP_LINE",			new Class[] { TabPanelStudioLinePoints.class, TabPanelStudioForeground.class, TabPanelStudioStroke.class, TabPanelStudioOptionHidden.class, TabPanelStudioOptionLayout.class });
		propertyPaneList.put("COMP_LIST", 			new Class[] { TabPanelStudioBounds.class });
		propertyPaneList.put("COMP_OVAL", 			new Class[] { TabPanelStudioBounds.class, TabPanelStudioForeAndBackground.class, TabPanelStudioStroke.class, TabPanelStudioOptionHidden.class, TabPanelStudioOptionLayout.class });
		propertyPaneList.put("COMP_PIE", 			new Class[] { TabPanelStudioBounds.class, TabPanelStudioForeAndBackground.class, TabPanelStudioArcDimension.class, TabPanelStudioStroke.class, TabPanelStudioOptionHidden.class, TabPanelStudioOptionLayout.class });
		propertyPaneList.put("COMP_POLYGON",        new Class[] { TabPanelStudioPolygonPoints.class, TabPanelStudioForeAndBackground.class, TabPanelStudioStroke.class, TabPanelStudioOptionHidden.class, TabPanelStudioOptionLayout.class });
		propertyPaneList.put("COMP_RECTANGLE", 		new Class[] { TabPanelStudioBounds.class, TabPanelStudioForeAndBackground.class, TabPanelStudioStroke.class, TabPanelStudioOptionHidden.class, TabPanelStudioOptionLayout.class });
		propertyPaneList.put("COMP_ROUND_RECTANGLE",new Class[] { TabPanelStudioBounds.class, TabPanelStudioForeAndBackground.class, TabPanelStudioRoundRectangleDimension.class, TabPanelStudioStroke.class, TabPanelStudioOptionHidden.class, TabPanelStudioOptionLayout.class });
		propertyPaneList.put("COMP_SHAPE", 			new Class[] { TabPanelStudioBounds.class, TabPanelStudioForeAndBackground.class, TabPanelStudioPictureOption.class, TabPanelStudioOptionLayout.class, TabPanelStudioComponentVariable.class });
		// The slide, linked slide and template entries contain no TabPanelStudioOptionLayout, so
		// the parent filter in getPropertyTabPanels copies them unchanged.
		propertyPaneList.put("COMP_SLIDE", 			new Class[] { TabPanelStudioSlideFormat.class, TabPanelStudioBackground.class, TabPanelStudioGrid.class });
		propertyPaneList.put("COMP_SLIDELINKED", 	new Class[] { TabPanelStudioBackground.class, TabPanelStudioGrid.class });
		propertyPaneList.put("COMP_TEMPLATE", 		new Class[] { TabPanelStudioSlideFormat.class, TabPanelStudioBackground.class, TabPanelStudioTemplateVariable.class, TabPanelStudioGrid.class });
		// Table and cell entries also lack the layout panel, so for them only the bounds and
		// background related panels apply regardless of parent.
		propertyPaneList.put("COMP_TABLE", 			new Class[] { TabPanelStudioBounds.class, TabPanelStudioBackground.class, TabPanelStudioFilterExtra.class, TabPanelStudioFilterSort.class });
		propertyPaneList.put("COMP_CELL", 			new Class[] { TabPanelStudioBounds.class, TabPanelStudioBackgroundEx.class, TabPanelStudioCellOption.class });
		propertyPaneList.put("COMP_TEXT", 			new Class[] { 
				TabPanelStudioBounds.class,
				TabPanelStudioForeAndBackground.class,				
				TabPanelStudioText.class,
				TabPanelStudioFont.class,
				TabPanelStudioFontOption.class,
				TabPanelStudioOptionLayout.class,
				TabPanelStudioComponentVariable.class
			});
		}
}
