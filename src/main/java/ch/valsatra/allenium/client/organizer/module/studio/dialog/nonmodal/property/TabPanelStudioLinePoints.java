/*
 * Shows the two end points of the line selected in the slide studio as four editable coordinates
 * and writes edits back to that line. initialize builds the fields and reads the record's target
 * once; refreshContents copies the line's anchors into the current* fields and fills the text
 * fields. On accept or focus loss, handleContentChanged parses a field into pixels, updates its
 * current* value and raises the dirty flag. retrieveContents then writes the current* values back
 * as the line's anchors. The selfEvent flag keeps refreshContents' own text updates from being
 * handled as edits.
 */
package ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property;

import ch.valsatra.allenium.client.gui.brushed.label.BrushedMetalLabel;
import ch.valsatra.allenium.client.gui.brushed.panel.BrushedGrayMetalPanel;
import ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextField;
import ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextListener;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogTabPaneAdapter;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogValueRepository;
import ch.valsatra.allenium.client.organizer.module.studio.handler.slide.StudioSlideHandler;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.allenium.media.pslide.component.PSlideLine;
import ch.valsatra.gui.layout.RiverLayout;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;
import ch.valsatra.util.Logging;
import ch.valsatra.util.StringUtility;
import ch.valsatra.util.SystemUtility;

import javax.swing.Icon;
import javax.swing.border.EmptyBorder;

public class TabPanelStudioLinePoints extends DialogTabPaneAdapter {
	
	/**
	 * UID 
	 */
	private static final long serialVersionUID = -2471173169420610083L;

	/**
	 * Flag de-allocation phase done
	 */
	private transient boolean deallocated;

	/**
	 * Brushed metal panel
	 */
	private transient BrushedGrayMetalPanel panel = new BrushedGrayMetalPanel();

	/**
	 * Flag set while contents are refreshed, suppresses change handling
	 */
	private transient boolean selfEvent;

	/**
	 * Entry fields for the start point (x1, y1) and end point (x2, y2); handleContentChanged tells
	 * them apart by identity.
	 */
	private transient BrushedMetalTextField x1;
	private transient BrushedMetalTextField y1;
	private transient BrushedMetalTextField x2;
	private transient BrushedMetalTextField y2;
	
		
	/**
	 * End point coordinates in pixels, whatever unit is displayed; retrieveContents writes these
	 * values, not the field text, back to the line.
	 */
	private double currentX1;
	private double currentY1;
	private double currentX2;
	private double currentY2;
	
	/**
	 * Record target read in initialize; 1 switches display and input to millimetres, anything else
	 * uses pixels. It stays 0 when no record is available, so pixels are used then.
	 */
	private int target;
	
	
	/**
	 * Standard constructor
	 */
	public TabPanelStudioLinePoints() {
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
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_bounds_21.gif");
	}


	@Override
	public String getToolTip() {
		return AppEnv.getLocalizedString("TOOLTIP_LINEPOINTS");
	}

	@Override
	public void initialize(DialogValueRepository aRepository) {
		super.initialize(aRepository);
		try {
			// Listeners
			BrushedMetalTextListener textListener = new BrushedMetalTextListener() {				
				// Accepting an entry commits it first, then reports acceptance to the dialog.
				public void accepted(Object aSource) {
					TabPanelStudioLinePoints.this.handleContentChanged(aSource);
					TabPanelStudioLinePoints.this.setAccepted();
				}				
				// Every edit marks the tab dirty, without checking selfEvent; refreshContents
				// clears the flag again after it fills the fields.
				public void contentChanged(Object aSource) {
					TabPanelStudioLinePoints.this.setDirty(true);
				}				
				public void focusGained(Object aSource) {			
				}				
				// Leaving a field commits its text like accept, but without setAccepted.
				public void focusLost(Object aSource) {
					TabPanelStudioLinePoints.this.handleContentChanged(aSource);
				}
			};
			
			
			// Unit depends on the target of the current record (1 = millimetres)
			String unitString = " ";
			
			// The target is read only here; refreshContents, handleContentChanged and formatValue
			// use the value found at initialization.
			StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler");
			if (studioObject != null && studioObject.getRecord() != null) {	
				target = studioObject.getRecord().getAttributes().getInt("target");				
				if (target == 1) {
					unitString += AppEnv.getLocalizedString("LABEL_UNIT_MM");
				}
				else {
					unitString += AppEnv.getLocalizedString("LABEL_UNIT_PIXEL");
				}
			}
	
			// Controls
			BrushedMetalLabel label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_X1") + unitString);
			panel.add("left hfill", label);
			x1 = new BrushedMetalTextField();
			panel.add("br left hfill", x1);
			x1.addBrushedMetallTextListener(textListener);
			label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_Y1") + unitString);
			panel.add("br left hfill", label);
			y1 = new BrushedMetalTextField();
			panel.add("br left hfill", y1);
			y1.addBrushedMetallTextListener(textListener);

			label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_X2") + unitString);
			panel.add("br left hfill", label);
			x2 = new BrushedMetalTextField();
			panel.add("br left hfill", x2);
			x2.addBrushedMetallTextListener(textListener);
			label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_Y2") + unitString);
			panel.add("br left hfill", label);
			y2 = new BrushedMetalTextField();
			panel.add("br left hfill", y2);
			y2.addBrushedMetallTextListener(textListener);

			
		} catch (Throwable ex) {
			Logging.logWarning(ex);
		}
	}

	
	@Override
	public void refreshContents() {	
		try {	
			// Set before any field is touched, so handleContentChanged ignores events caused by
			// the setText calls below; the finally block resets it even on failure.
			selfEvent = true;
			
			StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler");
			if (studioObject != null && studioObject.getSelected() instanceof PSlideLine) {
				PSlideLine selected = (PSlideLine) studioObject.getSelected();
	
				// Anchors 0 and 1 are the line's start and end points.
				currentX1 = selected.getAnchorX(0);
				currentY1 = selected.getAnchorY(0);			
				currentX2 = selected.getAnchorX(1);
				currentY2 = selected.getAnchorY(1);
				
				double dx1 = currentX1;
				double dy1 = currentY1;
				double dx2 = currentX2;
				double dy2 = currentY2;
				String format ="%.0f";

				// Millimetres get one decimal and pixels none, so a stored 10.4 px shows as "10"
				// with pixel units.
				if (target == 1) {
					dx1 = SystemUtility.pixelToMM(currentX1);					
					dy1 = SystemUtility.pixelToMM(currentY1);
					dx2 = SystemUtility.pixelToMM(currentX2);					
					dy2 = SystemUtility.pixelToMM(currentY2);
					format ="%.1f";
				}
				
				x1.setText(String.format (format, dx1));
				y1.setText(String.format (format, dy1));
				x2.setText(String.format (format, dx2));
				y2.setText(String.format (format, dy2));
			}
			// Runs after the fields are filled, and also when nothing is selected, so the freshly
			// loaded state counts as unedited.
			this.setDirty(false);
		} catch (Throwable ex) {
			Logging.logWarning(ex);
		} finally {
			selfEvent = false;
		}
	}

	
	@Override
	public void retrieveContents(Object aRecord) {
		// Nothing is written unless an edit raised the dirty flag.
		if (!isDirty()) {
			return;
		}	
		
		StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler");
		if (studioObject != null && studioObject.getSelected() instanceof PSlideLine) {
			PSlideLine selected = (PSlideLine) studioObject.getSelected();				
				
			selected.modifyAnchor(0, currentX1, currentY1);
			selected.modifyAnchor(1, currentX2, currentY2);
		}
		// Clears dirty through the silent setter once the anchors are written.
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
		
		if (aSource == x1) {
			try {
				// Text equal to the formatted stored value is treated as unchanged, so display
				// rounding is never parsed back into the value.
				if (x1.getText().equals(formatValue(currentX1))) {
					return;
				}
				// A parse failure jumps to the catch block, which leaves currentX1 as it was.
				double x = StringUtility.stringToDouble(x1.getText());
								
				if (target == 1) {
					x = SystemUtility.mmToPixel(x);
				}
									
				// The comparison is exact. Text left as displayed keeps the stored value, so a
				// stored 10.4 px shown as "10" is not replaced.
				changed = currentX1 != x;
				currentX1 = x;
			} catch (Throwable ex) {
				// Reloads all four values and fields from the selected line and clears dirty, so
				// any other entered but not yet retrieved coordinate is dropped too; then the
				// error is posted as a status message and focus returns to the field.
				this.refreshContents();
				AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
				x1.requestFocus();
			}	
		}
		else if (aSource == y1) {			
			try {
				if (y1.getText().equals(formatValue(currentY1))) {
					return;
				}
				double y = StringUtility.stringToDouble(y1.getText());
				if (target == 1) {
					y = SystemUtility.mmToPixel(y);
				}				
				changed = currentY1 != y;
				currentY1 = y;
			} catch (Throwable ex) {
				this.refreshContents();
				AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
				y1.requestFocus();
			}	
		}
		else if (aSource == x2) {			
			try {
				if (x2.getText().equals(formatValue(currentX2))) {
					return;
				}
				double x = StringUtility.stringToDouble(x2.getText());
				if (target == 1) {
					x = SystemUtility.mmToPixel(x);
				}
				changed = currentX2 != x;
				currentX2 = x;
			} catch (Throwable ex) {
				this.refreshContents();
				AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
				x2.requestFocus();
			}	
		}
		else if (aSource == y2) {			
			try {
				if (y2.getText().equals(formatValue(currentY2))) {
					return;
				}
				double y = StringUtility.stringToDouble(y2.getText());
				if (target == 1) {
					y = SystemUtility.mmToPixel(y);
				}
				changed = currentY2 != y;
				currentY2 = y;
			} catch (Throwable ex) {
				this.refreshContents();
				AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
				y2.requestFocus();
			}	
		}
		
		// Only raises dirty; clearing is left to refreshContents and retrieveContents.
		if (changed) {
			this.setDirty(true);
		}
	}
	
	/*
	 * Text shown for a pixel value, as in refreshContents
	 */
	private String formatValue(double aPixel) {
		// Must use the same formats as refreshContents; if they differed, the early return in
		// handleContentChanged would not match, and a shown "10" could replace a stored 10.4.
		if (target == 1) {
			return String.format("%.1f", SystemUtility.pixelToMM(aPixel));
		}
		return String.format("%.0f", aPixel);
	}
	
	
}
