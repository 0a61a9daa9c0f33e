/*
 * Edits the corner arc width and height of the round rectangle selected in the studio slide
 * handler, as one tab of a property dialog. refreshContents copies both arcs, in pixels, into
 * working fields. It shows them in millimetres with one decimal when the record's target is 1, and
 * as whole pixels otherwise. Accepting a field, or leaving it, parses the text back to pixels into
 * the working values and marks the tab dirty. retrieveContents then sets both arcs on the shape
 * and signals a bounds change, but only while dirty. initialize must run first, since it creates
 * the fields and reads the target.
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
import ch.valsatra.allenium.media.pslide.component.PSlideRoundRectangle;
import ch.valsatra.gui.layout.RiverLayout;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;
import ch.valsatra.util.Logging;
import ch.valsatra.util.StringUtility;
import ch.valsatra.util.SystemUtility;

import java.text.ParseException;

import javax.swing.Icon;
import javax.swing.border.EmptyBorder;

/**
 * This tab allows editing the arc width and height of a round rectangle.
 */
public class TabPanelStudioRoundRectangleDimension extends DialogTabPaneAdapter {
    
    private static final long serialVersionUID = 2172103538735596741L;

    // Implementation.
    private transient boolean deallocated;
    private transient BrushedGrayMetalPanel panel = new BrushedGrayMetalPanel();
    /**
     * True during refreshContents, so handleContentChanged ignores the field writes made there;
     * the listener callbacks themselves do not check it.
     */
    private transient boolean selfEvent;
    
    private transient BrushedMetalTextField arcWidth;
    private transient BrushedMetalTextField arcHeight;

    /**
     * Working arc sizes in pixels, kept as unrounded doubles; they reach the shape only through
     * retrieveContents.
     */
    private double currentArcWidth;
    private double currentArcHeight;
    
    // Target 1 shows the dimensions in millimetres, otherwise in pixels.
    private int target;
    
    /**
     * Creates a new instance of this class.
     */
    public TabPanelStudioRoundRectangleDimension() {

        // Allocate the tab panel.
        panel.setBorder(new EmptyBorder(0, 0, 0, 0));
        this.setViewportView(panel);

        // Define the panel layout.
        panel.setLayout(new RiverLayout());
    }
    
    /**
     * DialogTabPaneAdapter implementation.
     */
    @Override
    public void _deallocate() {
        if (!deallocated) {
            deallocated = true;
        }
    }
    
    @Override
    protected void finalize() {
        _deallocate();
        try {
            super.finalize();
        }
        catch (Throwable ex) { }
    }

    @Override
    public Icon getIcon() {
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_arc_21.gif");
    }

    @Override
    public String getToolTip() {
        return AppEnv.getLocalizedString("TOOLTIP_ROUNDRECTANGLE");
    }
    
    @Override
    public void initialize(DialogValueRepository aRepository) {
        super.initialize(aRepository);
        
        try {

            // Build the text listener.
            BrushedMetalTextListener textListener = new BrushedMetalTextListener() {
                // The text is parsed only on accept or focus loss, while typing just sets the
                // dirty flag.
                public void accepted(Object aSource) {
                    handleContentChanged(aSource);
                    setAccepted();
                }
                
                public void contentChanged(Object aSource) {
                    // Not guarded by selfEvent, so any change reported during refreshContents is
                    // cancelled only by the dirty reset that follows the field writes there.
                    setDirty(true);
                }
                
                public void focusGained(Object aSource) { }
                
                public void focusLost(Object aSource) {
                    handleContentChanged(aSource);
                }
            };
            
            // Determine the target and its unit.
            String unitString = " ";
            // With no handler or no record, target stays 0: values show in pixels and the unit
            // suffix is a bare space.
            StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get("StudioSlideHandler");
            if (studioObject != null && studioObject.getRecord() != null) {
                target = studioObject.getRecord().getAttributes().getInt("target");
                if (target == 1) {
                    unitString += AppEnv.getLocalizedString("LABEL_UNIT_MM");
                } else {
                    unitString += AppEnv.getLocalizedString("LABEL_UNIT_PIXEL");
                }
            }

            // Create the arc width and height labels and fields.
            BrushedMetalLabel label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_ARC_WIDTH") + unitString);
            panel.add("br left hfill", label);
            arcWidth = new BrushedMetalTextField();
            panel.add("br left hfill", arcWidth);
            arcWidth.addBrushedMetallTextListener(textListener);

            label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_ARC_HEIGHT") + unitString);
            panel.add("br left hfill", label);
            arcHeight = new BrushedMetalTextField();
            panel.add("br left hfill", arcHeight);
            arcHeight.addBrushedMetallTextListener(textListener);
    
        }
        catch (Throwable ex) {
            // Construction failures are only logged, and the tab stays partly built.
            Logging.logWarning(ex);
        }
    }
    
    @Override
    public void refreshContents() {
        
        try {    
            // Set before the field writes and cleared in finally, even when loading fails.
            selfEvent = true;

            // Retrieve the arc width and height.
            StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get("StudioSlideHandler");
            // Any other selection leaves the fields and the working values untouched.
            if (studioObject != null && studioObject.getSelected() instanceof PSlideRoundRectangle) {
                PSlideRoundRectangle srr = (PSlideRoundRectangle)studioObject.getSelected();
                
                currentArcWidth = srr.getArcWidth();
                currentArcHeight = srr.getArcHeight();

                double aw = currentArcWidth;
                double ah = currentArcHeight;
                String format = "%.0f";
                // Millimetre values are shown with one decimal and are not rounded first; pixel
                // values are shown as whole numbers, so an arc of 12.6 pixels shows as 13.
                if (target == 1) {
                    aw = SystemUtility.pixelToMM(aw);
                    ah = SystemUtility.pixelToMM(ah);
                    format = "%.1f";
                }
                arcWidth.setText(String.format(format, aw));
                arcHeight.setText(String.format(format, ah));
            }

            // Placed after the field writes so the tab ends clean even if those writes reported
            // content changes.
            setDirty(false);
        }
        catch (Throwable ex) {
            Logging.logWarning(ex);
        }
        finally {
            selfEvent = false;
        }

    }

    @Override
    public void retrieveContents(Object aRecord) {
        
        // Skipped unless an edit has set the dirty flag since the last refresh or retrieve.
        if (!isDirty()) {
            return;
        }
        
        // Set the retrieved value.
        StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get("StudioSlideHandler");
        if (studioObject != null && studioObject.getSelected() instanceof PSlideRoundRectangle) {
            PSlideRoundRectangle srr = (PSlideRoundRectangle)studioObject.getSelected();
            
            srr.setArcWidth(currentArcWidth);
            srr.setArcHeight(currentArcHeight);

            // Called once, after both arcs are set on the shape.
            srr.signalBoundsChanged();
        }
        
        setDirtySilent(false);
    }
    
    /**
     * Handles a content change.
     * 
     * @param aSource  the source of the content change.
     */
    private void  handleContentChanged(Object aSource) {
        if (selfEvent) return;
        boolean changed = false;
        
        if (aSource == arcWidth) {
            try {
                // In millimetre mode the text is converted to pixels and kept as a double without
                // rounding; a value equal to the stored one changes nothing.
                double value = StringUtility.stringToDouble(arcWidth.getText());
                if (target == 1) {
                    value = SystemUtility.mmToPixel(value);
                }
                
                if (value != currentArcWidth) {
                    currentArcWidth = value;
                    changed = true;
                }
            }
            catch (ParseException ex) {
                refreshContents();
                AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
                arcWidth.requestFocus();
            }
        } else if (aSource == arcHeight) {
            try {
                double value = StringUtility.stringToDouble(arcHeight.getText());
                if (target == 1) {
                    value = SystemUtility.mmToPixel(value);
                }
                
                if (value != currentArcHeight) {
                    currentArcHeight = value;
                    changed = true;
                }
            }
            catch (ParseException ex) {
                refreshContents();
                AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
                arcHeight.requestFocus();
            }
        }

        if (changed) {
            setDirty(true);
        }
    }

}
