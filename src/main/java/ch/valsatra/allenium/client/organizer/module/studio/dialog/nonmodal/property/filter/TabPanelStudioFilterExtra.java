/*
 * Edits the name and the hidden setting of the table selected in the studio, as one tab of a
 * nonmodal property dialog. refreshContents finds the selected PSlideTable through the
 * StudioSlideHandler in the state repository. It copies the table's values into the tab's value
 * repository and into its two widgets. The listeners copy user edits back under "objectName" and
 * "hidden" and mark the tab dirty. TabPanelStudioFilterSort.retrieveContents reads these same two
 * keys.
 */
package ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property.filter;

import ch.valsatra.allenium.client.gui.brushed.combobox.BrushedComboBox;
import ch.valsatra.allenium.client.gui.brushed.label.BrushedMetalLabel;
import ch.valsatra.allenium.client.gui.brushed.panel.BrushedGrayMetalPanel;
import ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextField;
import ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextListener;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogTabPaneAdapter;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogValueRepository;
import ch.valsatra.allenium.client.organizer.module.studio.handler.slide.StudioSlideHandler;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.allenium.media.pslide.component.PSlideTable;
import ch.valsatra.gui.layout.RiverLayout;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.Logging;
import ch.valsatra.util.SystemUtility;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.border.EmptyBorder;

public class TabPanelStudioFilterExtra extends DialogTabPaneAdapter {
    private static final long      serialVersionUID = -7473966232044889135L;
    private transient BrushedGrayMetalPanel      panel            = new BrushedGrayMetalPanel();
    private transient boolean                    deallocated;
    /**
     * Set only while refreshContents fills the widgets, so callbacks raised by setText or
     * setSelectedIndex return early instead of writing back or marking the tab dirty.
     */
    private transient boolean                    selfEvent;
    private transient BrushedMetalTextField      tablename;
    private transient BrushedComboBox            hidden;
    private transient BrushedMetalTextListener   textListener;
    private transient ActionListener             actionListener;

    public TabPanelStudioFilterExtra() {
        panel.setBorder(new EmptyBorder(0, 0, 0, 0));        
        setViewportView(panel);
        panel.setLayout(new RiverLayout());
        // create event listener
        textListener = new BrushedMetalTextListener() {
            public void accepted(final Object aSource) {
                TabPanelStudioFilterExtra.this.handleContentChanged(aSource);
                TabPanelStudioFilterExtra.this.setAccepted();
            }
            public void contentChanged(final Object aSource) {
                TabPanelStudioFilterExtra.this.setDirty(true);
            }
            public void focusGained(final Object aSource) {}
            public void focusLost(final Object aSource) {
                TabPanelStudioFilterExtra.this.handleContentChanged(aSource);
            }
        };
        actionListener = new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                TabPanelStudioFilterExtra.this.handleContentChanged(e.getSource());
            }
        };
        
    }

    /**
     * Only sets the flag, once, and releases nothing else. finalize also calls it.
     */
    public void _deallocate() {
        if (!deallocated) {
            deallocated = true;
        }
    }

    protected void finalize() {
        _deallocate();
        try {
            super.finalize();
        } catch (Throwable e) {
        }
    }

    public Icon getIcon() {
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_option_21.gif");
    }

    public String getToolTip() {
        return AppEnv.getLocalizedString("TOOLTIP_EXTRAS");
    }

    /**
     * Builds the widgets and attaches the listeners, so it must run before refreshContents, which
     * uses tablename and hidden. The combo's item order defines the hide codes 0, 1 and 2.
     */
    public void initialize(DialogValueRepository aRepository) {
        super.initialize(aRepository);
        BrushedMetalLabel label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_NAME"));
        panel.add("left hfill", label);
        tablename = new BrushedMetalTextField();
        tablename.setName("TABLENAME");
        panel.add("br left hfill", tablename);
        tablename.addBrushedMetallTextListener(textListener);
        // hidden
        label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_HIDDEN"));
        panel.add("br left hfill", label);
        hidden = new BrushedComboBox(new String[] {
            AppEnv.getLocalizedString("ITEM_NO"), 
            AppEnv.getLocalizedString("ITEM_YES"), 
            AppEnv.getLocalizedString("ITEM_ON_EMPTY")});
        hidden.setName("HIDDEN");
        panel.add("br left hfill", hidden);
        hidden.addActionListener(actionListener);
    }

    public void refreshContents() {
        try {
            selfEvent = true;
            StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler");
            PSlideTable table = (PSlideTable) studioObject.getSelected();
            String name = "";
            // The hide code is 1 when no table is selected or the table is not comp-visible. It is
            // 2 when the table is visible but hidden on the document, and 0 when it is visible and
            // shown. For example, a visible table with getHiddenOnDocument true gives 2 and
            // selects the third entry.
            int hide = 1;
            if (table != null) {
                name = table.getObjectName();
                if (table.getCompVisible()) {
                    if (table.getHiddenOnDocument())
                        hide = 2;
                    else
                        hide = 0;
                }
            }
            // The repository and the widgets get equal values, and the tab is then marked clean,
            // so handleContentChanged finds no difference until the user edits.
            valueRepository.put("objectName", name);
            valueRepository.put("hidden", Integer.valueOf(hide));
            tablename.setText(name);
            hidden.setSelectedIndex(hide);
            setDirty(false);
        } catch (Throwable ex) {
            // A missing handler entry or a selection that is not a PSlideTable fails here and is
            // only logged, and the widgets keep their old contents.
            Logging.logWarning(ex);
        } finally {
            selfEvent = false;
        }
    }

    public void retrieveContents(Object aRecord) {
    }

    /******************************************************************
     *                                                             Helper
     ******************************************************************/

    private void handleContentChanged(Object aSource) {
        // Writes a value and marks the tab dirty only when it differs from the repository entry,
        // so refocusing an unchanged field leaves the tab clean.
        if (selfEvent)
            return;
        boolean changed = false;
        if (aSource == tablename) {
            String value = tablename.getText();
            String current = valueRepository.getString("objectName");
            if (! SystemUtility.equalObject(value, current)) {
                valueRepository.put("objectName", value);
                changed = true;
            }
        } else if (aSource == hidden) {
            int value = ((BrushedComboBox) aSource).getSelectedIndex();
            int current = valueRepository.getInteger("hidden");
            if (current != value) {
                valueRepository.put("hidden", Integer.valueOf(value));
                changed = true;
            }
        }
        if (changed)
            setDirty(true);
    }

}
