/*
 * Keeps a combobox of page layout names in step with the layout index that the paper registry
 * stores for each node type. On construction it subscribes to the NodeHandler key of the state
 * repository, and each change re-reads the stored index for the selected record's type. A user
 * selection writes the new index back and fires ACTION_LAYOUT. The listener stays registered until
 * _deallocate runs, which finalize also calls, and a flag makes the removal happen at most once.
 */
package ch.valsatra.allenium.client.organizer.module.adapter.handler.combobox;

import ch.valsatra.allenium.PaperRegistry;
import ch.valsatra.allenium.client.gui.toolbox.handler.ComboboxHandlerInterface;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.SelectedNodeHandlerInterface;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.StateRepositoryListener;
import ch.valsatra.util.Deallocate;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

public class DefaultComboboxLayoutHandler implements ComboboxHandlerInterface, Deallocate {

    /** The names of the combobox entries */
    protected String[] names;

    /** The index of the selected combobox entry */
    protected int selected;

    protected int type;

    /**
     * Held in a field so that _deallocate can pass the same instance to removeRepositoryListener.
     */
    public StateRepositoryListener selectedListener;

    private transient boolean deallocated;

    public DefaultComboboxLayoutHandler() {
        super();
        // Starts empty rather than null, so isDisabled returns false and the bounds check in
        // processSelectedNodeChanged works before setNames is called.
        names = new String[0];
        selectedListener = new StateRepositoryListener() {
            public void repositoryChanged(String key) {
                processSelectedNodeChanged();
            }
        };
        // Nothing is read at construction, so selected stays 0 until the first NodeHandler change
        // arrives.
        AppEnv.getStateRepository().addRepositoryListener("NodeHandler", selectedListener);
    }

    public void _deallocate() {
        if (!deallocated) {
            deallocated = true;
            AppEnv.getStateRepository().removeRepositoryListener("NodeHandler", selectedListener);
        }
    }

    /**
     * Removes the repository listener if _deallocate was never called, and swallows any Throwable
     * from the inherited finalize.
     */
    protected void finalize() {
        _deallocate();
        try {
            super.finalize();
        } catch (Throwable ex) {
        }
    }

    /**
     * Rebuilds selected from the registry under the key "Layout" plus the record type, for example
     * "Layout3" for type 3. A stored index at or past the end of names, such as 4 with three
     * names, falls back to 0, and that 0 is written back so the registry matches the combobox.
     */
    protected void processSelectedNodeChanged() {
        // Reset first, so a missing handler or node leaves entry 0 selected.
        selected = 0;
        SelectedNodeHandlerInterface snh = (SelectedNodeHandlerInterface) AppEnv.getStateRepository().get("NodeHandler");
        if (snh != null && snh.getNode() != null) {
            PaperRegistry pr = (PaperRegistry) AppEnv.getStateRepository().get("PaperRegistry");
            String id = new StringBuilder("Layout").append(snh.getRecord().getType()).toString();
            selected = pr.getPageLayout(id);
            if (selected >= names.length) {
                selected = 0;
                pr.setPageLayout(id, selected);
            }
        }
    }

    public String[] getNames() {
        return names;
    }

    public boolean isLocalized() {
        return true;
    }

    public boolean isDisabled() {
        // Only a null array disables the combobox; an empty one does not.
        if(names == null) {
            return true;
        }
        return false;
    }

    public void setNames(String[] aList) {
        names = aList;
    }

    public int getSelected() {
        return selected;
    }

    /**
     * An unchanged index does nothing and fires no event. Otherwise the index is stored and
     * written to the registry under the same Layout key, but only when the stored value differs.
     * ACTION_LAYOUT fires even when no node is selected.
     */
    public void setSelected(int aIndex) {
        if (aIndex != selected) {
            selected = aIndex;

            SelectedNodeHandlerInterface snh = (SelectedNodeHandlerInterface) AppEnv.getStateRepository().get("NodeHandler");
            if (snh != null && snh.getNode() != null) {
                String id = new StringBuilder("Layout").append(snh.getRecord().getType()).toString();
                PaperRegistry prx = (PaperRegistry) AppEnv.getStateRepository().get("PaperRegistry");
                if (prx.getPageLayout(id) != selected) {
                    prx.setPageLayout(id, selected);
                }
            }

            AppEnv.getStateRepository().fireStateRepositoryEvent("ACTION_LAYOUT", null);
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int aType) {
        type = aType;
    }

    public String getStatusText() {
        return null;
    }

    public JPopupMenu getToolboxMenu() {
        return null;
    }

    public void processMenuAction(int atype) {
    }

    public JMenu createTreeMenu() {
        return null;
    }
}
