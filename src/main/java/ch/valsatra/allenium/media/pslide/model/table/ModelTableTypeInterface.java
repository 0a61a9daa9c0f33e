package ch.valsatra.allenium.media.pslide.model.table;

import talnora.protocol.variable.VariableValue;

import edu.umd.cs.piccolo.PNode;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Contract for table types. getId tells them apart: 0 for plain and 10 for plain paper.
 */
public interface ModelTableTypeInterface {

  public int getId();

  public int getSize();

  /**
   *
   * @param aList ArrayList
   * @param aCategory int variable category
   */
  public void setTableContent(ArrayList<HashMap<String, VariableValue>> aList, int aCategory);

  public boolean resortTable();

  /**
   * Setup the table from the persistent state
   */
  public void loadResource();

  /**
   * Update the table graphics
   */
  public void updateTableRowCount();

  /**
   *
   * @param aIndex int
   * @param aName String
   * @return String
   */
  public String getValue(int aIndex, String aName);

  /**
   * Index of the row in the value list, or -1 if the node is not inside a row.
   */
  public int getCellIndex(PNode aCell);

  /**
   * Returns true if the presentation does not have live content
   */
  public boolean isEmpty();

  public void enableEvents();

  public void disableEvents();

}
