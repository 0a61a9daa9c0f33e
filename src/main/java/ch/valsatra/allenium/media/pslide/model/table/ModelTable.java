/*
 * Slide model for a table component that hands row handling to a table type and a content source,
 * both set from outside and held transiently. Loading goes through loadResources, which on the
 * first call with a table component runs reloadResource to cache the component, let the type and
 * content load, and schedule a relayout on the Swing event thread. Variable values reach the table
 * through the anonymous listener, which forwards updates to updateVariableText and registers value
 * listeners with the slide manager. Deallocation releases the type and content when they support
 * it and clears the cached references.
 */
package ch.valsatra.allenium.media.pslide.model.table;

import talnora.protocol.variable.VariableValue;

import ch.valsatra.allenium.media.pslide.SlideLinkedPaper;
import ch.valsatra.allenium.media.pslide.component.PSlideCell;
import ch.valsatra.allenium.media.pslide.component.PSlideTable;
import ch.valsatra.allenium.media.pslide.model.ModelDefaultSlide;
import ch.valsatra.allenium.media.pslide.model.SlideManagerInterface;
import ch.valsatra.allenium.media.pslide.util.ValueChangeListener;
import ch.valsatra.util.Deallocate;
import ch.valsatra.util.Logging;

import edu.umd.cs.piccolo.PNode;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.SwingUtilities;

public class ModelTable extends ModelDefaultSlide {
    
    private static final long serialVersionUID = -6890206335525040463L;
    
    public static final String TableSortStateNamePrefix = "TableSortState:";
    
    /**
     * Identifiers that content sources report from getId; the template content returns
     * TABLE_CONTENT_TEMPLATE.
     */
    public static final int TABLE_CONTENT_NONE           = 0;
    public static final int TABLE_CONTENT_KIOSK          = 1;
    public static final int TABLE_CONTENT_VARIABLE       = 2;
    public static final int TABLE_CONTENT_TEMPLATE       = 3;
    
    public static final int TABLE_TYPE_PLAIN            = 0;
    public static final int TABLE_TYPE_ZOOM             = 1;
    public static final int TABLE_TYPE_FIXED            = 2;
    public static final int TABLE_TYPE_SWAP             = 3;
    public static final int TABLE_TYPE_SPLIT            = 4;
    public static final int TABLE_TYPE_PLAN_PAPER   = 10;
    
    /**
     * Makes the cleanup in _deallocate run only once, even when it is called again from finalize.
     */
    private transient boolean deallocated;
    
    /**
     * Taken from the component in reloadResource, so it is null before the first load and after
     * deallocation.
     */
    protected transient PSlideTable table;
    private transient ModelTableContentInterface tableContent;
    private transient ModelTableTypeInterface tableType;
    
    /**
     * Bridge handed to content sources. It reads the manager and the table from this model at each
     * call, so getVariableId only works after reloadResource has cached the table.
     */
    private transient ModelTableContentVariableListener contentListener
        = new ModelTableContentVariableListener() {

            @Override
            public void addVariableValueListener(
                    final ValueChangeListener aListener) {
                getManager().addVariableValueListener(aListener);
            }

            @Override
            public long getVariableId() {
                return table.getVariableId();
            }

            @Override
            public void removeVariableValueListener(
                    final ValueChangeListener aListener) {
                getManager().removeVariableValueListener(aListener);
            }

            @Override
            public void updateContent(
                    final ArrayList<HashMap<String, VariableValue>> aList,
                    final int aVariableCategory) {
                updateVariableText(aList, aVariableCategory);
            }

            @Override
            public SlideManagerInterface getManager() {
                return ModelTable.this.manager;
            }
        };
    
    @Override
    public void _deallocate() {
        // Type and content are released only if they implement Deallocate; otherwise their
        // references are kept.
        if (!this.deallocated) {
            this.deallocated = true;
            try {
                if (this.tableContent instanceof Deallocate) {
                    ((Deallocate) this.tableContent)._deallocate();
                    this.tableContent = null;
                }
                if (this.tableType instanceof Deallocate) {
                    ((Deallocate) this.tableType)._deallocate();
                    this.tableType = null;
                }
                this.table = null;
                this.contentListener = null;
            } catch (final Throwable ex) {
                // A failure while releasing is logged and does not stop the superclass cleanup
                // below.
                Logging.logWarning(ex);
            }
        }
        // The superclass cleanup runs on every call, not only the first.
        super._deallocate();
    }
    
    @Override
    protected void finalize() {
        // Runs the same run-once cleanup when the object is collected.
        this._deallocate();
        super.finalize();
    }
    
    @Override
    public String getModelName() {
        return "MODEL_TABLE";
    }
    
    public ModelTableContentVariableListener getTableContentListener() {
        return this.contentListener;
    }
    
    public void setTableContent(final ModelTableContentInterface aContent) {
        this.tableContent = aContent;
    }
    
    public ModelTableContentInterface getTableContent() {
        return this.tableContent;
    }
    
    public void setTableType(final ModelTableTypeInterface aType) {
        this.tableType = aType;
    }
    
    public ModelTableTypeInterface getTableType() {
        return this.tableType;
    }
    
    public PSlideTable getTable() {
        return this.table;
    }

    @Override
    public synchronized void loadResources() {
        // Only the first load with a table component goes through reloadResource; once the table
        // is cached, later calls use plain superclass loading.
        if ((this.component instanceof PSlideTable && this.table == null)) {
            this.reloadResource();
        } else {
            super.loadResources();
        }
    }
    
    /**
     * Caches the component as the table, then loads the type and content. Every path, including a
     * logged failure, reaches the superclass loadResources.
     */
    public void reloadResource() {
        try {
            this.table = (PSlideTable) this.component;
            // Outside display mode, studio mode seeds an empty table with one cell a quarter of
            // the table's height: a table 200 high gets a first row 50 high.
            if (!this.manager.isDisplayMode()) {
                if (this.manager.isStudioMode()
                        && this.table.getChildrenCount() == 0) {
                    final PSlideCell cell = new PSlideCell();
                    cell.setBounds(this.table.getX(), this.table.getY(),
                            this.table.getWidth(), this.table.getHeight() / 4d);
                    this.table.addChild(cell);
                }
                // Outside display mode, a table whose root is not a SlideLinkedPaper stops here
                // after a relayout. Type and content loading therefore run only in display mode or
                // for linked-paper tables.
                if (!(this.table.getRootComponent() instanceof SlideLinkedPaper)) {
                    this.table.invalidateLayout();
                    super.loadResources();
                    return;
                }
            }
            // With neither a type nor content, or with no cells to fill, only the base resources
            // are loaded.
            if (this.tableType == null && this.tableContent == null) {
                super.loadResources();
                return;
            }
            if (this.table.getChildrenCount() == 0) {
                super.loadResources();
                return;
            }
            if (this.tableType != null) {
                this.tableType.loadResource();
            }
            if (this.tableContent != null) {
                this.tableContent.loadResource();
            }
            // The relayout is queued on the Swing event thread instead of running on the calling
            // thread.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    ModelTable.this.table.invalidateLayout();
                }
            });
        } catch (final Throwable ex) {
            Logging.logWarning(ex);
        }
        super.loadResources();
    }
    
    @Override
    public void enableActions() {
        // do nothing
    }
    
    /**
     * Does nothing without a type. When the type reports a changed order, rows are reloaded and
     * the full paint is revalidated; otherwise only bounds are invalidated and the table
     * repainted.
     */
    public synchronized void resortTable() {
        if (this.tableType != null) {
            if (this.tableType.resortTable()) {
                this.loadTableRowResource();
                this.table.invalidateFullBounds();
                this.table.validateFullPaint();
                this.table.repaint();
            } else {
                this.table.invalidateFullBounds();
                this.table.repaint();
            }
        }
    }
    
    /**
     * Disable painting for tables and cells with variables, which are empty
     * or have no values.
     */
    @Override
    public boolean isPaintingEnabled() {
        // Studio mode always paints. Elsewhere a missing type disables painting, and a table
        // marked hidden on the document is skipped while its type reports empty.
        if (!super.isPaintingEnabled()) {
            return false;
        }
        if (this.manager.isStudioMode()) {
            return true;
        }
        if (this.tableType == null) {
            return false;
        }
        // disable painting of empty tables with variables
        if (this.table.getHiddenOnDocument() && this.tableType.isEmpty()) {
            return false;
        }
        return true;
    }
    
    /**
     * Passes the variable values to the table type, or repaints the table if
     * no table type is set.
     */
    public void updateVariableText(
            final ArrayList<HashMap<String, VariableValue>> aList,
            final int aCategory) {
        if (this.tableType != null) {
            this.tableType.setTableContent(aList, aCategory);
        } else {
            this.table.invalidateFullBounds();
            this.table.validateFullPaint();
            this.table.repaint();
        }
    }

    /**
     * Reloads the base resources after a resort. Events are re-enabled only in player mode, and
     * the repaint is issued here only when already on the event thread.
     */
    protected synchronized void loadTableRowResource() {
        super.loadResources();
        if (this.manager != null && this.manager.isPlayerMode()) {
            this.enableEvents();
        }
        if (SwingUtilities.isEventDispatchThread()) {
            this.table.repaint();
        }
    }
    
    public void handleCellPressed(final int aIndex) {
        if (!this.deallocated && this.manager != null) {
            return;
        }
    }
    
    /**
     * Needs a table type; the type works out the index of the given cell node.
     */
    public int getCellIndex(final PNode aCellComponent) {
        return this.tableType.getCellIndex(aCellComponent);
    }
    
    public void handleCellReleased(final int aIndex) {
    }

}
