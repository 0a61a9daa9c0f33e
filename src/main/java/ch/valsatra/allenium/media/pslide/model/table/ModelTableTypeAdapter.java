/*
 * Shows a list of rows, each a map from cell name to VariableValue, as cloned table cells in a
 * slide table. setTableContent keeps the incoming list and then runs a fixed pipeline:
 * discriminator filter into valueList, the removeDuplicated hook, sorting, dropping elapsed rows
 * in hide-elapsed mode, and finally the subclass's createTableContent. Rows are clones of a
 * template cell that loadResource takes out of the table, so createTableRow needs loadResource to
 * have run first. Rows are built by a batch job: its background step fills cells until an index or
 * the table height runs out, and its event-thread step passes them to a listener.
 */
package ch.valsatra.allenium.media.pslide.model.table;

import talnora.protocol.variable.VariableValue;

import ch.valsatra.allenium.media.pslide.SlideInterface;
import ch.valsatra.allenium.media.pslide.SlideReviseValueInterface;
import ch.valsatra.allenium.media.pslide.component.PSlideCell;
import ch.valsatra.allenium.media.pslide.component.PSlidePicture;
import ch.valsatra.allenium.media.pslide.component.PSlideTable;
import ch.valsatra.allenium.media.pslide.util.DiscriminatorValue;
import ch.valsatra.allenium.protocol.variable.VariableSortUtility;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;
import ch.valsatra.runtime.threadpool.ThreadPoolJobAdapter;
import ch.valsatra.util.ValsaTraDateInterface;
import ch.valsatra.util.Deallocate;
import ch.valsatra.util.Logging;
import ch.valsatra.util.SystemUtility;

import edu.umd.cs.piccolo.PNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

public abstract class ModelTableTypeAdapter
    implements ModelTableTypeInterface, Deallocate {

  //...Scroll modes
  public static final int SCROLL_MODE_NONE = 0;
  /**
   * Only this mode makes filterHideElapsed and processCurrentClockChanaged act; the String form of
   * setScrolling never selects it.
   */
  public static final int SCROLL_MODE_HIDE_ELAPSED = 1;
  public static final int SCROLL_MODE_ACTUAL_TIME = 2;

  /**
   * Guards _deallocate so it runs once; replaceTableRows and createTableRow also check it, so rows
   * that arrive after teardown are freed rather than shown.
   */
  private transient boolean deallocated;

  /* model */
  protected transient ModelTable model;

  /* table content */
  protected transient ArrayList<HashMap<String, VariableValue>> originalValueList;
  /**
   * originalValueList is the unfiltered input, and each re-filter starts from it; valueList is the
   * filtered, sorted view that row indexes, getValue and getSize refer to.
   */
  protected transient ArrayList<HashMap<String, VariableValue>> valueList;
  /**
   * Passed to getReviseName, which picks the cell name each row component reads its value from.
   */
  protected transient int valueCategory;

  /* row for cloning */
  protected PSlideCell row;

  /* cell sort */
  protected DiscriminatorValue discriminator = new DiscriminatorValue();
  protected String[] modelSortCellOrder;
  /**
   * Zero or less means no sorting, 1 sorts ascending, and any other positive value sorts with the
   * ascending flag false.
   */
  protected int modelSortMode;

  protected String modelRemoveDuplicated;

  protected String modelTableName;

  //...scrolling
  protected int modelScrollMode;
  /**
   * Cell whose time string is compared with the formatted clock when elapsed rows are hidden.
   */
  protected String modelScrollTimeFilterCellName;
  protected int modelScrollFallBackTimeout;
  protected String modelScrollEditFieldName;

  /**
   * At most one pending row job; starting a new one stops the previous one first.
   */
  private TableRowBuilderTask rowBuilderTask;

  protected ModelTableTypeAdapter(ModelTable aModel) {
    model = aModel;
  }

  /**
   * Stops the pending row job before nulling the model and the lists that its background step
   * reads.
   */
  public void _deallocate() {
    if(deallocated == false) {
      deallocated = true;

      stopTableRowBuilderTask();

      if (row != null) {
        row._deallocate();
        row = null;
      }

      originalValueList = null;
      valueList = null;
      model = null;

      discriminator = null;
      modelRemoveDuplicated = null;
      modelTableName = null;
      modelScrollTimeFilterCellName = null;
      modelScrollEditFieldName = null;

    }
  }

  protected void finalize() {
    _deallocate();
    try {
      super.finalize();
    }
    catch (Throwable e) {}
  }

  public int getSize() {
    return valueList == null ? 0 : valueList.size();
  }

  /**
   * Reruns the whole pipeline from originalValueList on each clock change. Rows are rebuilt only
   * when the resulting list differs from the previous one, so a tick that changes nothing does not
   * restart the row job.
   */
  protected void processCurrentClockChanaged(long aTime) {
    if (modelScrollMode != SCROLL_MODE_HIDE_ELAPSED) {
      return;
    }

    if (originalValueList == null) {
      return;
    }

    // filterDiscriminatorCellValues always assigns a new list, so this reference still holds the
    // previous result for the comparison below.
    ArrayList<HashMap<String, VariableValue>> currentList = valueList;

    filterDiscriminatorCellValues();
    removeDuplicated();
    sortValueList();

    filterHideElapsed();

    if (SystemUtility.equalArray(currentList, valueList) == false) {
      createTableContent();
    }
  }

  public void setTableName(String aName) {
    modelTableName = aName;
  }

  public String getTableName() {
    return modelTableName;
  }

  /**
   * Takes only the first PSlideCell child as the row template. It is removed from the table so it
   * is not shown as a data row, and its variable content is cleared before cloning.
   */
  public void loadResource() {
    modelTableName = model.getComponent().getObjectName();

    Iterator iter = model.table.getChildrenIterator();
    while (iter.hasNext()) {
      PNode child = (PNode) iter.next();
      if (child instanceof PSlideCell) {
        row = (PSlideCell) child;

        /* remove the template row from the table */
        model.table.removeChild(child);

        clearVariableComponents(row);
        break;
      }
    }
  }

  /**
   * A single row whose values are all null or empty counts as no rows. For example, [{name:""}]
   * leaves an empty table rather than one blank row.
   */
  public final void setTableContent(ArrayList<HashMap<String, VariableValue>> aList, int aCategory) {

    if (isSingleLineEmptyList(aList)) {
      originalValueList = new ArrayList<HashMap<String, VariableValue>> ();
    }
    else {
      originalValueList = aList;
    }

    valueCategory = aCategory;

    filterDiscriminatorCellValues();
    removeDuplicated();
    sortValueList();

    filterHideElapsed();

    createTableContent();
  }

  /**
   * Example: [{a:"", b:null}] gives true, [{a:"x"}] gives false, and any list with two rows gives
   * false. A single row with no cells at all also gives true.
   */
  private boolean isSingleLineEmptyList(ArrayList<HashMap<String, VariableValue>> aList) {
    if (aList != null && aList.size() == 1) {
      HashMap<String, VariableValue> map = aList.get(0);
      for (VariableValue vv : map.values()) {
        String v = vv.getVariableValue();
        if (v != null && v.length() > 0) {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  /**
   * aIndex is a position in the filtered and sorted valueList, not in the original input. It
   * yields null past the end or when the row lacks the named cell.
   */
  public String getValue(int aIndex, String aName) {
    if (valueList == null) {
      return null;
    }

    if (aIndex >= valueList.size()) {
      return null;
    }

    HashMap<String, VariableValue> value = valueList.get(aIndex);

    VariableValue item = value.get(aName);
    if (item == null) {
      return null;
    }
    else {
      return item.getVariableValue();
    }
  }

  /**
   * Removes and frees every child from index 1 upward and keeps child 0. Any failure, including a
   * child that is not a PSlideCell, is reported on the info bus.
   */
  public void updateTableRowCount() {
    try {
      PSlideTable table = model.getTable();

      int size = table.getChildrenCount();

      for (int i = size - 1; i >= 1; i--) {
        PSlideCell r = (PSlideCell) table.getChild(i);
        table.removeChild(r);
        r._deallocate();
      }
    }
    catch (Throwable ex) {
      AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
    }
  }

  protected abstract void createTableContent();

  /**
   * Re-sorts the current filtered list without re-filtering it and rebuilds the rows. The return
   * value is false in every case.
   */
  public boolean resortTable() {
    if (valueList == null || valueList.size() == 0) {
      return false;
    }

    sortValueList();
    createTableContent();
    return false;
  }

  protected void sortValueList() {
    if (modelSortMode <= 0 || modelSortCellOrder == null) {
      return;
    }

    valueList = VariableSortUtility.sortVariableValueList(
        modelSortCellOrder, modelSortMode == 1, valueList);
  }

  /**
   * Walks the children backwards, so removing one does not shift indexes that are still to be
   * visited. Every old PSlideCell is freed before the new cells are appended in list order.
   */
  protected void replaceTableRows(ArrayList<PSlideCell> aList) {
    if (deallocated) {
      if (aList != null) {
        for (PSlideCell cell : aList) {
          cell._deallocate();
        }
        aList.clear();
        aList = null;
      }
      return;
    }

    //...remove old cells
    {
      int length = model.table.getChildrenCount();
      for (int i = length - 1; i >= 0; i--) {
        PNode comps = model.table.getChild(i);
        if (comps instanceof PSlideCell) {
          model.table.removeChild(comps);
          //...deallocate the table cell:
          try {
            PSlideCell cell = (PSlideCell) comps;
            cell._deallocate();
          }
          catch (Throwable ex) {
            Logging.logWarning(ex);
          }
        }
      }
    }

    if (aList != null) {
      for (PSlideCell cell : aList) {
        model.table.addChild(cell);
      }
    }
  }

  /**
   * Builds one row: the template is cloned, the background alternates by parity (row 3 gets index
   * 1), models are loaded, values from valueList[aIndex] are filled in, and resources are loaded
   * last. It returns null once deallocated.
   */
  protected PSlideCell createTableRow(int aIndex) {
    if (deallocated) {
      return null;
    }

    PSlideCell cell = (PSlideCell) row.clone();
    cell.setBackgroundIndex(aIndex % 2);

    if (model != null) {
      cell.loadModels(model.getManager());
    }

    if (valueList != null) {
      setTableRowContent(cell, valueList.get(aIndex), valueCategory);
    }

    if (model != null) {
      cell.getModel().loadResources();
    }
    return cell;
  }

  /**
   * Only direct children that implement SlideInterface are filled. A child with no cell name for
   * the category is left as it is, and a missing cell value is written as "". Per-child failures
   * such as a failed cast are logged and skipped, and the method returns true in every case.
   */
  protected boolean setTableRowContent(PSlideCell aRow,
                                       HashMap<String, VariableValue> revises,
                                       int aCategory) {
    int ncomps = aRow.getChildrenCount();
    int j;
    for (j = 0; j < ncomps; j++) {
      PNode c = aRow.getChild(j);

      if (c instanceof SlideInterface) {
        try {
          SlideReviseValueInterface si = (SlideReviseValueInterface) c;
          String reviseName = si.getReviseName(aCategory);

          if (reviseName == null) {
            continue;
          }

          VariableValue revise = (VariableValue) revises.get(reviseName);
          if (revise == null) {
            si.setVariableValue("");
          }
          else {
            String value = revise.getVariableValue();

            si.setVariableValue(value);
          }
        }
        catch (Throwable ex) {
          Logging.logWarning(ex);
        }
      }
    }
    return true;
  }

  /**
   * Splits a comma list: "time,name" gives ["time","name"], and StringTokenizer drops empty
   * tokens, so "a,,b" gives ["a","b"]. When the mode is zero or less or the list is empty, only
   * the mode changes and the earlier cell order stays.
   */
  public void setSort(String aSortCellList, int aMode) {
    modelSortMode = aMode;

    if (modelSortMode <= 0 ||
        aSortCellList == null ||
        aSortCellList.length() <= 0) {
      return;
    }

    StringTokenizer tokens = new
        StringTokenizer(aSortCellList, ",");
    modelSortCellOrder = new String[tokens.countTokens()];

    for (int i = 0; i < modelSortCellOrder.length; i++) {
      modelSortCellOrder[i] = tokens.nextToken();
    }
  }

  public void setSort(String[] aSortCellList, int aMode) {
    modelSortMode = aMode;
    modelSortCellOrder = aSortCellList;
  }

  public int getSortMode() {
    return modelSortMode;
  }

  public boolean isSortAscending() {
    if (modelSortMode == 1) {
      return true;
    }
    else {
      return false;
    }
  }

  public String getRemoveDuplicated() {
    return modelRemoveDuplicated;
  }

  public void setRemoveDuplicated(String aValue) {
    modelRemoveDuplicated = aValue;
  }

  /**
   * Joins the sort cells with commas, the reverse of the String setSort. It returns "" when there
   * is no order.
   */
  public String getSortCells() {
    StringBuffer sb = new StringBuffer();

    if (modelSortCellOrder != null) {
      for (int i = 0; i < modelSortCellOrder.length; i++) {
        if (i > 0) {
          sb.append(',');
        }
        sb.append(modelSortCellOrder[i]);
      }
    }
    return sb.toString();
  }

  public String[] getSortCellList() {
    return modelSortCellOrder;
  }

  public void setScrolling(int aMode,
                           String aTimeColumn,
                           int aFallBackTimeout) {
    modelScrollMode = aMode;
    modelScrollTimeFilterCellName = aTimeColumn;
    modelScrollFallBackTimeout = aFallBackTimeout;
  }

  /**
   * A non-empty column name selects actual-time mode with that column; null or "" selects no
   * scrolling and clears the column.
   */
  public void setScrolling(String aAutoScroll,
                           int aFallBackTimeout) {
    if (aAutoScroll == null || aAutoScroll.length() == 0) {
      modelScrollMode = SCROLL_MODE_NONE;
      modelScrollTimeFilterCellName = null;
    }
    else {
      modelScrollMode = SCROLL_MODE_ACTUAL_TIME;
      modelScrollTimeFilterCellName = aAutoScroll;
    }
    modelScrollFallBackTimeout = aFallBackTimeout;
  }

  public int getScrollMode() {
    return modelScrollMode;
  }

  public String getScrollActualTime() {
    return modelScrollTimeFilterCellName;
  }

  public int getScrollFallBackTimeout() {
    return modelScrollFallBackTimeout;
  }

  public String getScrollEditFieldName() {
    return modelScrollEditFieldName;
  }

  public void setScrollEditFieldName(String aName) {
    modelScrollEditFieldName = aName;
  }

  public DiscriminatorValue getDiscriminator() {
    return discriminator;
  }

  public void setDiscriminator(DiscriminatorValue aDiscriminator) {
    discriminator = aDiscriminator;
  }

  /**
   * Keeps the rows the discriminator accepts, or all rows when it is not valid. The result is
   * always a fresh list, so later sorting does not reorder originalValueList, although both lists
   * hold the same map objects.
   */
  protected void filterDiscriminatorCellValues() {
    valueList = new ArrayList<HashMap<String, VariableValue>> ();

    Iterator<HashMap<String, VariableValue>> iter =
        originalValueList.iterator();

    boolean nodiscriminator = !discriminator.isValid();
    while (iter.hasNext()) {
      HashMap<String, VariableValue> iterValue =
          iter.next();

      if (nodiscriminator ||
          discriminator.satisfied(iterValue)) {
        valueList.add(iterValue);
      }
    }
  }

  /**
   * No-op hook in this class; it runs between filtering and sorting.
   */
  protected void removeDuplicated() {
  }

  protected void filterHideElapsed() {
    if (modelScrollMode != SCROLL_MODE_HIDE_ELAPSED) {
      return;
    }

    if (modelScrollTimeFilterCellName == null ||
        modelScrollTimeFilterCellName.length() == 0) {
      return;
    }

    {
      String currentTime = null;

      Iterator<HashMap<String, VariableValue>> iter =
          valueList.iterator();

      while (iter.hasNext()) {
        HashMap<String, VariableValue> cells =
            iter.next();
        VariableValue cellTime = cells.get(
            modelScrollTimeFilterCellName);
        if (cellTime == null || cellTime.getVariableValue() == null) {
          continue;
        }

        // get (current-clock - post-visible-time)
        ValsaTraDateInterface date = null;
        try {
          VariableValue vv = cells.get("auto-generated-postvisibletime");
          if (vv != null) {
            String followUpStr = vv.getVariableValue();
            long time = Long.parseLong(followUpStr);

            date = model.getManager().getCurrentClock().clone();
            // The cast binds before the division: 30000 gives -30 seconds, and 1500 truncates to
            // -1.
            date.addSecond(-(int) time / 1000);
          }
        }
        catch (Throwable ex) {
          AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
        }

        //...currentClock if post-visible-date is not defined
        if (date == null) {
          // Reached when the row has no post-visible time or parsing it failed, which was reported
          // above.
          date = model.getManager().getCurrentClock();
        }
        currentTime = date.format(cellTime.getSortTimeFormat());

        String variableValue = cellTime.getVariableValue();
        // String comparison, so ordering depends on the sort time format producing strings that
        // sort in time order.
        if (variableValue.compareTo(currentTime) < 0) {
          iter.remove(); // hide elapsed event
        }
      }
    }
  }

  public void enableEvents() {}

  public void disableEvents() {}

  public boolean isEmpty() {
    return valueList == null || valueList.size() == 0;
  }

  /* remove all variable contents from row */
  private void clearVariableComponents(PSlideCell aRow) {
    Iterator iter = aRow.getChildrenIterator();
    while (iter.hasNext()) {
      Object c = iter.next();
      if (c instanceof SlideReviseValueInterface) {
        try {
          SlideReviseValueInterface si = (SlideReviseValueInterface) c;

          if(si.getVariableCategory() == 4
              ||
              si.getVariableCategory() == 2) {
            si.setVariableValue("");
          }
          if(c instanceof PSlidePicture
              &&
              (si.getVariableCategory() == 4
              || si.getVariableCategory() == 2)
          ) {
            PSlidePicture image = (PSlidePicture)c;
            image.flush();
          }
        }
        catch (Throwable ex) {
          Logging.logWarning(ex);
        }
      }
    }
  }

  /**
   * Walks up the parents to the enclosing PSlideCell, takes its position among its parent's
   * children and adds getStartIndex. For example, the third child with start 0 gives 2. The result
   * is -1 when the node is not inside a cell or the cell has no parent.
   */
  @Override
  public int getCellIndex(PNode aNode) {
    int index = -1;
    PNode cell = aNode.getParent();
    while (cell != null && cell instanceof PSlideCell == false) {
      cell = cell.getParent();
    }

    if (cell != null) {
      PNode table = cell.getParent();
      if (table != null) {
        index = table.indexOfChild(cell);
        if (index >= 0) {
          index += getStartIndex();
        }
      }
    }
    return index;
  }

  /**
   * Default start index is 0
   * @return int
   */
  protected int getStartIndex() {
    return 0;
  }

  /**
   * An end index of 0 means rows are built until the table height is filled. No job is queued once
   * the model is null, as it is after deallocation.
   */
  public void startTableRowBuilderTask(int aStartIndex,
                                       int aEndIndex,
                                       TableRowBuilderListener aListener) {
    stopTableRowBuilderTask();
    if (model != null) {
      rowBuilderTask = new TableRowBuilderTask(aListener,
          aStartIndex,
          aEndIndex);
      AppEnv.addBatchJob(rowBuilderTask);
    }
  }

  public void stopTableRowBuilderTask() {
    if (rowBuilderTask != null) {
      AppEnv.removeBatchJob(rowBuilderTask.getId());
    }
    rowBuilderTask = null;
  }

  /**
   * Receives the built cells and the sum of their rounded heights in the event thread; the
   * listener then owns the cells.
   */
  public interface TableRowBuilderListener {
    public void tableRowBuilderListenerCompleted(
        ArrayList<PSlideCell> aList, int aTotalHeight);
  }

  private class TableRowBuilderTask
      extends ThreadPoolJobAdapter {

    private String id;
    private int startindex;
    private int endindex;
    private ArrayList<PSlideCell> rows;
    private int totalRowHeight;
    private TableRowBuilderListener listener;

    public TableRowBuilderTask(TableRowBuilderListener aListener,
                               int aStartIndex,
                               int aEndIndex) {
      // The id includes the adapter's string form, so stopTableRowBuilderTask can remove this job
      // by id.
      id = "ModelTableAdapter::TableRowBuilderTask:" + ModelTableTypeAdapter.this;
      listener = aListener;
      startindex = aStartIndex;
      endindex = aEndIndex;
    }

    public String getId() {
      return id;
    }

    /**
     * Example with a table 100 high and rows 40 high, endindex 0: rows go at y offsets 0 and 40,
     * the third would reach 120, so it is freed and building ends with totalRowHeight 80. A
     * positive endindex is exclusive, so start 0 and end 3 build rows 0 to 2 without a height
     * limit.
     */
    public void executeInBackground() throws InterruptedException {
      if (isCancelled()) {
        return;
      }

      if (model.getTable() == null) {
        return;
      }

      rows = new ArrayList<PSlideCell>();

      int valueListSize = valueList.size();
      int index = startindex;
      boolean done = false;
      totalRowHeight = 0;
      int tableHeight = (int) model.getTable().getHeight();
      double tableY = model.getTable().getY();

      while (index < valueListSize && done == false && isCancelled() == false) {
        PSlideCell cell = null;

        try {
          if (endindex > 0 && index == endindex) {
            done = true;
          }
          else {
            cell = createTableRow(index);

            if (cell != null) {
              int cellheight = (int) Math.round(cell.getHeight());

              if (endindex == 0 && tableHeight < (totalRowHeight + cellheight)) {
                cell._deallocate(); // no more space
                done = true;
              }
              else {
                cell.setY(tableY + totalRowHeight);
                rows.add(cell);
                totalRowHeight += cellheight;
              }
            }
            index++;
          }
        }
        catch (Throwable ex) {
          // Advances even when a row fails, so one bad row is skipped and cannot stall the loop.
          index++;

          Logging.logException(ex);

          if (cell != null) {
            cell._deallocate(); // dealloc error row
          }
        }
      }
    }

    /**
     * A cancelled job frees the rows it built. Otherwise the rows go to the listener, and the
     * reference is dropped in both cases.
     */
    public void executeInEventThread() {
      if (isCancelled()) {
        if (rows != null) {
          for (PSlideCell cell :rows) {
            cell._deallocate();
          }
          rows.clear();
        }
      }
      else {
        listener.tableRowBuilderListenerCompleted(rows, totalRowHeight);
      }
      rows = null;
    }
  }

}
