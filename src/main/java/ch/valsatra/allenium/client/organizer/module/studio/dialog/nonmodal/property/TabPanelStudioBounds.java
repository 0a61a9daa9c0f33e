/*
 * Edits the position and size of the node selected in the studio through four text fields.
 * refreshContents stores the node's bounds in pixels in the value repository under x, y, width and
 * height. It shows them with X and Y relative to the parent cell, converted to millimetres when
 * the record's target is 1. Committed field edits are converted back to pixels, with the parent
 * offset added to X and Y, and stored in the repository. retrieveContents applies the four stored
 * values to the node with setBounds when the tab is dirty. initialize must run first, because it
 * creates the fields and reads target.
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
import ch.valsatra.allenium.media.pslide.component.PSlideCell;
import ch.valsatra.gui.layout.RiverLayout;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;
import ch.valsatra.util.Logging;
import ch.valsatra.util.StringUtility;
import ch.valsatra.util.SystemUtility;

import edu.umd.cs.piccolo.PNode;

import javax.swing.Icon;
import javax.swing.border.EmptyBorder;

public class TabPanelStudioBounds extends DialogTabPaneAdapter {
	private static final long serialVersionUID = 8640599790295227416L;
	private transient boolean deallocated;
	/**
	 * True while refreshContents fills the fields, so handleContentChanged ignores any events
	 * raised during that time.
	 */
	private transient boolean selfEvent;
	private transient BrushedGrayMetalPanel panel = new BrushedGrayMetalPanel();
	private transient BrushedMetalTextField boundsX;
	private transient BrushedMetalTextField boundsY;
	private transient BrushedMetalTextField boundsW;
	private transient BrushedMetalTextField boundsH;
	/**
	 * Position of the parent cell captured by the last refreshContents; it is added back to typed
	 * X and Y so the repository holds node coordinates, not parent-relative ones.
	 */
	private double parentX;
	private double parentY;
	/**
	 * Record attribute read in initialize: 1 means millimetres, and any other value, including the
	 * default 0, means pixels.
	 */
	private int target;
	
	public TabPanelStudioBounds() {
		panel.setBorder(new EmptyBorder(0, 0, 0, 0));
		panel.setLayout(new RiverLayout());
		setViewportView(panel);
	}
	public void _deallocate() {
		if(!deallocated) {
			deallocated = true;
		}
	}
	protected void finalize() throws Throwable {
		_deallocate();
		super.finalize();
	}
	public Icon getIcon() {
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_bounds_21.gif");
	}
	public String getToolTip() {
		return AppEnv.getLocalizedString("TOOLTIP_DIMENSION");
	}
	public void initialize(DialogValueRepository aRepository) {
		super.initialize(aRepository);
		try {
			BrushedMetalTextListener textListener = new BrushedMetalTextListener() {
				// Accepting commits the edited field and then completes the dialog action through
				// setAccepted.
				public void accepted(Object aSource) {
					handleContentChanged(aSource);
					setAccepted();
				}
				// Every text change marks the tab dirty at once, before the value is parsed or
				// stored.
				public void contentChanged(Object aSource) {
					setDirty(true);
				}
				public void focusGained(Object aSource) {
				}
				// Leaving a field also commits its value, so edits reach the repository without an
				// explicit accept.
				public void focusLost(Object aSource) {
					handleContentChanged(aSource);
				}
			};
			// Without a record, target stays 0 and the labels get only the trailing space and no
			// unit.
			String unitString = " ";
			StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get("StudioSlideHandler");
			if(studioObject != null && studioObject.getRecord() != null) {
				target = studioObject.getRecord().getAttributes().getInt("target");
				// target 1 positions in millimetres, otherwise in pixels
				if(target == 1) {
					unitString += AppEnv.getLocalizedString("LABEL_UNIT_MM");
				} else {
					unitString += AppEnv.getLocalizedString("LABEL_UNIT_PIXEL");
				}
			}
			BrushedMetalLabel label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_X") + unitString);
			panel.add("left hfill", label);
			boundsX = new BrushedMetalTextField();
			panel.add("br left hfill", boundsX);
			boundsX.addBrushedMetallTextListener(textListener);
			label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_Y") + unitString);
			panel.add("br left hfill", label);
			boundsY = new BrushedMetalTextField();
			panel.add("br left hfill", boundsY);
			boundsY.addBrushedMetallTextListener(textListener);
			label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_WIDTH") + unitString);
			panel.add("br left hfill", label);
			boundsW = new BrushedMetalTextField();
			panel.add("br left hfill", boundsW);
			boundsW.addBrushedMetallTextListener(textListener);
			label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_HEIGHT") + unitString);
			panel.add("br left hfill", label);
			boundsH = new BrushedMetalTextField();
			panel.add("br left hfill", boundsH);
			boundsH.addBrushedMetallTextListener(textListener);
		} catch(Throwable ex) {
			Logging.logWarning(ex);
		}
	}
	public void refreshContents() {
		try {
			selfEvent = true;
			StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get("StudioSlideHandler");
			if(studioObject != null && studioObject.getSelected() != null) {
				PNode selected = (PNode)studioObject.getSelected();
				double currentX = selected.getX();
				// These pixel values are the baseline that handleContentChanged compares against
				// and that retrieveContents writes back.
				valueRepository.put("x",Double.valueOf(currentX));
				double currentY = selected.getY();
				valueRepository.put("y",Double.valueOf(currentY));
				double currentWidth = selected.getWidth();
				valueRepository.put("width",Double.valueOf(currentWidth));
				double currentHeight = selected.getHeight();
				valueRepository.put("height",Double.valueOf(currentHeight));
				// positions are shown relative to the parent cell
				parentX = 0.0;
				parentY = 0.0;
				// For a selected PSlideCell or a node whose parent is one, the parent's position
				// is subtracted. Example: a node at x 150 in a parent at x 100 shows 50 in pixel
				// mode.
				if(selected instanceof PSlideCell || selected.getParent() instanceof PSlideCell) {
					PNode parent = selected.getParent();
					parentX = parent.getX();
					parentY = parent.getY();
				}
				double x = currentX - parentX;
				double y = currentY - parentY;
				double w = currentWidth;
				double h = currentHeight;
				String format = "%.0f";
				// Millimetres are shown with one decimal; pixel values are rounded and printed
				// without decimals.
				if(target == 1) {
					x = SystemUtility.pixelToMM(x);
					y = SystemUtility.pixelToMM(y);
					w = SystemUtility.pixelToMM(currentWidth);
					h = SystemUtility.pixelToMM(currentHeight);
					format = "%.1f";
				} else {
					x = Math.round(x);
					y = Math.round(y);
					w = Math.round(w);
					h = Math.round(h);
				}
				boundsX.setText(String.format(format, Double.valueOf(x)));
				boundsY.setText(String.format(format, Double.valueOf(y)));
				boundsW.setText(String.format(format, Double.valueOf(w)));
				boundsH.setText(String.format(format, Double.valueOf(h)));
				boundsX.setEditable(true);
				boundsY.setEditable(true);
				boundsW.setEditable(true);
				boundsH.setEditable(true);
			}
			setDirty(false);
		} catch(Throwable ex) {
			Logging.logWarning(ex);
		} finally {
			selfEvent = false;
		}
	}
	
	public void retrieveContents(Object aRecord) {
		// When the tab is not dirty nothing is applied, and the node keeps its bounds.
		if(!isDirty()) return;
		StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get("StudioSlideHandler");
		if(studioObject != null && studioObject.getSelected() != null) {
			PNode selected = (PNode)studioObject.getSelected();
			double currentX = ((Double)valueRepository.get("x")).doubleValue();
			double currentY = ((Double)valueRepository.get("y")).doubleValue();
			double currentWidth = ((Double)valueRepository.get("width")).doubleValue();
			double currentHeight = ((Double)valueRepository.get("height")).doubleValue();
			// The stored values are already in pixels with the parent offset included, so no unit
			// or offset conversion happens here.
			selected.setBounds(currentX, currentY, currentWidth, currentHeight);
		}
		setDirtySilent(false);
	}

	// private methods------------------------------------------------------------------
	private void handleContentChanged(Object aSource) {
		if(selfEvent) return;
		boolean changed = false;
		if(aSource == boundsX) {
			try {
				// The typed X is parsed in the displayed unit, converted to pixels when target is
				// 1, and shifted by parentX, e.g. typing 60 in pixel mode with a parent at 100
				// stores 160. equalFloat skips storing a value that matches the current one.
				double current = ((Double)valueRepository.get("x")).doubleValue();
				double x = StringUtility.stringToDouble(boundsX.getText());
				if(target == 1) {
					x = SystemUtility.mmToPixel(x);
				}
				if(!SystemUtility.equalFloat(current, x + parentX)) {
					changed = true;
					valueRepository.put("x", Double.valueOf(x + parentX));
				}
			} catch(Throwable ex) {
				// A parse failure reloads every field and repository value from the node, which
				// drops other uncommitted edits, shows the error and puts the focus back on this
				// field.
				refreshContents();
				AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
				boundsX.requestFocus();
			}
		} else if(aSource == boundsY) {
			try {
				double current = ((Double)valueRepository.get("y")).doubleValue();
				double y = StringUtility.stringToDouble(boundsY.getText());
				if(target == 1) {
					y = SystemUtility.mmToPixel(y);
				}
				if(!SystemUtility.equalFloat(current, y + parentY)) {
					changed = true;
					valueRepository.put("y", Double.valueOf(y + parentY));
				}
			} catch(Throwable ex) {
				refreshContents();
				AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
				boundsY.requestFocus();
			}
		} else if(aSource == boundsW) {
			try {
				double current = ((Double)valueRepository.get("width")).doubleValue();
				double w = StringUtility.stringToDouble(boundsW.getText());
				if(target == 1) {
					w = SystemUtility.mmToPixel(w);
				}
				// Width and height are sizes, so they get only the millimetre conversion and no
				// parent offset.
				if(!SystemUtility.equalFloat(current, w)) {
					changed = true;
					valueRepository.put("width", Double.valueOf(w));
				}
			} catch(Throwable ex) {
				refreshContents();
				AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
				boundsW.requestFocus();
			}
		} else if(aSource == boundsH) {
			try {
				double current = ((Double)valueRepository.get("height")).doubleValue();
				double h = StringUtility.stringToDouble(boundsH.getText());
				if(target == 1) {
					h = SystemUtility.mmToPixel(h);
				}
				if(!SystemUtility.equalFloat(current, h)) {
					changed = true;
					valueRepository.put("height", Double.valueOf(h));
				}
			} catch(Throwable ex) {
				refreshContents();
				AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
				boundsH.requestFocus();
			}
		}
		// Marks the tab dirty only when a value actually changed, though contentChanged may
		// already have set the flag during typing.
		if(changed) setDirty(true);
	}

}
