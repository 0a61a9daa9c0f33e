/*
 * Edits whether the selected slide component is hidden and what object name it has, staging both
 * in the shared value repository. refreshContents loads the component's visibility and name into
 * the controls and into the "hidden" and "objectname" entries. handleContentChanged updates those
 * entries when a control really changes and raises dirty. retrieveContents later copies the
 * entries, not the controls, to the selected component. The selfEvent flag keeps refreshContents'
 * own control updates from being handled as edits.
 */
package ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property;

import ch.valsatra.allenium.client.gui.brushed.combobox.BrushedComboBox;
import ch.valsatra.allenium.client.gui.brushed.label.BrushedMetalLabel;
import ch.valsatra.allenium.client.gui.brushed.panel.BrushedGrayMetalPanel;
import ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextField;
import ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextListener;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogTabPaneAdapter;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogValueRepository;
import ch.valsatra.allenium.client.organizer.module.studio.handler.slide.StudioSlideHandler;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.allenium.media.pslide.SlideInterface;
import ch.valsatra.gui.layout.RiverLayout;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;
import ch.valsatra.util.Logging;
import ch.valsatra.util.SystemUtility;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.border.EmptyBorder;

public class TabPanelStudioOptionHidden extends DialogTabPaneAdapter {
	
	/**
	 * UID 
	 */
	private static final long serialVersionUID = 7418750599792411745L;

	/**
	 * Flag de-allocation phase done
	 */
	private transient boolean deallocated;

	/**
	 * brushed metal panel
	 */
	private transient BrushedGrayMetalPanel panel = new BrushedGrayMetalPanel();
	
	/**
	 * Flag set while contents are refreshed, suppresses change handling
	 */
	private transient boolean selfEvent;
	
	/**
	 * Some controls
	 */
	protected transient BrushedMetalTextField name;
	/**
	 * Items are ordered No, Yes, so index 0 means visible and index 1 means hidden.
	 */
	protected transient BrushedComboBox hidden;
	
	/**
	 * Standard constructor
	 */
	public TabPanelStudioOptionHidden() {
		super();
		panel.setBorder(new EmptyBorder(0, 0, 0, 0));
		this.setViewportView(panel);
		RiverLayout layout = new RiverLayout();
		panel.setLayout(layout);
	}

	@Override
	public void _deallocate() {
		if (!deallocated) {
			deallocated = true;			
	
		}
	}

	@Override
	protected void finalize() throws Throwable {
		this._deallocate();
		super.finalize();
	}

	@Override
	public Icon getIcon() {
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_option_21.gif");
	}

	@Override
	public String getToolTip() {
		return AppEnv.getLocalizedString("TOOLTIP_EXTRAS");
	}

	@Override
	public void initialize(DialogValueRepository aRepository) {
		super.initialize(aRepository);
		try {
			// Listeners
			ActionListener listener = new ActionListener() {				
				// A new combo selection is handled at once, without waiting for accept or focus
				// loss.
				public void actionPerformed(ActionEvent e) {
					TabPanelStudioOptionHidden.this.handleContentChanged(e.getSource());
				}
			};

			BrushedMetalTextListener textlistener = new BrushedMetalTextListener() {				
				// Accepting the name field commits the text, then reports acceptance to the
				// dialog.
				public void accepted(Object source) {
					TabPanelStudioOptionHidden.this.handleContentChanged(source);	
					TabPanelStudioOptionHidden.this.setAccepted();
				}				
				public void contentChanged(Object source) {	
					// Each keystroke marks the tab dirty, even before the text is committed.
					TabPanelStudioOptionHidden.this.setDirty(true);
				}				
				public void focusGained(Object source) {					
				}				
				// Leaving the name field commits its text like accept, but without setAccepted.
				public void focusLost(Object source) {	
					TabPanelStudioOptionHidden.this.handleContentChanged(source);
				}
			};

			// Name
			BrushedMetalLabel label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_NAME"));
			panel.add("left hfill", label);
			name = new BrushedMetalTextField();
			name.addBrushedMetallTextListener(textlistener);
			panel.add("br left hfill", name);

			// Hidden control
			label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_HIDDEN"));
			panel.add("br left hfill", label);
			hidden = new BrushedComboBox(new String[] { AppEnv.getLocalizedString("ITEM_NO"), AppEnv.getLocalizedString("ITEM_YES")});
			panel.add("br left hfill", hidden);
			hidden.addActionListener(listener);
			
		} catch (Throwable ex) {
			Logging.logWarning(ex);
		}
	}

	
	@Override
	public void refreshContents() {		
		try {	
			// Set first so the combo and text updates below are ignored by handleContentChanged;
			// the finally block resets it.
			selfEvent = true;

			StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler");
			if (studioObject != null && studioObject.getSelected() != null) {
				SlideInterface selected = studioObject.getSelected();
				
				// A visible component maps to 0 and a hidden one to 1, matching the combo item
				// order.
				int current = selected.getCompVisible() ? 0 : 1;
				valueRepository.put("hidden", current);
				
				hidden.setSelectedIndex(current);
				
				String namestr = selected.getObjectName();
				// A null name shows as an empty field, and the "objectname" entry is removed
				// instead of holding an empty string.
				if (namestr != null) {
					name.setText(namestr);
					valueRepository.put("objectname", namestr);
				}
				else
				{
					name.setText("");
					valueRepository.remove("objectname");
				}
			}		
			// Runs after the controls are filled, so the loaded state counts as unedited.
			this.setDirty(false);
		} catch (Throwable ex) {
			Logging.logWarning(ex);
		} finally {
			selfEvent = false;
		}
	}

	
	@Override
	public void retrieveContents(Object aRecord) {
		if (!isDirty()) {
			return;
		}

		StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler");
		if (studioObject != null) {
			SlideInterface selected = studioObject.getSelected();
			
			// Values
			int current = (Integer) valueRepository.get("hidden");
			// Index 0 (No) makes the component visible, index 1 hides it.
			selected.setCompVisible(current == 0 ? true : false);
			selected.setObjectName((String) valueRepository.get("objectname"));
		}
		setDirtySilent(false);
	}
	
	
	/*
	 * Change handling
	 */
	private void handleContentChanged(Object aSource) {
		
		if (selfEvent) {
			return;
		}

		boolean changed = false;
		
		if (aSource == hidden) {
			try {
				// The repository value is compared with the combo, so choosing the already stored
				// index changes nothing.
				int current = (Integer) valueRepository.get("hidden");
				int value = hidden.getSelectedIndex();			
				if (current != value) {
					valueRepository.put("hidden", value);	
					changed = true;
				}
			} catch (Throwable ex) {
				// On failure the controls and entries are reloaded from the selected component,
				// dirty is cleared, and the error is posted as a status message.
				this.refreshContents();
				AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
			}		
		}
		else if (aSource == name) {
			String current = (String) valueRepository.get("objectname");
			// An empty entry removes the key rather than storing "", matching how refreshContents
			// treats a null name.
			if (!SystemUtility.equalObject(current, name.getText())) {
				if (name.getText().length() > 0) {
					valueRepository.put("objectname", name.getText());
				}
				else {
					valueRepository.remove("objectname");
				}
				changed = true;
			}
		}
		
		if (changed) {
			this.setDirty(true);
		}
	}
	
	
}
