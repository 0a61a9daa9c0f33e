/*
 * Table type with id 10 that fills the table from the first filtered row until its height is used.
 * createTableContent runs the shared row builder with start 0 and no end index. The listener
 * either frees late rows after deallocation or replaces the table's cells with them and repaints.
 */
package ch.valsatra.allenium.media.pslide.model.table;

import ch.valsatra.allenium.media.pslide.component.PSlideCell;

import java.util.ArrayList;

public class ModelTableTypePlainPaper extends ModelTableTypeAdapter{

  /**
   * Checked by the listener so that rows built after teardown are freed rather than added to the
   * table.
   */
  private transient boolean deallocated;

  private transient int startIndex;

	public ModelTableTypePlainPaper(ModelTable mo) {
		super(mo);
	}

  public void _deallocate() {
    if(deallocated == false) {
      deallocated = true;
    }
    super._deallocate();
  }

  protected void finalize() {
    _deallocate();
    super.finalize();
  }

  public int getId() {
		return 10;
	}

  protected void createTableContent() {
    startIndex = 0;
    startTableRowBuilderTask(startIndex,
                             0, // no end index: fill the table height
                             new PlainTableRowBuilder());
  }

  /**
   * Stays 0 because createTableContent resets it, so cell indexes equal child positions.
   */
  protected int getStartIndex() {
    return startIndex;
  }

  private class PlainTableRowBuilder implements TableRowBuilderListener{

    public void tableRowBuilderListenerCompleted(ArrayList<PSlideCell> aList,
                                                 int aTotalHeight) {
      if(deallocated) {
        for (PSlideCell cell :aList) {
          cell._deallocate();
        }
        aList.clear();
        return;
      }

      replaceTableRows(aList);
      model.table.invalidateFullBounds();
      model.table.validateFullPaint();
      model.table.repaint();
    }
  }

}
