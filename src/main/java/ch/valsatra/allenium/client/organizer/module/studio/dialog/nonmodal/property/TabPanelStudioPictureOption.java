/*
 * A property-dialog tab that shows and edits the name, visibility, fit mode and alignment of the
 * picture object selected in the slide studio. initialize builds one label and one control per
 * setting and sends each control event to handleContentChanged, which copies the new choice into
 * the current fields and marks the tab dirty. refreshContents reads the selected picture from the
 * "StudioSlideHandler" state entry, turns its stored codes into combo indices and fills the
 * controls. retrieveContents turns the indices back into codes and writes them to the picture, but
 * only while the tab is dirty.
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
import ch.valsatra.allenium.media.pslide.SlidePictureInterface;
import ch.valsatra.gui.layout.RiverLayout;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.Logging;
import ch.valsatra.util.SystemUtility;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.border.EmptyBorder;

public class TabPanelStudioPictureOption extends DialogTabPaneAdapter {

	private static final long serialVersionUID = 7811746683397917204L;
	/**
	 * Set once by _deallocate; nothing else in this class reads it.
	 */
	private transient boolean deallocated;
	private transient BrushedGrayMetalPanel panel = new BrushedGrayMetalPanel();
	/**
	 * True while refreshContents sets control values, so handleContentChanged ignores the events
	 * those programmatic changes fire.
	 */
	private transient boolean selfEvent;
	
	protected transient BrushedMetalTextField name;
	protected transient BrushedComboBox hidden;
	protected transient BrushedComboBox adjust;
	protected transient BrushedComboBox horizontalAlignment;
	protected transient BrushedComboBox verticalAlignment;
	/**
	 * The current fields hold combo box indices, not the picture's stored codes; refreshContents
	 * and retrieveContents translate between the two.
	 */
	protected String currentName;
	/**
	 * 0 means visible (item "No"), 1 means hidden.
	 */
	protected int currentHidden;
	protected int currentAdjust;
	protected int currentHorizontalAlignment;
	protected int currentVerticalAlignment;


	public TabPanelStudioPictureOption() {
		panel.setBorder(new EmptyBorder(0,0,0,0));
		// The panel starts empty; initialize adds the controls to it.
		setViewportView(panel);
		panel.setLayout(new RiverLayout());
	}

	public void _deallocate() {
		// Repeated calls have no further effect.
		if(!deallocated) {
			deallocated = true;
		}
	}
	
	protected void finalize() {
		_deallocate();
		try{super.finalize();} catch(Throwable e){}
	}

	public Icon getIcon() {
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_option_21.gif");
	}

	public String getToolTip() {
		return AppEnv.getLocalizedString("TOOLTIP_EXTRAS");
	}

	public void initialize(DialogValueRepository aRepository) {
		// If any step below throws, the exception is logged and the controls after it are not
		// built.
		super.initialize(aRepository);
		try {
			// All four combo boxes share this listener; handleContentChanged tells them apart by
			// comparing the source with each field.
			ActionListener actionListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					handleContentChanged(e.getSource());
				}
			};
			BrushedMetalTextListener textlistener = new BrushedMetalTextListener() {
				public void accepted(Object source) {
					handleContentChanged(source);
					// handleContentChanged runs first, so currentName already holds the typed text
					// when the entry is accepted.
					setAccepted();
				}

				public void contentChanged(Object source) {
					// Typing only marks the tab dirty; currentName is updated on accept or focus
					// loss.
					setDirty(true);
				}

				public void focusGained(Object source) {
				}

				public void focusLost(Object source) {
					handleContentChanged(source);
				}
			};
			BrushedMetalLabel label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_NAME"));
			panel.add("left hfill", label);
			name = new BrushedMetalTextField();
			name.addBrushedMetallTextListener(textlistener);
			panel.add("br left hfill", name);

			label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_HIDDEN"));
			panel.add("br left hfill", label);
			// Item order fixes the index meaning: 0 is "No" (visible), 1 is "Yes" (hidden).
			hidden = new BrushedComboBox(new String[] {AppEnv.getLocalizedString("ITEM_NO"), AppEnv.getLocalizedString("ITEM_YES")});
			panel.add("br left hfill", hidden);
			hidden.addActionListener(actionListener);

			label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_ADJUST"));
			panel.add("br left hfill", label);
			// The item order gives the indices 0 to 3 that both switch mappings below depend on.
			adjust = new BrushedComboBox(new String[] {AppEnv.getLocalizedString("ITEM_STRETCH"), AppEnv.getLocalizedString("ITEM_PROPORTIONAL"), AppEnv.getLocalizedString("ITEM_TILE"), AppEnv.getLocalizedString("ITEM_ORIGINAL")});
			panel.add("br left hfill", adjust);
			adjust.addActionListener(actionListener);

			label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_HORIZONTAL_ALIGNMENT"));
			panel.add("br left hfill", label);
			horizontalAlignment = new BrushedComboBox(new String[] {AppEnv.getLocalizedString("ITEM_LEFT"), AppEnv.getLocalizedString("ITEM_CENTER"), AppEnv.getLocalizedString("ITEM_RIGHT")});
			panel.add("br left hfill", horizontalAlignment);
			horizontalAlignment.addActionListener(actionListener);

			label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_VERTICAL_ALIGNMENT"));
			panel.add("br left hfill", label);
			verticalAlignment = new BrushedComboBox(new String[] {AppEnv.getLocalizedString("ITEM_TOP"), AppEnv.getLocalizedString("ITEM_CENTER"), AppEnv.getLocalizedString("ITEM_BOTTOM")});
			panel.add("br left hfill", verticalAlignment);
			verticalAlignment.addActionListener(actionListener);

			
		} catch (Throwable ex) {
			Logging.logWarning(ex);
		}
	}

	public void refreshContents() {
		try {
			// Must be set before any setSelectedIndex call below, or each call would count as a
			// user edit.
			selfEvent = true;
			StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler");
			if(studioObject != null && studioObject.getSelected() instanceof SlidePictureInterface) {
				SlidePictureInterface spi = (SlidePictureInterface) studioObject.getSelected();
				currentHidden = (studioObject.getSelected().getCompVisible() == true ? 0 : 1);
				// map the stored picture settings to the combo box indices
				switch (spi.getPictureAdjust()) {
				case 0:
					currentAdjust = 3;
					break;
				case 1:
					currentAdjust = 2;
					break;
				case 3:
					currentAdjust = 1;
					break;
				default:
					currentAdjust = 0;
					break;
				}
				// Code 2 gives index 0, code 4 gives index 2, and any other code gives the middle
				// item.
				switch (spi.getPictureHorizontalAlignment()) {
				case 2:
					currentHorizontalAlignment = 0;
					break;
				case 4:
					currentHorizontalAlignment = 2;
					break;
				default:
					currentHorizontalAlignment = 1;
				}
				// Code 1 gives index 0, code 3 gives index 2, and any other code gives the middle
				// item.
				switch (spi.getPictureVerticalAlignment()) {
				case 1:
					currentVerticalAlignment = 0;
					break;
				case 3:
					currentVerticalAlignment = 2;
					break;
				default:
					currentVerticalAlignment = 1;
				}
				currentName = ((SlideInterface)spi).getObjectName();
				// A null name is shown as empty text.
				if(currentName != null) name.setText(currentName);
				else name.setText("");
				hidden.setSelectedIndex(currentHidden);
				adjust.setSelectedIndex(currentAdjust);
				horizontalAlignment.setSelectedIndex(currentHorizontalAlignment);
				verticalAlignment.setSelectedIndex(currentVerticalAlignment);

			}
			// Runs even when no picture is selected, so stale edits are dropped.
			setDirty(false);
		} catch (Throwable ex) {
			Logging.logWarning(ex);
		} finally {
			// Reset in finally so a failed refresh cannot leave later user events ignored.
			selfEvent = false;
		}
	}

	public void retrieveContents(Object aRecord) {
		// Nothing is written back unless an edit has marked the tab dirty.
		if(!isDirty()) return;
		StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler");
		if(studioObject != null && studioObject.getSelected() instanceof SlidePictureInterface) {
			SlidePictureInterface spi = (SlidePictureInterface) studioObject.getSelected();
			studioObject.getSelected().setCompVisible(currentHidden == 0);
			studioObject.getSelected().setObjectName(currentName);
			// map the combo box indices back to the stored picture settings
			switch (currentAdjust) {
			case 1:
				spi.setPictureAdjust(3);
				break;
			case 2:
				spi.setPictureAdjust(1);
				break;
			case 3:
				spi.setPictureAdjust(0);
				break;
			default:
				spi.setPictureAdjust(2);
				break;
			}
			// The middle index stores 0. refreshContents maps every code other than 2 and 4 to
			// that middle index, so a code such as 3 comes back as 0.
			switch (currentHorizontalAlignment) {
			case 0:
				spi.setPictureHorizontalAlignment(2);
				break;
			case 2:
				spi.setPictureHorizontalAlignment(4);
				break;
			default:
				spi.setPictureHorizontalAlignment(0);
			}
			switch (currentVerticalAlignment) {
			case 0:
				spi.setPictureVerticalAlignment(1);
				break;
			case 2:
				spi.setPictureVerticalAlignment(3);
				break;
			default:
				spi.setPictureVerticalAlignment(0);
				break;
			}
		}
		// Clears the dirty state even when no picture was selected.
		setDirtySilent(false);
	}

	private void handleContentChanged(Object aSource) {
		// Events fired while refreshContents fills the controls are ignored here.
		if(selfEvent) return;
		boolean changed = false;
		if(aSource == hidden) {
			int value = hidden.getSelectedIndex();
			if(currentHidden != value) {
				currentHidden = value;
				changed = true;
			}
		} else if(aSource == name) {
			if(!SystemUtility.equalObject(currentName, name.getText())) {
				// Empty text is kept as null, so retrieveContents then writes a null name.
				if(name.getText().length() > 0) currentName = name.getText();
				else currentName = null;
				changed = true;
			}
		} else if(aSource == adjust) {
			int value = adjust.getSelectedIndex();
			if(currentAdjust != value) {
				currentAdjust = value;
				changed = true;
			}
		} else if(aSource == horizontalAlignment) {
			int value = horizontalAlignment.getSelectedIndex();
			if(currentHorizontalAlignment != value) {
				currentHorizontalAlignment = value;
				changed = true;
			}
		} else if(aSource == verticalAlignment) {
			int value = verticalAlignment.getSelectedIndex();
			if(currentVerticalAlignment != value) {
				currentVerticalAlignment = value;
				changed = true;
			}
		}
		// Only a value that differs from the stored one marks the tab dirty, so reselecting the
		// same item changes nothing.
		if(changed) setDirty(true);
	}

}
