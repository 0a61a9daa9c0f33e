/*
 * A modal dialog that lists paper signs in a table whose first row is a group row controlling the
 * printed and decorated flags of every sign at once. Each group value is a Boolean: true or false
 * when all signs agree, null when they are mixed or there are none. It is recomputed after any
 * single row changes, and setting a group cell pushes the value to every sign. The inner table
 * model reads and writes the dialog's array and group fields directly, so edits change the objects
 * passed to the constructor in place, and getPaperSigns returns that same array. Callers run
 * doDialog and then check isAccepted.
 */
package ch.valsatra.allenium.client.organizer.module.adapter.dialog.modal.papersign;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.gui.brushed.table.BrushedMetalTableModelAdapater;
import ch.valsatra.allenium.client.gui.brushed.table.renderer.TextRenderer;
import ch.valsatra.allenium.client.gui.brushed.table.renderer.ThreeStateCheckBoxRenderer;
import ch.valsatra.allenium.client.gui.dialog.modal.core.MiddlePanel;
import ch.valsatra.allenium.client.gui.dialog.modal.core.ModalDialog;
import ch.valsatra.allenium.gui.GuiConstants;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.Deallocate;

import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class PaperSignFilterDialog extends ModalDialog implements Deallocate
{

  private static final long serialVersionUID = -5140824691374999934L;

  private transient boolean deallocated;

  /**
   * Holds the caller's array itself, not a copy.
   */
  private PaperSignFilterDialogInterface[] paperSigns;

  /**
   * null means the signs disagree or the list is empty, and the three-state checkbox shows that.
   */
  private Boolean printGroupSelect;
  private Boolean decoratedGroupSelect;


  public PaperSignFilterDialog(PaperSignFilterDialogInterface[] aList)
  {
    super(2);
    paperSigns=aList;

    setTitle(AppEnv.getLocalizedString("TITLE_PAPER_SIGN_SELECTION"));

    MiddlePanel panel=getContentPanel();

    panel.add("p hfill vfill",createListPanel());
    panel.add("p",new JLabel());

    setButtonText(0,AppEnv.getLocalizedString("BUTTON_ACCEPT"));
    setButtonText(1,AppEnv.getLocalizedString("BUTTON_CANCEL"));

    // With an empty array both group values stay null.
    if (paperSigns.length>0) {
      printGroupSelect=paperSigns[0].isPrinted();
      decoratedGroupSelect=paperSigns[0].isDecorated();
    }

    updatePrintGroupSelect();
    updateDecoratedGroupSelect();
  }

  public void doDialog()
  {
    pack();
    centerDialog();
    setVisible(true);
  }

  public boolean isAccepted()
  {
    // Button 0 is the one labelled as accept in the constructor.
    if (getSelectedButton()==0)
    {
      return true;
    }
    return false;
  }

  public PaperSignFilterDialogInterface[] getPaperSigns()
  {
    return paperSigns;
  }

  /* (non-Javadoc)
   * @see ch.valsatra.util.Deallocate#_deallocate()
   */
  public void _deallocate()
  {
    if (!deallocated)
    {
      deallocated=true;

    }
  }

  /* (non-Javadoc)
   * @see java.lang.Object#finalize()
   */
  protected void finalize()
  {
    _deallocate();
    try
      {
        super.finalize();
      }
    catch (Throwable e)
    {
    }
  }

  /**
   * Columns 0 and 1 get three-state checkbox renderers, and columns 2 to 4 share a single text
   * renderer instance.
   */
  private JScrollPane createListPanel()
  {
    PaperSignFilterTableModel model=new PaperSignFilterTableModel();
    JTable table=new JTable(model);

    table.setOpaque(false);
    table.setFont(GuiConstants.PLAIN_FONT);
    // Row and column selection are off and only single cells can be selected.
    table.setRowSelectionAllowed(false);
    table.setColumnSelectionAllowed(false);
    table.setCellSelectionEnabled(true);

    TableColumnModel tcm=table.getColumnModel();
    TextRenderer textRenderer=new TextRenderer(model);

    TableColumn cm=tcm.getColumn(0);
    cm.setCellRenderer(new ThreeStateCheckBoxRenderer(model));
    cm=tcm.getColumn(1);
    cm.setCellRenderer(new ThreeStateCheckBoxRenderer(model));
    cm=tcm.getColumn(2);
    cm.setCellRenderer(textRenderer);
    cm=tcm.getColumn(3);
    cm.setCellRenderer(textRenderer);
    cm=tcm.getColumn(4);
    cm.setCellRenderer(textRenderer);

    JScrollPane scrollPane=new JScrollPane(table);
    scrollPane.setOpaque(false);
    scrollPane.getViewport().setOpaque(false);

    return scrollPane;
  }

  /**
   * Starts from the first sign's flag and switches to null at the first disagreement; flags true,
   * true, false give null, and true, true give true.
   */
  private void updatePrintGroupSelect()
  {
    if (paperSigns.length>0)
    {
      printGroupSelect=paperSigns[0].isPrinted();
    }
    for (PaperSignFilterDialogInterface ps : paperSigns)
    {
      if ((printGroupSelect!=null)&&(printGroupSelect!=ps.isPrinted()))
      {
        printGroupSelect=null;
        break;
      }
    }
  }

  /**
   * Works the same way as updatePrintGroupSelect, but on the decorated flag.
   */
  private void updateDecoratedGroupSelect()
  {
    if (paperSigns.length>0)
    {
      decoratedGroupSelect=paperSigns[0].isDecorated();
    }
    for (PaperSignFilterDialogInterface ps : paperSigns)
    {
      if ((decoratedGroupSelect!=null)&&
          ((decoratedGroupSelect.booleanValue())!=(ps.isDecorated())))
      {
        decoratedGroupSelect=null;
        break;
      }
    }
  }

  /**
   * A null (mixed) group value leaves every sign as it is; otherwise the value is copied into each
   * sign.
   */
  private void updatePrintCheckbox()
  {
    if (printGroupSelect!=null)
    {
      for (PaperSignFilterDialogInterface ps : paperSigns)
      {
        ps.setPrinted(printGroupSelect);
      }
    }
    else
    {
      return;
    }
  }

  /**
   * Works the same way as updatePrintCheckbox, but on the decorated flag.
   */
  private void updateDecoratedCheckBox()
  {
    if (decoratedGroupSelect!=null)
    {
      for (PaperSignFilterDialogInterface ps : paperSigns)
      {
        ps.setDecorated(decoratedGroupSelect);
      }
    }
    else
    {
      return;
    }
  }

  /**
   * Row 0 is the group row; any row r above 0 shows paperSigns[r-1], so the column order here must
   * match the renderers set in createListPanel.
   */
  class PaperSignFilterTableModel extends BrushedMetalTableModelAdapater
  {
    private static final long serialVersionUID = -6488770100637763955L;
    private String[] columnNames=new String[] {
      AppEnv.getLocalizedString("LABEL_TABLE_COLUMN_PRINTED"),
      AppEnv.getLocalizedString("LABEL_TABLE_COLUMN_DECORATED"),
      AppEnv.getLocalizedString("LABEL_TABLE_COLUMN_IDENTIFIER"),
      AppEnv.getLocalizedString("LABEL_TABLE_COLUMN_PRODUCT"),
      AppEnv.getLocalizedString("LABEL_TABLE_COLUMN_FORMAT")
    };

    public int getColumnCount()
    {
      return columnNames.length;
    }

    public int getRowCount()
    {
      // One extra row for the group row, so three signs give four rows.
      return paperSigns.length+1;
    }

    public String getColumnName(int col)
    {
      return columnNames[col];
    }

    public Object getValueAt(int row, int col)
    {
      // The group row shows only the two group values, and its text columns stay empty.
      if (row == 0)
      {
        switch (col)
        {
          case 0:
            return printGroupSelect;
          case 1:
            return decoratedGroupSelect;
          default:
            return "";
        }
      }
      else
      {
        switch (col)
        {
          case 0:
            return paperSigns[row-1].isPrinted();
          case 1:
            return paperSigns[row-1].isDecorated();
          case 2:
            return paperSigns[row-1].getIdentifier();
          case 3:
            return paperSigns[row-1].getProduct();
          case 4:
            return paperSigns[row-1].getFormat();
          default:
            return "";
        }
      }
    }

    /**
     * Declaring Boolean for columns 0 and 1 lets the table treat them as checkbox columns.
     */
    public Class<?> getColumnClass(int col)
    {
      if ((col == 0)||(col==1))
      {
        return Boolean.class;
      }
      return String.class;
    }

    /**
     * Group checkboxes are always editable; a sign's checkboxes are editable unless the sign is
     * disabled; text columns are never editable.
     */
    public boolean isCellEditable(int row, int col)
    {
      if (row==0)
      {
        if ((col==0)||(col==1))
        {
          return true;
        }
      }
      else
      {
        if ((col==0)||(col==1))
        {
          if (paperSigns[row-1].isDisabled())
          {
            return false;
          }
          return true;
        }
      }
      return false;
    }

    /**
     * In the group row only the checkbox cells are enabled; in sign rows every cell follows the
     * sign's disabled flag.
     */
    public boolean isCellDisabled(int row, int col)
    {
      if (row==0)
      {
        if ((col==0)||(col==1))
        {
          return false;
        }
        return true;
      }
      return paperSigns[row-1].isDisabled();
    }

    public void setValueAt(Object value, int row, int col)
    {
      if (row==0)
      {
        if (col==0)
        {
          printGroupSelect=(Boolean)value;
          updatePrintCheckbox();
          // Repaints the group row and every sign row, since each sign may have just changed.
          fireTableRowsUpdated(0,paperSigns.length+1);
        }
        else if (col==1)
        {
          decoratedGroupSelect=(Boolean)value;
          updateDecoratedCheckBox();
          fireTableRowsUpdated(0,paperSigns.length+1);
        }
      }
      else
      {
        if (col==0)
        {
          // After one sign changes, the group value is recomputed so the group checkbox shows
          // agreement or a mix.
          paperSigns[row-1].setPrinted((Boolean)value);
          updatePrintGroupSelect();
          // column -1 marks all columns of the group row as updated
          fireTableCellUpdated(0,-1);
        }
        else if (col==1)
        {
          paperSigns[row-1].setDecorated((Boolean)value);
          updateDecoratedGroupSelect();
          // column -1 marks all columns of the group row as updated
          fireTableCellUpdated(0,-1);
        }
      }
    }

    /**
     * Adding, inserting and deleting rows do nothing, so the row count changes only with the
     * array.
     */
    public void addRow()
    {
    }

    public void insertRow(int aRow)
    {
    }

    public void deleteRow(int aRow)
    {
    }

    /**
     * No shape conversion is done for this table; it returns null.
     */
    public byte[] convertShape(AcpNodeRecord aRecord)
    throws IOException, ParserConfigurationException, SAXException
    {
      return null;
    }
  }

}
