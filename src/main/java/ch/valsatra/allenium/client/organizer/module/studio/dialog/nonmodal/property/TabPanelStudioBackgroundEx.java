/*
 * Edits the two background fills of the slide cell selected in the studio, each through a type
 * combo box and a color button. refreshContents clones both fills from the cell into
 * currentBackground1 and currentBackground2 and shows them in the widgets. Combo changes, button
 * clicks and IconColor property changes then modify only those copies and mark the tab dirty.
 * retrieveContents writes clones of the copies back to the cell when the tab is dirty. initialize
 * must run before refreshContents, because it creates the widgets that refreshContents fills, and
 * the selfEvent flag keeps the listeners from reacting while the tab sets its own widgets.
 */
package ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property;

import ch.valsatra.allenium.client.gui.brushed.combobox.BrushedComboBox;
import ch.valsatra.allenium.client.gui.brushed.label.BrushedMetalLabel;
import ch.valsatra.allenium.client.gui.brushed.panel.BrushedGrayMetalPanel;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogTabPaneAdapter;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogValueRepository;
import ch.valsatra.allenium.client.organizer.module.studio.dialog.modal.colorselector.ColorSelectorDialog;
import ch.valsatra.allenium.client.organizer.module.studio.dialog.modal.gradientselector.LinearGradientSelectorDialog;
import ch.valsatra.allenium.client.organizer.module.studio.dialog.modal.gradientselector.RadialGradientSelectorDialog;
import ch.valsatra.allenium.client.organizer.module.studio.handler.slide.StudioSlideHandler;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.allenium.client.runtime.ClientEnv;
import ch.valsatra.allenium.media.pslide.component.PSlideCell;
import ch.valsatra.gui.layout.RiverLayout;
import ch.valsatra.piccolo.PColor;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;
import ch.valsatra.util.Logging;

import edu.umd.cs.piccolo.PNode;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.border.EmptyBorder;

public class TabPanelStudioBackgroundEx extends DialogTabPaneAdapter {
	private static final long serialVersionUID = -8730918060908417457L;
	/**
	 * Set once by _deallocate, so repeated calls do nothing further; no other code here reads it.
	 */
	private transient boolean deallocated;
	private transient BrushedGrayMetalPanel panel = new BrushedGrayMetalPanel();
	private transient BrushedComboBox background1Type;
	private transient BrushedComboBox background2Type;
	private transient ColorButton background1Button;
	private transient ColorButton background2Button;
	/**
	 * True while refreshContents pushes cell values into the widgets, so the handlers ignore the
	 * combo and button events those updates fire.
	 */
	private transient boolean selfEvent;
	/**
	 * Working copies of the cell's fills; edits change these objects, and the cell only receives
	 * them through retrieveContents.
	 */
	private PColor currentBackground1;
	private PColor currentBackground2;

	public TabPanelStudioBackgroundEx() {
		panel.setBorder(new EmptyBorder(0, 0, 0, 0));
		setViewportView(panel);
		panel.setLayout(new RiverLayout());
	}
	public void _deallocate() {
		if(!deallocated) {
			deallocated = true;
		}
	}
	/**
	 * Any Throwable from the superclass finalizer is swallowed, so finalization never propagates
	 * an error.
	 */
	protected void finalize() {
		_deallocate();
		try {
			super.finalize();
		} catch(Throwable e) {}
	}
	public Icon getIcon() {
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_foreground_21.gif");
	}
	public String getToolTip() {
		return AppEnv.getLocalizedString("TOOLTIP_BACKGROUND");
	}
	public void initialize(DialogValueRepository aRepository) {
		super.initialize(aRepository);
		try {
			// One listener serves both combo boxes and both buttons; handleContentChanged tells
			// them apart by comparing the event source by identity.
			ActionListener actionListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					handleContentChanged(e.getSource());
				}
			};
			// Only the IconColor property is handled, and its new value is cast to PColor.
			PropertyChangeListener iconColorChangeListener = new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					if(evt.getPropertyName().equals("IconColor")) {
						handleIconColorChanged(evt.getSource(), (PColor)evt.getNewValue());
					}
				}
			};
			BrushedMetalLabel label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_BACKGROUND") + " 1");
			panel.add("left hfill", label);
			// item index corresponds to the PColor type
			String[] colorType = new String[4];
			colorType[0] = AppEnv.getLocalizedString("ITEM_TRANSPARENT");
			colorType[1] = AppEnv.getLocalizedString("ITEM_SOLID");
			colorType[2] = AppEnv.getLocalizedString("ITEM_LINEARGRADIENT");
			colorType[3] = AppEnv.getLocalizedString("ITEM_RADIALGRADIENT");
			// Both combo boxes share one item array, so a selected index from 0 to 3 stands for
			// the same fill type on either background.
			background1Type = new BrushedComboBox(colorType);
			panel.add("br left hfill", background1Type);
			background1Type.addActionListener(actionListener);
			background1Button = new ColorButton();
			background1Button.setOpaque(true);
			background1Button.setPreferredSize(new Dimension(100, 20));
			panel.add("br left hfill", background1Button);
			background1Button.addActionListener(actionListener);
			background1Button.addPropertyChangeListener(iconColorChangeListener);
			label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_BACKGROUND") + " 2");
			panel.add("br left hfill", label);
			background2Type = new BrushedComboBox(colorType);
			panel.add("br left hfill", background2Type);
			background2Type.addActionListener(actionListener);
			background2Button = new ColorButton();
			background2Button.setOpaque(true);
			background2Button.setPreferredSize(new Dimension(100, 20));
			panel.add("br left hfill", background2Button);
			background2Button.addActionListener(actionListener);
			background2Button.addPropertyChangeListener(iconColorChangeListener);
		} catch(Throwable ex) {
			Logging.logWarning(ex);
		}
	}
	public void refreshContents() {
		try {
			// Set before any widget change so that the events raised below are ignored; the
			// finally block clears it even when the cast or clone fails.
			selfEvent = true;
			StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get("StudioSlideHandler");
			if(studioObject != null && studioObject.getSelected() != null) {
				PSlideCell cell = (PSlideCell)studioObject.getSelected();
				// Cloned so that edits in this tab leave the cell untouched until
				// retrieveContents. With no selection, the previous copies and widgets stay as
				// they were, yet the tab is still marked clean.
				currentBackground1 = (PColor)cell.getBackground().clone();
				currentBackground2 = (PColor)cell.getBackground2().clone();
				// The PColor type selects the combo item directly, e.g. a fill of type 2, a linear
				// gradient, selects the third item.
				background1Type.setSelectedIndex(currentBackground1.getType());
				background2Type.setSelectedIndex(currentBackground2.getType());
				background1Button.setColor(currentBackground1);
				background2Button.setColor(currentBackground2);
			}
			setDirty(false);
		} catch(Throwable ex) {
			Logging.logWarning(ex);
		} finally {
			selfEvent = false;
		}
	}
	
	public void retrieveContents(Object aRecord) {
		// Nothing is written back unless an edit set the dirty flag, so an unchanged tab leaves
		// the cell's fills as they are.
		if(!isDirty()) return;
		StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get("StudioSlideHandler");
		if(studioObject != null && studioObject.getSelected() != null) {
			PSlideCell cell = (PSlideCell)studioObject.getSelected();
			// Cloned again, so later edits to the working copies do not reach the cell without
			// another retrieveContents.
			cell.setBackground((PColor)currentBackground1.clone());
			cell.setBackground2((PColor)currentBackground2.clone());
		}
		setDirtySilent(false);
	}
	
	// private methods------------------------------------------------------------------
	/*
	 * Icon color changed event handling.
	 */
	private void handleIconColorChanged(Object aSource, PColor aColor) {
		// Unlike the combo path, the received PColor object itself replaces the working copy, and
		// the tab is marked dirty without comparing the new color to the old one.
		if(selfEvent) return;
		try {
			if(aSource == background1Button) {
				background1Type.setSelectedIndex(aColor.getType());
				background1Button.setColor(aColor);
				currentBackground1 = aColor;
			} else if(aSource == background2Button) {
				background2Type.setSelectedIndex(aColor.getType());
				background2Button.setColor(aColor);
				currentBackground2 = aColor;
			}
			setDirty(true);
		} catch(Throwable ex) {
			Logging.logWarning(ex);
		} finally {
			selfEvent = false;
		}
	}
	
	private void handleContentChanged(Object aSource) {
		// A combo change acts only when the chosen index differs from the copy's type; it then
		// resets the copy to that type's default, e.g. picking the solid item while the copy is
		// transparent calls setDefaultSolid, refreshes the button and marks the tab dirty. A
		// button click opens the selector dialog for the copy's type.
		if(selfEvent) return;
		boolean changed = false;
		if(aSource == background1Type) {
			int type = background1Type.getSelectedIndex();
			if(currentBackground1.getType() != type) {
				handleColorTypeChanged(type, currentBackground1);
				background1Button.setColor(currentBackground1);
				changed = true;
			}
		} else if(aSource == background1Button) {
			changed = handleColorButton(background1Button, currentBackground1);
		} else if(aSource == background2Type) {
			int type = background2Type.getSelectedIndex();
			if(currentBackground2.getType() != type) {
				handleColorTypeChanged(type, currentBackground2);
				background2Button.setColor(currentBackground2);
				changed = true;
			}
		} else if(aSource == background2Button) {
			changed = handleColorButton(background2Button, currentBackground2);
		}
		if(changed) setDirty(true);
	}

	/**
	 * Handle color type changed
	 */
	private void handleColorTypeChanged(final int aNewType, final PColor aColor) {
		// Cases 0 to 3 follow the combo item order; any other value leaves the color unchanged.
		switch(aNewType) {
		case 0:
			aColor.setTransparent();
			break;
		case 1:
			aColor.setDefaultSolid();
			break;
		case 2:
			aColor.setDefaultLinearGradient();
			break;
		case 3:
			aColor.setDefaultRadialGradient();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Handle color button to open selection dialog
	 */
	private boolean handleColorButton(final ColorButton aButton, final PColor aColor) {
		boolean changed = false;
		try {
			// Stays null when nothing is selected or the selection is not a PNode, and the
			// gradient dialogs then receive null.
			Rectangle2D componentBound = null;
			StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get("StudioSlideHandler");
			if(studioObject != null && studioObject.getSelected() instanceof PNode) {
				componentBound = ((PNode)studioObject.getSelected()).getBoundsReference();
			}
			// A transparent fill (type 0) or an unknown type opens no dialog and reports no
			// change.
			switch(aColor.getType()) {
			case 1:
				ColorSelectorDialog dlg = new ColorSelectorDialog(ClientEnv.getClientFrame().getTopLevelFrame(this), aColor.getSolidColor());
				dlg.doDialog();
				if(dlg.isAccepted()) {
					// For a solid fill only the solid color is compared, so accepting the same
					// color leaves changed false and the tab clean.
					if(!aColor.getSolidColor().equals(dlg.getColor())) {
						aColor.setSolid(dlg.getColor());
						aButton.setColor(aColor);
						changed = true;
					}
				}
				dlg.dispose();
				break;
			case 2:
				LinearGradientSelectorDialog lgradientDlg = new LinearGradientSelectorDialog(ClientEnv.getClientFrame().getTopLevelFrame(this), aColor, componentBound);
				lgradientDlg.doDialog();
				if(lgradientDlg.isAccepted()) {
					PColor newColor = lgradientDlg.getColor();
					if(!aColor.equals(newColor)) {
						// The accepted gradient is copied into the existing working copy, so it
						// stays the same object that retrieveContents later clones.
						aColor.setColor(newColor);
						aButton.setColor(aColor);
						changed = true;
					}
				}
				lgradientDlg.dispose();
				break;
			case 3:
				RadialGradientSelectorDialog rgradientDlg = new RadialGradientSelectorDialog(ClientEnv.getClientFrame().getTopLevelFrame(this), aColor, componentBound);
				rgradientDlg.doDialog();
				if(rgradientDlg.isAccepted()) {
					PColor newColor = rgradientDlg.getColor();
					if(!aColor.equals(newColor)) {
						aColor.setColor(newColor);
						aButton.setColor(aColor);
						changed = true;
					}
				}
				rgradientDlg.dispose();
				break;
			default:
				break;
			}
		} catch(Throwable ex) {
			// On any failure the widgets and working copies are reloaded from the cell, dropping
			// this tab's unsaved background edits, and the error is shown as a status message.
			refreshContents();
			AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
		}
		return changed;
	}

}
