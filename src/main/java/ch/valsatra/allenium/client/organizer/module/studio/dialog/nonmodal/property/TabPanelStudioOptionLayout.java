/*
 * Edits whether the selected slide component can be resized and moved, with two Yes/No combos.
 * refreshContents loads both flags into the combos and into the value repository entries
 * "resizeable" and "moveable". handleContentChanged copies a changed combo index into its entry
 * and raises dirty. retrieveContents then turns the stored indexes back into booleans on the
 * selected component. The selfEvent flag keeps refreshContents' own combo updates from being
 * handled as edits.
 */
package ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property;

import ch.valsatra.allenium.client.gui.brushed.combobox.BrushedComboBox;
import ch.valsatra.allenium.client.gui.brushed.label.BrushedMetalLabel;
import ch.valsatra.allenium.client.gui.brushed.panel.BrushedGrayMetalPanel;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogTabPaneAdapter;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogValueRepository;
import ch.valsatra.allenium.client.organizer.module.studio.handler.slide.StudioSlideHandler;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.allenium.media.pslide.SlideInterface;
import ch.valsatra.gui.layout.RiverLayout;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;
import ch.valsatra.util.Logging;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.border.EmptyBorder;

public class TabPanelStudioOptionLayout extends DialogTabPaneAdapter {
	/**
	 * UID 
	 */
	private static final long serialVersionUID = 4150441673811017950L;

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
	 * Both combos list Yes before No, so index 0 means true and index 1 means false.
	 */
	protected transient BrushedComboBox moveable;
	protected transient BrushedComboBox resizeable;
	
	/**
	 * Standard constructor
	 */
	public TabPanelStudioOptionLayout() {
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
	protected void finalize() {
		this._deallocate();
		try {
			super.finalize();
		} catch (Throwable th) {}
	}

	@Override
	public Icon getIcon() {
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_layout_21.gif");
	}

	@Override
	public String getToolTip() {
		return AppEnv.getLocalizedString("TOOLTIP_OPTION_LAYOUT");
	}

	@Override
	public void initialize(DialogValueRepository aRepository) {
		super.initialize(aRepository);
		try {
			// Listeners
			ActionListener listener = new ActionListener() {				
				// A new selection in either combo is handled at once; the source tells which flag
				// changed.
				public void actionPerformed(ActionEvent e) {
					TabPanelStudioOptionLayout.this.handleContentChanged(e.getSource());
				}
			};			
			
			// Resizeable control
			BrushedMetalLabel label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_RESIZEABLE_COMPONENT"));
			panel.add("left hfill", label);
			resizeable = new BrushedComboBox(new String[] { AppEnv.getLocalizedString("ITEM_YES"), AppEnv.getLocalizedString("ITEM_NO")});
			panel.add("br left hfill", resizeable);
			resizeable.addActionListener(listener);
			
			// Moveable control
			label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_MOVEABLE_COMPONENT"));
			panel.add("br left hfill", label);
			moveable = new BrushedComboBox(new String[] { AppEnv.getLocalizedString("ITEM_YES"), AppEnv.getLocalizedString("ITEM_NO")});
			panel.add("br left hfill", moveable);
			moveable.addActionListener(listener);
					
		} catch (Throwable ex) {
			Logging.logWarning(ex);
		}
	}

	
	@Override
	public void refreshContents() {		
		try {	
			// Set first so the setSelectedIndex calls below are ignored by handleContentChanged;
			// the finally block resets it.
			selfEvent = true;

			StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler");
			if (studioObject != null && studioObject.getSelected() != null) {
				SlideInterface selected = studioObject.getSelected();
	
				// Resizeable flag
				int current = selected.getResizeable() ? 0 : 1;
				valueRepository.put("resizeable", current);
				resizeable.setSelectedIndex(current);

				// Moveable flag
				current = selected.getMoveable() ? 0 : 1;
				valueRepository.put("moveable", current);
				moveable.setSelectedIndex(current);				
			}		
			// Runs after both combos are set, so the loaded state counts as unedited, also when
			// nothing is selected.
			this.setDirty(false);
		} catch (Throwable ex) {
			Logging.logWarning(ex);
		} finally {
			selfEvent = false;
		}
	}

	
	@Override
	public void retrieveContents(Object aRecord) {
		// Nothing is written unless a real change raised the dirty flag.
		if (!isDirty()) {
			return;
		}

		StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler");
		if (studioObject != null) {
			SlideInterface selected = studioObject.getSelected();
			
			// Values
			int current = (Integer) valueRepository.get("moveable");
			selected.setMoveable(current == 0 ? true : false);
			
			current = (Integer) valueRepository.get("resizeable");
			selected.setResizeable(current == 0 ? true : false);
			
		}
		// Clears dirty through the silent setter once both flags are written.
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
		
		if (aSource == moveable) {
			try {
				// The stored index is compared with the combo, so choosing the already stored item
				// leaves dirty untouched.
				int current = (Integer) valueRepository.get("moveable");
				int value = moveable.getSelectedIndex();			
				if (current != value) {
					valueRepository.put("moveable", value);	
					changed = true;
				}
			} catch (Throwable ex) {
				// On failure both combos and entries are reloaded from the selected component,
				// dirty is cleared, and the error is posted as a status message.
				this.refreshContents();
				AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
			}		
		}

		if (aSource == resizeable) {
			try {
				int current = (Integer) valueRepository.get("resizeable");
				int value = resizeable.getSelectedIndex();			
				if (current != value) {
					valueRepository.put("resizeable", value);	
					changed = true;
				}
			} catch (Throwable ex) {
				this.refreshContents();
				AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
			}		
		}

		// Only raises dirty; clearing is left to refreshContents and retrieveContents.
		if (changed) {
			this.setDirty(true);
		}
	}
	
	
}
