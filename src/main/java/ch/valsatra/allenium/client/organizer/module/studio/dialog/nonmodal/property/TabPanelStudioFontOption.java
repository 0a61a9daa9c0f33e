/*
 * Edits the text-related properties of the slide element selected in the studio: its name,
 * visibility, text constraint, resize-to-content height, rotation and line spacing. The studio
 * handler is looked up in the state repository under "StudioSlideHandler". refreshContents copies
 * the selection's values into the current* fields and into the widgets. Widget events go through
 * handleContentChanged, which updates the matching field and marks the tab dirty. retrieveContents
 * writes all cached values back to the selection, but only while dirty. initialize must run before
 * refreshContents because it creates the widgets, and selfEvent keeps programmatic widget updates
 * from counting as user edits.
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
import ch.valsatra.allenium.media.pslide.SlideTextInterface;
import ch.valsatra.allenium.media.pslide.component.PSlideCell;
import ch.valsatra.gui.layout.RiverLayout;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;
import ch.valsatra.util.Logging;
import ch.valsatra.util.SystemUtility;

import edu.umd.cs.piccolo.PNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.border.EmptyBorder;

public class TabPanelStudioFontOption extends DialogTabPaneAdapter {

	private static final long serialVersionUID = 2826774318258853733L;
	/**
	 * Makes _deallocate run its body only once.
	 */
	private transient boolean deallocated;
	private transient BrushedGrayMetalPanel panel = new BrushedGrayMetalPanel();
	/**
	 * True only while refreshContents is setting widgets. The action events that setSelectedIndex
	 * fires during that time then return early from handleContentChanged.
	 */
	private transient boolean selfEvent;
	// Gui
	private transient BrushedMetalTextField name;
	private transient BrushedComboBox hidden;
	private transient BrushedComboBox constrain;
	private transient BrushedComboBox textheightconstrain;
	private transient BrushedComboBox rotate;
	private transient BrushedMetalTextField linespacing;
	// Values
	private String currentName;
	/**
	 * Index into the No/Yes combo: 0 means the element is visible and 1 means it is hidden.
	 */
	private int currentHidden;
	/**
	 * Constraint code, in the order of the constrain combo: 0 is word wrap, 1 is cut and 2 is fit
	 * to bounds.
	 */
	private int currentConstrain;
	/**
	 * 0 or 1, matching the No/Yes combo.
	 */
	private int currentTextHeightConstrain;
	/**
	 * Rotation in radians. The combo only produces 0, π/2, π or 3π/2.
	 */
	private double currentRotate;
	/**
	 * Stored as a factor but shown as a whole percent. For example, 1.5 is shown as 150, and
	 * typing 125 stores 1.25. The value is rounded to the nearest percent, so 1.254 is shown as 125.
	 */
	private double currentLineSpacing;

	public TabPanelStudioFontOption() {
		this.panel.setBorder(new EmptyBorder(0, 0, 0, 0));
		this.setViewportView(this.panel);
		this.panel.setLayout(new RiverLayout());
	}

	/**
	 * Releases the widget references. After this call the widget fields are null.
	 */
	public void _deallocate() {
		if (!this.deallocated) {
			this.deallocated = true;

			this.panel = null;
			this.name = null;
			this.hidden = null;
			this.constrain = null;
			this.textheightconstrain = null;
			this.rotate = null;
			this.linespacing = null;
		}
	}

	@Override
	protected void finalize() {
		// Any Throwable from super.finalize is swallowed, so finalization never propagates an
		// error.
		this._deallocate();
		try {
			super.finalize();
		} catch (Throwable e) {
			//empty
		}
	}

	@Override
	public Icon getIcon() {
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_option_21.gif"); //$NON-NLS-1$
	}

	@Override
	public String getToolTip() {
		return AppEnv.getLocalizedString("TOOLTIP_EXTRAS"); //$NON-NLS-1$
	}

	@Override
	public void initialize(DialogValueRepository aRepository) {
		super.initialize(aRepository);

		try {
			// One listener serves every combo box; handleContentChanged tells the combos apart by
			// event source.
			ActionListener actionListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					handleContentChanged(e.getSource());
				}
			};
			// Shared by the name and line-spacing fields. Accepting the field or losing focus
			// commits the text into the cached value. Plain typing only marks the tab dirty, so
			// the cached value stays at its last committed state until one of those events occurs.
			BrushedMetalTextListener textListener = new BrushedMetalTextListener() {
				public void accepted(Object aSource) {
					handleContentChanged(aSource);
					setAccepted();
				}

				public void contentChanged(Object aSource) {
					setDirty(true);
				}

				public void focusGained(Object aSource) {
				}

				public void focusLost(Object aSource) {
					handleContentChanged(aSource);
				}
			};

			BrushedMetalLabel label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_NAME")); //$NON-NLS-1$
			this.panel.add("left hfill", label); //$NON-NLS-1$
			this.name = new BrushedMetalTextField();
			this.name.addBrushedMetallTextListener(textListener);
			this.panel.add("br left hfill", this.name); //$NON-NLS-1$

			label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_HIDDEN")); //$NON-NLS-1$
			this.panel.add("br left hfill", label); //$NON-NLS-1$
			// Shared by the hidden and textheightconstrain combos. Index 0 is "No" and index 1 is
			// "Yes", which is why currentHidden 1 means hidden.
			String[] bool = new String[] { AppEnv.getLocalizedString("ITEM_NO"), AppEnv.getLocalizedString("ITEM_YES") }; //$NON-NLS-1$ //$NON-NLS-2$
			this.hidden = new BrushedComboBox(bool);
			this.panel.add("br left hfill", this.hidden); //$NON-NLS-1$
			this.hidden.addActionListener(actionListener);

			label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_CONSTRAIN")); //$NON-NLS-1$
			this.panel.add("br left hfill", label); //$NON-NLS-1$
			// The item order defines the currentConstrain codes that refreshContents and
			// retrieveContents translate to and from the two flags.
			String[] constraintype = new String[] { AppEnv.getLocalizedString("ITEM_WORDWRAP"),//$NON-NLS-1$
					AppEnv.getLocalizedString("ITEM_CUT"),//$NON-NLS-1$
					AppEnv.getLocalizedString("ITEM_FITTOBOUNDS") };//$NON-NLS-1$
			this.constrain = new BrushedComboBox(constraintype);
			this.panel.add("br left hfill", this.constrain); //$NON-NLS-1$
			this.constrain.addActionListener(actionListener);

			label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_RESIZE_TO_CONTENT_HEIGHT")); //$NON-NLS-1$
			this.panel.add("br left hfill", label); //$NON-NLS-1$
			this.textheightconstrain = new BrushedComboBox(bool);
			this.panel.add("br left hfill", this.textheightconstrain); //$NON-NLS-1$
			this.textheightconstrain.addActionListener(actionListener);

			label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_ROTATE")); //$NON-NLS-1$
			this.panel.add("br left hfill", label); //$NON-NLS-1$
			// The item order must match rotateIndexToRadiant, where index 1 maps to π/2.
			String[] rotatetype = new String[] { AppEnv.getLocalizedString("ITEM_0_DEGREES"),//$NON-NLS-1$
					AppEnv.getLocalizedString("ITEM_90_DEGREES"),//$NON-NLS-1$
					AppEnv.getLocalizedString("ITEM_180_DEGREES"),//$NON-NLS-1$
					AppEnv.getLocalizedString("ITEM_270_DEGREES") };//$NON-NLS-1$
			this.rotate = new BrushedComboBox(rotatetype);
			this.panel.add("br left hfill", this.rotate); //$NON-NLS-1$
			this.rotate.addActionListener(actionListener);

			label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_LINESPACING_PERCENT")); //$NON-NLS-1$
			this.panel.add("br left hfill", label); //$NON-NLS-1$
			this.linespacing = new BrushedMetalTextField();
			this.panel.add("br left hfill", this.linespacing); //$NON-NLS-1$
			this.linespacing.addBrushedMetallTextListener(textListener);

		} catch (Throwable ex) {
			Logging.logWarning(ex);
		}
	}

	@Override
	public void refreshContents() {
		try {
			// Set before any widget is touched and cleared in finally, so the flag is reset even
			// when an exception is caught.
			this.selfEvent = true;

			StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler");//$NON-NLS-1$
			// Only text elements are loaded. For any other selection the widgets keep their
			// previous contents, but the dirty flag is still cleared below.
			if (studioObject != null && studioObject.getSelected() instanceof SlideTextInterface) {
				SlideTextInterface sti = (SlideTextInterface) studioObject.getSelected();
				this.currentHidden = studioObject.getSelected().getCompVisible() ? 0 : 1;
				this.currentName = ((SlideInterface) sti).getObjectName();
				// string
				if (this.currentName != null) {
					this.name.setText(this.currentName);
				} else {
					this.name.setText(""); //$NON-NLS-1$
				}
				// integer
				if (sti.isFitToBounds()) {
					// Fit to bounds is checked first and wins. An element with both flags set
					// therefore maps to code 2.
					this.currentConstrain = 2;
				} else if (sti.isWordWrap()) {
					this.currentConstrain = 0;
				} else {
					this.currentConstrain = 1;
				}
				// boolean
				this.currentTextHeightConstrain = sti.isConstrainHeightToTextHeight() ? 1 : 0;
				// double
				this.currentLineSpacing = sti.getLineSpacing();
				this.currentRotate = studioObject.getSelected().getRotation();
				// update GUI
				this.hidden.setSelectedIndex(this.currentHidden);
				this.constrain.setSelectedIndex(this.currentConstrain);
				this.textheightconstrain.setSelectedIndex(this.currentTextHeightConstrain);
				this.rotate.setSelectedIndex(this.rotateRadiantToIndex());
				this.linespacing.setText(Integer.toString((int) Math.round(this.currentLineSpacing * 100.0)));
				// Disable the rotate combobox if the parent is a PSlideCell
				this.rotate.setEnabled(!(((PNode) studioObject.getSelected()).getParent() instanceof PSlideCell));
			}
			// Clears the dirty flag even when nothing was loaded, because the values now match the
			// selection or there is nothing to edit.
			this.setDirty(false);

		} catch (Throwable ex) {
			Logging.logWarning(ex);
		} finally {
			this.selfEvent = false;
		}
	}

	@Override
	public void retrieveContents(Object aRecord) {
		// When there are no pending edits, the selection's properties are left untouched.
		if (!this.isDirty()) {
			return;
		}

		StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler");//$NON-NLS-1$
		if (studioObject != null && studioObject.getSelected() instanceof SlideTextInterface) {
			SlideTextInterface sti = (SlideTextInterface) studioObject.getSelected();
			(studioObject.getSelected()).setCompVisible(this.currentHidden == 0);
			// Turns the single constraint code back into the two flags. An unknown code leaves
			// both flags as they were.
			switch (this.currentConstrain) {
			case 0:
				sti.setFitToBounds(false);
				sti.setWordWrap(true);
				break;

			case 1:
				sti.setFitToBounds(false);
				sti.setWordWrap(false);
				break;

			case 2:
				sti.setFitToBounds(true);
				sti.setWordWrap(false);
				break;
			default:
				break;
			}

			// Code 0 maps to false; any other code maps to true.
			sti.setConstrainHeightToTextHeight(this.currentTextHeightConstrain == 0 ? false : true);
			(studioObject.getSelected()).setRotationInPlace(this.currentRotate);
			sti.setLineSpacing(this.currentLineSpacing);
			((SlideInterface) sti).setObjectName(this.currentName);
		}
		// Cleared even when no text element is selected, which discards the pending edits.
		this.setDirtySilent(false);
	}

	/**
	 * Updates only the cached field belonging to the event source, and marks the tab dirty only if
	 * that value actually differs.
	 */
	private void handleContentChanged(Object aSource) {
		if (this.selfEvent) {
			return;
		}
		boolean changed = false;

		// When reading a combo fails, refreshContents restores every widget from the selection and
		// the error is posted as a status message.
		if (aSource == this.hidden) {
			try {
				int value = this.hidden.getSelectedIndex();
				if (this.currentHidden != value) {
					this.currentHidden = value;
					changed = true;
				}
			} catch (Throwable ex) {
				this.refreshContents();
				AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
			}
		} else if (aSource == this.name) {
			// An empty field is stored as null, so clearing the text removes the object name when
			// the values are written back.
			if (!SystemUtility.equalObject(this.currentName, this.name.getText())) {
				if (this.name.getText().length() > 0) {
					this.currentName = this.name.getText();
				} else {
					this.currentName = null;
				}
				changed = true;
			}
		} else if (aSource == this.constrain) {
			try {
				int value = this.constrain.getSelectedIndex();
				if (this.currentConstrain != value) {
					this.currentConstrain = value;
					changed = true;
				}
			} catch (Throwable ex) {
				this.refreshContents();
				AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
			}
		} else if (aSource == this.textheightconstrain) {
			int index = this.textheightconstrain.getSelectedIndex();
			if (this.currentTextHeightConstrain != index) {
				this.currentTextHeightConstrain = index;
				changed = true;
			}
		} else if (aSource == this.rotate) {
			try {
				// The index is converted to radians before the comparison. Both sides come from
				// the same constants, so an exact == comparison is enough.
				double value = this.rotateIndexToRadiant(this.rotate.getSelectedIndex());
				if (this.currentRotate != value) {
					this.currentRotate = value;
					changed = true;
				}
			} catch (Throwable ex) {
				this.refreshContents();
				AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
			}
		} else if (aSource == this.linespacing) {
			try {
				// The field holds a whole percent, so "150" becomes 1.5. Text that is not an
				// integer, such as "1.5" or an empty field, throws; the catch block then reloads
				// the stored value and posts a status message.
				double value = (Integer.parseInt(this.linespacing.getText()) / 100.0);
				if (!SystemUtility.equalFloat(value, this.currentLineSpacing)) {
					this.currentLineSpacing = value;
					changed = true;
				}
			} catch (Throwable ex) {
				this.refreshContents();
				AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
				// Returns focus to the field so the user can correct the entry.
				this.linespacing.requestFocus();

			}
		}

		if (changed) {
			this.setDirty(true);
		}
	}

	/**
	 * Requires an exact match with one of the four right angles, and also accepts 2π as index 0.
	 * Any other angle, for example 0.3, falls back to index 0.
	 */
	private int rotateRadiantToIndex() {
		if (this.currentRotate == 0.0f || this.currentRotate == 2 * Math.PI) {
			return 0;
		} else if (this.currentRotate == Math.PI / 2) {
			return 1;
		} else if (this.currentRotate == Math.PI) {
			return 2;
		} else if (this.currentRotate == 3 * Math.PI / 2) {
			return 3;
		}

		return 0;
	}

	/**
	 * The inverse of rotateRadiantToIndex. Index 0 and any unknown index, including -1 for no
	 * selection, give 0.0.
	 */
	private double rotateIndexToRadiant(int aIndex) {
		switch (aIndex) {
		case 1:
			return (Math.PI / 2);

		case 2:
			return (Math.PI);

		case 3:
			return (3 * Math.PI / 2);

		default:
			break;
		}

		return 0.0;
	}
}
