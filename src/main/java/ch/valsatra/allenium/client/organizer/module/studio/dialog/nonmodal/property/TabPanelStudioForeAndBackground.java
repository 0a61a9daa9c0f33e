/*
 * Edits the background and foreground fill of the selected studio object. Each side has a type
 * combo (transparent, solid, linear gradient, radial gradient) and a ColorButton. refreshContents
 * clones the object's two PColors into currentBackground and currentForeground and shows them. A
 * type change resets the cached color to that type's default, a button click opens a selector
 * dialog for the current type and edits the cached color in place, and an "IconColor" property
 * change replaces it. retrieveContents writes clones back to the selection while dirty, and
 * selfEvent suppresses listener handling during refresh.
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
import ch.valsatra.allenium.media.pslide.component.PSlidePicture;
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

public class TabPanelStudioForeAndBackground extends DialogTabPaneAdapter {

	private static final long serialVersionUID = 705763076023430418L;
	/**
	 * Only recorded; _deallocate releases nothing else.
	 */
	private transient boolean deallocated;
	private transient BrushedGrayMetalPanel panel = new BrushedGrayMetalPanel();
	private transient BrushedComboBox backgroundType;
	private transient BrushedComboBox foregroundType;
	private transient ColorButton backgroundButton;
	private transient ColorButton foregroundButton;
	/**
	 * True while refreshContents sets widgets, so the action events caused by those calls are
	 * ignored.
	 */
	private transient boolean selfEvent;
	/**
	 * Private copies of the selection's colors. They are mutated in place by
	 * handleColorTypeChanged and handleColorButton until retrieveContents writes them back.
	 */
	private PColor currentBackground;
	private PColor currentForeground;

	public TabPanelStudioForeAndBackground() {
		this.panel.setBorder(new EmptyBorder(0, 0, 0, 0));
		this.setViewportView(this.panel);
		this.panel.setLayout(new RiverLayout());
	}

	/**
	 * Only sets the flag, and only on the first call.
	 */
	public void _deallocate() {
		if (!this.deallocated) {
			this.deallocated = true;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		this._deallocate();
		super.finalize();
	}

	@Override
	public Icon getIcon() {
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_foreground_21.gif"); //$NON-NLS-1$
	}

	@Override
	public String getToolTip() {
		return AppEnv.getLocalizedString("TOOLTIP_BACKGROUND"); //$NON-NLS-1$
	}

	@Override
	public void initialize(DialogValueRepository aRepository) {
		super.initialize(aRepository);
		try {
			ActionListener actionListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					handleContentChanged(e.getSource());
				}
			};

			// Shared by both buttons. Only the "IconColor" property is handled, and the button is
			// identified by the event source.
			PropertyChangeListener iconColorChangeListener = new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					if (evt.getPropertyName().equals("IconColor")) { //$NON-NLS-1$
						handleIconColorChanged(evt.getSource(), (PColor) evt.getNewValue());
					}
				}
			};
			BrushedMetalLabel label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_BACKGROUND")); //$NON-NLS-1$
			this.panel.add("left hfill", label); //$NON-NLS-1$
			// Item index equals the PColor type value, 0 transparent to 3 radial. This lets
			// refreshContents pass getType() straight to setSelectedIndex and
			// handleColorTypeChanged switch on the index.
			String[] colorType = { AppEnv.getLocalizedString("ITEM_TRANSPARENT"), //$NON-NLS-1$
					AppEnv.getLocalizedString("ITEM_SOLID"), //$NON-NLS-1$ 
					AppEnv.getLocalizedString("ITEM_LINEARGRADIENT"), //$NON-NLS-1$
					AppEnv.getLocalizedString("ITEM_RADIALGRADIENT") }; //$NON-NLS-1$

			this.backgroundType = new BrushedComboBox(colorType);
			this.panel.add("br left hfill", this.backgroundType); //$NON-NLS-1$
			this.backgroundType.addActionListener(actionListener);

			this.backgroundButton = new ColorButton();
			this.backgroundButton.setOpaque(true);
			this.backgroundButton.setPreferredSize(new Dimension(100, 20));
			this.panel.add("br left hfill", this.backgroundButton); //$NON-NLS-1$
			// A click triggers handleContentChanged and opens a selector. The property listener
			// covers color changes reported by the button itself.
			this.backgroundButton.addActionListener(actionListener);
			this.backgroundButton.addPropertyChangeListener(iconColorChangeListener);

			label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_FOREGROUND")); //$NON-NLS-1$
			this.panel.add("br left hfill", label); //$NON-NLS-1$
			this.foregroundType = new BrushedComboBox(colorType);
			this.panel.add("br left hfill", this.foregroundType); //$NON-NLS-1$
			this.foregroundType.addActionListener(actionListener);

			this.foregroundButton = new ColorButton();
			this.foregroundButton.setOpaque(true);
			this.foregroundButton.setPreferredSize(new Dimension(100, 20));
			this.panel.add("br left hfill", this.foregroundButton); //$NON-NLS-1$
			this.foregroundButton.addActionListener(actionListener);
			this.foregroundButton.addPropertyChangeListener(iconColorChangeListener);

		} catch (Throwable ex) {
			Logging.logWarning(ex);
		}
	}

	public void refreshContents() {
		try {
			this.selfEvent = true;

			StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler"); //$NON-NLS-1$
			if (studioObject != null && studioObject.getSelected() != null) {
				// Cloned so that edits in this tab leave the object unchanged until
				// retrieveContents runs.
				this.currentBackground = (PColor) studioObject.getSelected().getBackground().clone();
				this.currentForeground = (PColor) studioObject.getSelected().getForeground().clone();

				this.backgroundType.setSelectedIndex(this.currentBackground.getType());
				this.foregroundType.setSelectedIndex(this.currentForeground.getType());
				this.backgroundButton.setColor(this.currentBackground);
				this.foregroundButton.setColor(this.currentForeground);
				// Disable Foreground if PSlidePicture is multicolor
				boolean enabled = !(studioObject.getSelected() instanceof PSlidePicture)
						|| !((PSlidePicture) studioObject.getSelected()).isMulticolor();
				this.foregroundButton.setEnabled(enabled);
				this.foregroundType.setEnabled(enabled);
			}
			// Cleared even when nothing is selected, since there is then nothing to write back.
			this.setDirty(false);

		} catch (Throwable ex) {
			Logging.logWarning(ex);
		} finally {
			this.selfEvent = false;
		}
	}

	public void retrieveContents(Object aRecord) {
		if (!this.isDirty()) {
			return;
		}

		StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler"); //$NON-NLS-1$
		if (studioObject != null && studioObject.getSelected() != null) {
			// Cloned again so the object and the tab never share a PColor instance. Later edits in
			// the tab therefore cannot reach the object without another retrieveContents.
			studioObject.getSelected().setBackground((PColor) this.currentBackground.clone());
			studioObject.getSelected().setForeground((PColor) this.currentForeground.clone());
		}
		this.setDirtySilent(false);
	}

	/**
	 * Adopts the reported color instance as the cached value, syncs the combo and the button, and
	 * always marks the tab dirty, even when the color equals the previous one.
	 */
	private void handleIconColorChanged(Object aSource, PColor aColor) {
		if (this.selfEvent) {
			return;
		}

		try {
			if (aSource == this.backgroundButton) {
				this.backgroundType.setSelectedIndex(aColor.getType());
				this.backgroundButton.setColor(aColor);
				this.currentBackground = aColor;
			} else if (aSource == this.foregroundButton) {
				this.foregroundType.setSelectedIndex(aColor.getType());
				this.foregroundButton.setColor(aColor);
				this.currentForeground = aColor;
			}
			this.setDirty(true);

		} catch (Throwable ex) {
			Logging.logWarning(ex);
		} finally {
			this.selfEvent = false;
		}
	}

	private void handleContentChanged(Object aSource) {
		if (this.selfEvent) {
			return;
		}
		boolean changed = false;

		// Acts only when the type really differs. For example, switching from solid to radial
		// replaces the cached color with the default radial gradient and then repaints the button.
		if (aSource == this.backgroundType) {
			int type = this.backgroundType.getSelectedIndex();
			if (this.currentBackground.getType() != type) {
				this.handleColorTypeChanged(type, this.currentBackground);
				this.backgroundButton.setColor(this.currentBackground);
				changed = true;
			}
		} else if (aSource == this.backgroundButton) {
			changed = this.handleColorButton(this.backgroundButton, this.currentBackground);

		} else if (aSource == this.foregroundType) {
			int type = this.foregroundType.getSelectedIndex();
			if (this.currentForeground.getType() != type) {
				this.handleColorTypeChanged(type, this.currentForeground);
				this.foregroundButton.setColor(this.currentForeground);
				changed = true;
			}
		} else if (aSource == this.foregroundButton) {
			changed = this.handleColorButton(this.foregroundButton, this.currentForeground);
		}

		if (changed) {
			this.setDirty(true);
		}
	}

	/**
	 * Resets the given color in place to the default for the chosen type, 0 to 3. Any other index
	 * leaves the color unchanged.
	 */
	private void handleColorTypeChanged(int aNewType, PColor aColor) {
		switch (aNewType) {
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
	 * Opens the modal selector that matches the color's current type and returns true only when
	 * the user accepts a color that differs from the current one. A transparent color (type 0)
	 * opens no dialog and returns false.
	 */
	private boolean handleColorButton(ColorButton aButton, PColor aColor) {
		boolean changed = false;

		try {
			// Bounds of the selected object
			Rectangle2D componentBound = null;
			// The selected node's bounds are passed to the gradient dialogs. They stay null when
			// the selection is not a PNode.
			StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler"); //$NON-NLS-1$
			if (studioObject != null && studioObject.getSelected() instanceof PNode) {
				componentBound = ((PNode) studioObject.getSelected()).getBoundsReference();
			}
			// Switch on type
			switch (aColor.getType()) {
			case 1: {
				ColorSelectorDialog dlg = new ColorSelectorDialog(ClientEnv.getClientFrame().getTopLevelFrame(this),
						aColor.getSolidColor());
				dlg.doDialog();
				if (dlg.isAccepted()) {
					// Cancelling the dialog, or accepting the same color, leaves the color
					// untouched and returns false.
					if (!aColor.getSolidColor().equals(dlg.getColor())) {
						aColor.setSolid(dlg.getColor());
						aButton.setColor(aColor);
						changed = true;
					}
				}
				// Each dialog is disposed after its result has been read.
				dlg.dispose();
				break;
			}
			case 2: {
				LinearGradientSelectorDialog dlg = new LinearGradientSelectorDialog(ClientEnv.getClientFrame()
						.getTopLevelFrame(this), aColor, componentBound);
				dlg.doDialog();
				if (dlg.isAccepted()) {
					PColor newColor = dlg.getColor();
					if (!aColor.equals(newColor)) {
						// aColor is updated through setColor rather than replaced, so
						// currentBackground or currentForeground keeps pointing at the same
						// instance.
						aColor.setColor(newColor);
						aButton.setColor(aColor);
						changed = true;
					}
				}
				dlg.dispose();
				break;
			}
			case 3: {
				RadialGradientSelectorDialog dlg = new RadialGradientSelectorDialog(ClientEnv.getClientFrame()
						.getTopLevelFrame(this), aColor, componentBound);
				dlg.doDialog();
				if (dlg.isAccepted()) {
					PColor newColor = dlg.getColor();
					if (!aColor.equals(newColor)) {
						aColor.setColor(newColor);
						aButton.setColor(aColor);
						changed = true;
					}
				}
				dlg.dispose();
				break;
			}
			default:
				break;
			}
		} catch (Throwable ex) {
			// On any failure the cached colors are reloaded from the selection, which discards
			// unsaved edits. The error is posted as a status message and the method returns false.
			this.refreshContents();
			AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
		}
		return changed;
	}

}
