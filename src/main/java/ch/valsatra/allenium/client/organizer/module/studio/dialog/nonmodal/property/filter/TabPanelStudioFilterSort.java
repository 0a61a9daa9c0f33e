/*
 * Edits how the selected studio table is sorted and how its rows are aligned, and also applies the
 * collected name and hidden values. refreshContents gathers the table's cell names and reconciles
 * them with the stored sort list. It then loads sort mode and row alignment into the widgets and
 * the value repository, and the action listener copies user changes back into that repository.
 * retrieveContents writes repository entries to the selected PSlideTable and installs a fresh
 * ModelTableTypePlainPaper carrying the sort settings. initialize must run before refreshContents.
 */
package ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property.filter;

import ch.valsatra.allenium.client.gui.brushed.combobox.BrushedComboBox;
import ch.valsatra.allenium.client.gui.brushed.label.BrushedMetalLabel;
import ch.valsatra.allenium.client.gui.brushed.panel.BrushedGrayMetalPanel;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogTabPaneAdapter;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogValueRepository;
import ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property.SortVariableList;
import ch.valsatra.allenium.client.organizer.module.studio.handler.slide.StudioSlideHandler;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.allenium.media.pslide.SlideReviseValueInterface;
import ch.valsatra.allenium.media.pslide.component.PSlideTable;
import ch.valsatra.allenium.media.pslide.layout.TableLayoutManager;
import ch.valsatra.allenium.media.pslide.model.table.ModelTable;
import ch.valsatra.allenium.media.pslide.model.table.ModelTableTypeAdapter;
import ch.valsatra.allenium.media.pslide.model.table.ModelTableTypePlainPaper;
import ch.valsatra.gui.layout.RiverLayout;
import ch.valsatra.runtime.AppEnv;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.border.EmptyBorder;

public class TabPanelStudioFilterSort extends DialogTabPaneAdapter {
    private static final long       serialVersionUID = -4079622494170162613L;
    private transient BrushedGrayMetalPanel      panel            = new BrushedGrayMetalPanel();
    private transient boolean                    deallocated;
    /**
     * Set while refreshContents fills the widgets, so that handleContentChanged ignores the events
     * this raises.
     */
    private transient boolean                    selfEvent;
    private transient SortVariableList           sortcell;
    private transient BrushedComboBox            sortmode;
    private transient BrushedComboBox            alignment;
    private transient ActionListener             actionListener;

    public TabPanelStudioFilterSort() {
        panel.setBorder(new EmptyBorder(0, 0, 0, 0));        
        setViewportView(panel);
        panel.setLayout(new RiverLayout());
        // create event listener
        actionListener = new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                TabPanelStudioFilterSort.this.handleContentChanged(e.getSource());
            }
        };
        
    }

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
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_sort_21.gif");
    }

    public String getToolTip() {
        return AppEnv.getLocalizedString("TOOLTIP_SORT");
    }

    /**
     * Item order gives the stored codes. For sortmode, indexes 0, 1 and 2 are none, ascending and
     * descending. For alignment, they are top, center and bottom.
     */
    public void initialize(DialogValueRepository aRepository) {
        super.initialize(aRepository);
        // sort cell
        sortcell = new SortVariableList();
        sortcell.addActionListener(actionListener);
        panel.add("left hfill", sortcell);
        // sort mode
        BrushedMetalLabel label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_SORT"));
        panel.add("br left hfill", label);
        sortmode = new BrushedComboBox(new String[] {
            AppEnv.getLocalizedString("ITEM_NO"), 
            AppEnv.getLocalizedString("ITEM_ASCENDING"), 
            AppEnv.getLocalizedString("ITEM_DESCENDING")});
        panel.add("br left hfill", sortmode);
        sortmode.addActionListener(actionListener);
        // alignment
        label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_ROWALIGNMENT"));
        panel.add("br left hfill", label);
        alignment = new BrushedComboBox(new String[] {
            AppEnv.getLocalizedString("ITEM_TOP"), 
            AppEnv.getLocalizedString("ITEM_CENTER"), 
            AppEnv.getLocalizedString("ITEM_BOTTOM")});
        alignment.addActionListener(actionListener);
        panel.add("br left hfill", alignment);
    }

    public void refreshContents() {
        try {
            selfEvent = true;
            StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler");
            // Nothing is caught here. A missing handler or a non-table selection throws out of the
            // method after the finally block resets selfEvent.
            PSlideTable table = (PSlideTable) studioObject.getSelected();
            String[] cellNames;
            if (table != null) {
                cellNames = createCellNameList(table.enumerateReviseComponent(5));
            } else {
                cellNames = new String[0];
            }
            // Stored even when no table is selected, then as an empty array.
            valueRepository.put("cellNames", cellNames);
            ModelTable model = table != null ? (ModelTable) table.getModel() : null;
            // Without a table or a model, the sort widgets and their repository entries keep
            // their earlier values.
            if (model != null) {
                ModelTableTypeAdapter mta = (ModelTableTypeAdapter) model.getTableType();
                // A table without a type shows the defaults of the plain paper type that
                // retrieveContents gives it.
                if (mta == null) mta = new ModelTableTypePlainPaper(model);
                if (mta != null) {
                    // Keeps the stored sort order, drops names the table no longer has, and
                    // appends new ones.
                    String[] sortCellList = syncCellNames(mta.getSortCellList(), cellNames);
                    sortcell.setCellNameList(sortCellList);
                    valueRepository.put("sortcell", sortCellList);
                    // The model's sort mode is used directly as the combo index.
                    int mode = mta.getSortMode();
                    sortmode.setSelectedIndex(mode);
                    valueRepository.put("sortmode", Integer.valueOf(mode));
                    String[] list = new String[cellNames.length + 1];
                    list[0] = AppEnv.getLocalizedString("ITEM_NO");
                    System.arraycopy(cellNames, 0, list, 1, cellNames.length);
                    // alignment
                    int currentAlignment = 0;
                    if (table.getLayout() instanceof TableLayoutManager) {
                        TableLayoutManager tlm = (TableLayoutManager) table.getLayout();
                        switch (tlm.getRowAlignment()) {
                            case 0:
                                currentAlignment = 1;
                                break;
                            case 3:
                                currentAlignment = 2;
                                break;
                        }
                    }
                    valueRepository.put("alignment", Integer.valueOf(currentAlignment));
                    alignment.setSelectedIndex(currentAlignment);
                }
            }
        } finally {
            selfEvent = false;
        }
    }

    public void retrieveContents(Object aRecord) {
    	// Does nothing unless a PSlideTable is selected. The "objectName" and "hidden" entries are
    	// those TabPanelStudioFilterExtra fills.
    	StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler");
        if (studioObject != null && studioObject.getSelected() instanceof PSlideTable) {
            PSlideTable table = (PSlideTable) studioObject.getSelected();
            ModelTable model = (ModelTable) table.getModel();
            table.setObjectName(valueRepository.getString("objectName"));
            // hidden
            int currentHidden = valueRepository.getInteger("hidden");
            switch(currentHidden) {
                case 1:
                    table.setCompVisible(false);
                    table.setHiddenOnDocument(false);
                    break;
                case 2:
                    table.setCompVisible(true);
                    table.setHiddenOnDocument(true);
                    break;
                default:
                    table.setCompVisible(true);
                    table.setHiddenOnDocument(false);
            }
            table.setCheckVisibleOnDemand(currentHidden);
            // alignment
            if (table.getLayout() instanceof TableLayoutManager) {
                TableLayoutManager tlm = (TableLayoutManager) table.getLayout();
                // Reverses the refresh mapping: index 1 sets row alignment 0, 2 sets 3, and any
                // other index sets 1. So a layout with alignment 5 shows index 0 and is written
                // back as 1.
                switch (valueRepository.getInteger("alignment")) {
                    case 1:
                        tlm.setRowAlignment(0);
                        break;
                    case 2:
                        tlm.setRowAlignment(3);
                        break;
                    default:
                        tlm.setRowAlignment(1);
                }
            }
            // sort
            ModelTableTypeAdapter mta = new ModelTableTypePlainPaper(model);
            if (mta != null) {
                mta.setSort((String[]) valueRepository.get("sortcell"), valueRepository.getInteger("sortmode"));
                mta.setRemoveDuplicated(valueRepository.getString("duplicated"));
            }
            model.setTableType(mta);
        }
    }

    /******************************************************************
     *                                                             Helper
     ******************************************************************/

    private void handleContentChanged(Object aSource) {
        // The two combos mark the tab dirty only when their index differs from the stored one. Any
        // event from the sort list stores its current list and marks the tab dirty without
        // comparing.
        if (selfEvent)
            return;
        boolean changed = false;
        if (aSource == sortmode) {
            int index = sortmode.getSelectedIndex();
            int current = valueRepository.getInteger("sortmode");
            if (index != current) {
                valueRepository.put("sortmode", Integer.valueOf(index));
                changed = true;
            }
        } else if (aSource == sortcell) {
            valueRepository.put("sortcell", ((SortVariableList) aSource).getSortCellNameList());
            changed = true;
        } else if (aSource == alignment) {
            int value = alignment.getSelectedIndex();
            int current = valueRepository.getInteger("alignment");
            if (value != current) {
                valueRepository.put("alignment", Integer.valueOf(value));
                changed = true;
            }
        }
        if (changed)
            setDirty(true);
    }

    /**
     * Returns one revise name per component, in list order. A null list gives an empty array.
     */
    private String[] createCellNameList(ArrayList<SlideReviseValueInterface> aList) {
        if (aList == null)
            return new String[0];
        String[] names = new String[aList.size()];
        int index = 0;
        Iterator<SlideReviseValueInterface> iter = aList.iterator(); 
        while (iter.hasNext()) {
            SlideReviseValueInterface value = (SlideReviseValueInterface)iter.next();
            names[index++] = value.getReviseName(5);
        }
        return names;
    }

    /**
     * Returns the names of aList that still occur in aRefList, in aList order, followed by the
     * remaining reference names. For example, {B, X, A} against {A, B, C} gives {B, A, C}, and X
     * is dropped. A null or empty aList yields a copy of aRefList.
     */
    private String[] syncCellNames(final String[] aList, final String[] aRefList) {
        if ( (aList == null) || (aList.length == 0))  {
          String[] list = new String[aRefList.length];
          System.arraycopy(aRefList, 0, list, 0, list.length);
          return list;
        }
        Set<String> refSet = new HashSet<String>(Arrays.asList(aRefList));
        ArrayList<String> newList = new ArrayList<String>();
        for (String str : aList) {
            if (refSet.contains(str)) {
                newList.add(str);
                // Removing a matched name skips repeats of it in aList and leaves only unmatched
                // names for the append.
                refSet.remove(str);
            }
        }
        // The leftover names come in HashSet iteration order, not in their order in aRefList.
        newList.addAll(refSet);
        String[] list = new String[newList.size()];
        return newList.toArray(list);
    }

}
