/*
 * Shows and edits the thumbnail maintenance settings: whether thumbnails are generated, a quality
 * level and a pixel threshold, plus a button that flushes stored thumbnails. refreshContents reads
 * the maintenance record from the SettingsManager in the state repository into the current* fields
 * and the widgets. The selfEvent flag stops the listeners from reacting to those programmatic
 * updates. User edits reach handleContentChanged through one shared action listener and one text
 * listener, which update the current* fields and mark the tab dirty. retrieveContents writes a new
 * record built from those fields back through the SettingsManager, and only when the tab is dirty.
 */
package ch.valsatra.allenium.client.organizer.module.adapter.dialog.nonmodal.settings;

import talnora.protocol.system.AcpDatabaseMaintainRecord;

import ch.valsatra.allenium.client.gui.brushed.button.BrushedMetalPushButton;
import ch.valsatra.allenium.client.gui.brushed.combobox.BrushedComboBox;
import ch.valsatra.allenium.client.gui.brushed.label.BrushedMetalLabel;
import ch.valsatra.allenium.client.gui.brushed.panel.BrushedGrayMetalPanel;
import ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextField;
import ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextListener;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogTabPaneAdapter;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.allenium.client.runtime.SettingsManager;
import ch.valsatra.gui.layout.RiverLayout;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;
import ch.valsatra.util.Logging;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.border.EmptyBorder;

/**
==============================================================================
Class: TabPanelThumbnail - settings tab for thumbnail generation
==============================================================================
*/
public class TabPanelThumbnail extends DialogTabPaneAdapter 
{
    
    private static final long serialVersionUID = -7878083856353490233L;
    /**
     * Set once by _deallocate; after that every listener callback returns immediately.
     */
    private boolean deallocated;
    private BrushedGrayMetalPanel panel = new BrushedGrayMetalPanel();
    /**
     * True only while refreshContents pushes stored values into the widgets, so the listener calls
     * triggered by setSelectedIndex and setText are ignored instead of being treated as user
     * edits.
     */
    private boolean selfEvent;
    private BrushedComboBox enable;
    private BrushedComboBox quality;
    private BrushedMetalTextField threshold;
    private BrushedMetalPushButton flush;
    private BrushedMetalTextListener textListener;
    private ActionListener actionListener;
    /**
     * Index in the enable box: 0 means disabled and 1 means enabled, matching the order of
     * strListYesOrNo.
     */
    private int currentEnable;
    /**
     * Last successfully parsed threshold, which retrieveContents stores as the thumbnail size.
     */
    private int currentThreshold;
    /**
     * Index in the quality box: 0 is high, 1 is medium and 2 is low, matching the order of
     * strListQuality.
     */
    private int currentQuality;
    
    public TabPanelThumbnail() 
    {        
        // Initialize
        panel.setBorder(new EmptyBorder(0, 0, 0, 0));
        setViewportView(panel);
        panel.setLayout(new RiverLayout());
        // Runs after the RiverLayout is installed, because the constraint strings passed to
        // panel.add are interpreted by that layout.
        createComponents();
    }
    
    /**
     * Only raises the flag that silences the listeners; the components stay in place.
     */
    public void _deallocate() 
    {
        if (!deallocated) {

            // Mark this object as deallocated       
            deallocated = true;
        }
    }
        
    public Icon getIcon()
    {
        return(Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_clearthumbnail_21.gif"));

    }
     
    public String getToolTip()
    {
       return(AppEnv.getLocalizedString("TOOLTIP_THUMBNAIL"));
    }
       
    /**
     * Loads the stored settings, overwrites all three current* fields and the widgets with them,
     * and clears the dirty flag, so any unsaved edits are discarded; any failure is only logged,
     * and selfEvent is reset in finally even then.
     */
    public void refreshContents()
    {
        try {
            
            // Set self event
            selfEvent = true;
            
            // Get setting manager
            SettingsManager sm = (SettingsManager) AppEnv.getStateRepository().get("SettingsManager");
            AcpDatabaseMaintainRecord maintainRecord = sm.getDatabaseMaintainRecord();
            
            // A true flag maps to index 1 (enable) and false maps to index 0 (disable).
            currentEnable       = maintainRecord.getThumbnailEnable() ? 1 : 0;
            currentThreshold    = maintainRecord.getThumbnailSize();
            
            // Get quality            

            float q = maintainRecord.getThumbnailQuality();
            
            // Set quality
            if (q >= 0.75) {
                // The stored float is bucketed into a combo index: 0.9 gives 0 (high), 0.6 gives 1
                // (medium), and 0.3 or anything below 0.5 gives 2 (low).
                currentQuality =  0;
                
            } else if (q >= 0.5) {
                currentQuality =  1;
                
            } else {

                currentQuality  = 2;
            }
            
            // Refresh enable, threshold, quality
            enable.setSelectedIndex(currentEnable);
            threshold.setText(Integer.toString(currentThreshold));
            quality.setSelectedIndex(currentQuality);
                        
            // Dirty is always false         
            setDirty(false);
            
        } catch (Throwable ex) {            

            // Handle Gui exception
            Logging.logWarning(ex);
            
        } finally {
            
            // self event
            selfEvent = false;
        }
    }
    
    /**
     * The aRecord argument is not used; when the tab is not dirty nothing is written, otherwise a
     * new record with only the three thumbnail fields set is passed to
     * updateDatabaseMaintainRecord.
     */
    public void retrieveContents(Object aRecord)
    {       
        // Changed
        if (!isDirty()) return;
            
        // Get settings manager
        SettingsManager sm = (SettingsManager) AppEnv.getStateRepository().get("SettingsManager");
        
        // Create maintain record from current values
        AcpDatabaseMaintainRecord r = new AcpDatabaseMaintainRecord();
        
        r.setThumbnailEnable(currentEnable == 1 ? true : false);
        r.setThumbnailSize(currentThreshold);
        
        // Maps the index back to a float: 0 gives 0.75, 1 gives 0.5 and anything else gives 0.25.
        // A stored 0.9 therefore reads as high and is written back as 0.75.
        r.setThumbnailQuality(currentQuality == 0
                              ? 0.75f 
                              : currentQuality == 1 ? 0.5f : 0.25f);
        
        
        // Write new record into database
        sm.updateDatabaseMaintainRecord(r);
    }
    
    /**
     * Performs no validation; the threshold is checked while it is parsed in handleContentChanged.
     */
    public void checkContents()
    {
    }
            
    /**
     * Builds the controls top to bottom. The enable box, the quality box and the flush button
     * share actionListener, and the threshold field uses textListener; any exception during
     * construction is only logged.
     */
    private void createComponents()
    {
        try {
                        
            // Threshold text listener
            textListener    = new BrushedMetalTextListener() {

                /**
                 * @see BrushedMetalTextListener#accepted
                 */
                public void accepted(Object aSource)
                {    
                    // Ignore self generated calls
                    if ((deallocated) || selfEvent) return;
                    
                    // Handle field
                    handleContentChanged(aSource);                    

                    // Set accepted
                    setAccepted();
                }     
                    
                /**
                 * @see BrushedMetalTextListener#contentChanged
                 */
                public void contentChanged(Object aSource) 
                { 
                    // Ignore self generated calls
                    if ((deallocated) || selfEvent) return;
                    
                    // Set dirty
                    setDirty(true);
                }   
                
                /**
                 * @see BrushedMetalTextListener#focusGained
                 */
                public void focusGained(Object aSource) { }
                
                /**
                 * @see BrushedMetalTextListener#focusLost
                 */
                public void focusLost(Object aSource) 
                {
                    // Ignore self generated calls
                    if ((deallocated) || selfEvent) return;

                    // Handle field
                    handleContentChanged(aSource);                    
                }
            };   
            
            // Action listener
            actionListener  = new ActionListener() {
            
                // The event source is passed on so that handleContentChanged can tell which
                // control fired.
                public void actionPerformed(ActionEvent e) {
            
                    // Ignore self generated calls
                    if ((deallocated) || selfEvent) { return; }
                    
                    handleContentChanged(e.getSource());
                }
            };
                        
            // Create component
            BrushedMetalLabel label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_THUMBNAIL_ENABLE"));
            // The first label has no "br" constraint, so it starts the first row; every later
            // component begins with "br" and gets its own row.
            panel.add("left hfill", label);

            // Create enable box
            enable = new BrushedComboBox(strListYesOrNo);
            // The selected index itself serves as the enable flag, so the item order in
            // strListYesOrNo must stay disable then enable.
            panel.add("br left hfill",  enable);
            
            // Add action listener
            enable.addActionListener(actionListener);
            
            // Create component
            label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_THUMBNAIL_QUALITY"));
            panel.add("br left hfill", label);
            
            // The item order high, medium, low is what the currentQuality indices and the float
            // mapping rely on.
            quality = new BrushedComboBox(strListQuality);
            panel.add("br left hfill",  quality);
            
            // Add action listener
            quality.addActionListener(actionListener);

            // Create component
            label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_THUMBNAIL_THRESHOLD_PIXEL"));
            panel.add("br left hfill", label);

            // Create threshold field
            threshold = new BrushedMetalTextField();
            // Typing only marks the tab dirty through contentChanged; the number is parsed and
            // stored when the text is accepted or the field loses focus.
            panel.add("br left hfill",  threshold);
            
            // Add text listener
            threshold.addBrushedMetallTextListener(textListener);  
                    
            // Create component
            flush = new BrushedMetalPushButton(AppEnv.getLocalizedString("LABEL_FLUSH_THUMBNAILS"));
            panel.add("br left hfill", flush);
            
            // Add action listener
            flush.addActionListener(actionListener);
       
        } catch (Throwable ex) {            

            // Handle Gui exception
            Logging.logWarning(ex);
        }        
    }
    
    /**
     * Picks the control by reference comparison, copies its value into the matching current*
     * field, and marks the tab dirty only when that value actually differs.
     */
    private void handleContentChanged(Object aSource)
    {
        // Ignore self generated calls
        if (selfEvent) return;
        
        try {
            
            boolean changed = false;
            
            // Test if text field changed
            if (aSource == threshold) {
                
                // Handle text field
                try {
                    
                    // Unparsable text such as "12a" or an empty field throws here. The catch
                    // reloads everything from the stored record, posts the error as a deferred
                    // status event and returns focus to the field.
                    int value = Integer.parseInt(threshold.getText());
                    
                    // Re-entering the same number leaves currentThreshold unchanged and does not
                    // mark the tab dirty.
                    if (value != currentThreshold) {
                    
                        // Set new parameter
                        currentThreshold = value;
                        
                        // Set mark
                        changed = true;
                    }
                    
                } catch (Throwable ex) {   
                    
                    // Something wrong; refresh contents
                    refreshContents();   
                    
                    // Fire event
                    AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
                    
                    // Request focus
                    threshold.requestFocus();
                } 
                
            } else if (aSource == quality) {
                
                // Handle quality box
                try {
                    
                    // A selection that fails is handled the same way as a bad threshold: the tab
                    // reloads and focus returns to the box.
                    int value = quality.getSelectedIndex();
                    
                    if (value != currentQuality) {
                    
                        // Set new parameter
                        currentQuality = value;
                        
                        // Set mark
                        changed = true;
                    }
                    
                } catch (Throwable ex) {   
                    
                    // Something wrong; refresh contents
                    refreshContents();   
                    
                    // Fire event
                    AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
                    
                    // Request focus
                    quality.requestFocus();
                }
                
            } else if (aSource == enable) {
                
                int value = enable.getSelectedIndex();
                
                if (value != currentEnable) {
                
                    // Set new parameter
                    currentEnable = value;
                    
                    // Set mark
                    changed = true;
                }
                
            } else if (aSource == flush) {
                
                // Flushing happens immediately through a static call; it is independent of the
                // dirty flag and of retrieveContents.
                SettingsManager.flushThumbnail();
            }
                
            // Set dirty
            if (changed) setDirty(true);
            
        } catch (Throwable ex) {
            
            // Fire event
            AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
        }
    }
    
    // Enable lists
    private static final String[] strListQuality = { 
                
        AppEnv.getLocalizedString("ITEM_HIGH"),
        AppEnv.getLocalizedString("ITEM_MEDIUM"),
        AppEnv.getLocalizedString("ITEM_LOW"),
    };    
    
    /**
     * Both item arrays are built once, when the class loads, from localized strings; their index
     * order defines the meaning of currentEnable and currentQuality.
     */
    private static final String[] strListYesOrNo = { 
        
        AppEnv.getLocalizedString("ITEM_DISABLE"),
        AppEnv.getLocalizedString("ITEM_ENABLE"),
    };

}
