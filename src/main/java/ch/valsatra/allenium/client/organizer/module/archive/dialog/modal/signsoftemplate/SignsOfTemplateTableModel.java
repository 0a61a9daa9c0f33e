/*
 * Holds the table data column by column: each TemplateSheetColumn carries a header, a type and a
 * value array, and row r is index r in every array. The constructor copies the given array,
 * installs this model on the table and picks a renderer and editor per column type. Every row
 * operation first stops an active edit, then replaces each column's array with a resized copy,
 * then fires a full data-changed event. All columns are expected to have the same length, since
 * the row count is read from column 0.
 */
package ch.valsatra.allenium.client.organizer.module.archive.dialog.modal.signsoftemplate;

import ch.valsatra.allenium.client.gui.brushed.table.BrushedMetalTable;
import ch.valsatra.allenium.client.gui.brushed.table.BrushedMetalTableModelAdapater;
import ch.valsatra.allenium.client.gui.brushed.table.renderer.ImageEditor;
import ch.valsatra.allenium.client.gui.brushed.table.renderer.ImageRenderer;
import ch.valsatra.allenium.client.gui.brushed.table.renderer.MultilineHeaderRenderer;
import ch.valsatra.allenium.client.gui.brushed.table.renderer.TextEditor;
import ch.valsatra.allenium.client.gui.brushed.table.renderer.TextRenderer;
import ch.valsatra.allenium.client.organizer.module.archive.dialog.modal.signsoftemplate.renderer.CompTableEditor;
import ch.valsatra.allenium.client.organizer.module.archive.dialog.modal.signsoftemplate.renderer.CompTableRenderer;
import ch.valsatra.allenium.client.util.slide.SignOfTemplateUtility;
import ch.valsatra.allenium.client.util.slide.TemplateSheetColumn;
import ch.valsatra.util.copy.DeepCopy;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.CellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SignsOfTemplateTableModel extends BrushedMetalTableModelAdapater {
	
	private static final long serialVersionUID = 9153876568536197623L;

	private transient TemplateSheetColumn[] sheet;
	
	private transient TextRenderer textRenderer;
	private transient TextEditor textEditor;
	
	private transient ImageRenderer imageRenderer;
	private transient ImageEditor imageEditor;
	
	private transient CompTableRenderer compTableRenderer;
	private transient CompTableEditor compTableEditor;
	
	private transient BrushedMetalTable table;

	public SignsOfTemplateTableModel(BrushedMetalTable aTable, TemplateSheetColumn[] aSheet) {
		
		this.table = aTable;
		
		// Edits apply to this copy made by DeepCopy.copy, not to the caller's array, until it is
		// read back via getTemplateSheetColumn().
		this.sheet = (TemplateSheetColumn[]) DeepCopy.copy(aSheet);
		
		// Must come before getColumnModel(), so the table builds its columns from this model's
		// getColumnCount(), which needs sheet set above.
		aTable.setModel(this);

		TableColumnModel tcm = aTable.getColumnModel();
		
		this.textEditor = new TextEditor(this);
		this.textRenderer = new TextRenderer(this);
		
		this.imageRenderer = new ImageRenderer(this);
		this.imageEditor = new ImageEditor(this);
		
		this.compTableRenderer = new CompTableRenderer(this);
		this.compTableEditor = new CompTableEditor(this);
		
		// Type 0 gets the text pair, type 4 the image pair, and every other type value the
		// CompTable pair.
		int ncols = this.getColumnCount();
		
		for (int i=0; i<ncols; i++) {
			TableColumn cm = tcm.getColumn(i);
			if (this.sheet[i].type == 0) {
				cm.setCellRenderer(this.textRenderer);
				cm.setCellEditor(this.textEditor);
			}
			else if (this.sheet[i].type == 4) {			
				cm.setCellRenderer(this.imageRenderer);
				cm.setCellEditor(this.imageEditor);
			}
			else {
				cm.setCellRenderer(this.compTableRenderer);
				cm.setCellEditor(this.compTableEditor);
			}
		}
		
		MultilineHeaderRenderer mhr = new MultilineHeaderRenderer();		
		
		for (int i=0; i<ncols; i++) {
			TableColumn cm = tcm.getColumn(i);
			cm.setHeaderRenderer(mhr);
		}
		
		aTable.getTableHeader().setReorderingAllowed(false);
		// An alpha of 0 makes the header background fully transparent.
		aTable.getTableHeader().setBackground(new Color(0, 0, 0, 0));
		
		aTable.setColumnPreferredWidth();
	}
	
	public int getColumnCount() {
		return this.sheet.length;
	}

	/**
	 * A null or empty sheet yields 0 rows; otherwise the length of column 0 counts for all
	 * columns.
	 */
	public int getRowCount() {
		if ((this.sheet != null) && (this.sheet.length > 0)) {
			return this.sheet[0].value.length;
		}
		return 0;
	}

	public Object getValueAt(int aRowIndex, int aColumnIndex) {
		
		// A row past this column's own array reads as "" instead of throwing, which covers a
		// column shorter than column 0.
		if (aRowIndex < this.sheet[aColumnIndex].value.length) {
			return this.sheet[aColumnIndex].value[aRowIndex];
		}
		
		return "";
	}
	
	@Override
	public void setValueAt(Object aValue, int aRowIndex, int aColumnIndex) {
		
		// Writes past the column's array are dropped silently.
		if (aRowIndex < this.sheet[aColumnIndex].value.length) {
			this.sheet[aColumnIndex].value[aRowIndex] = aValue;
		}
	}
	
	@Override
	public String getColumnName(int aColumnIndex) {
		return this.sheet[aColumnIndex].header;
	}
	
		@Override
	public boolean isCellEditable(int aRow, int aColumn) {
		return true;
	}
		
	public TemplateSheetColumn[] getTemplateSheetColumn() {
		return this.sheet;
	}
	
	@Override
	public void addRow() {
		
		// Committing the active edit first writes it at its current index before the arrays are
		// replaced.
		if (this.table.isEditing()) {
			CellEditor ce = this.table.getCellEditor();
			ce.stopCellEditing();
		}
		
		for (int i=0; i<this.sheet.length; i++) {
			TemplateSheetColumn oldc = this.sheet[i];
			// Each column grows by one: 3 values become an array of 4, and index 3 gets a fresh
			// empty value for that column.
			Object[] newvalues = new Object[oldc.value.length+1];
			System.arraycopy(oldc.value, 0, newvalues, 0, oldc.value.length);
			newvalues[oldc.value.length] = SignOfTemplateUtility.createEmptyTemplateColumnValue(oldc);
			oldc.value = newvalues;
		}
		
		this.fireTableDataChanged();
	}
	
	@Override
	public void insertRow(int aRow) {
		
		if (this.table.isEditing()) {
			CellEditor ce = this.table.getCellEditor();
			ce.stopCellEditing();
		}
		
		for (int i=0; i<this.sheet.length; i++) {
			TemplateSheetColumn oldc = this.sheet[i];
			Object[] newvalues = new Object[oldc.value.length+1];
			// aRow must be between 0 and the length. With length 3 and aRow 1, index 0 is copied,
			// old indices 1..2 move to 2..3, and index 1 gets the empty value.
			System.arraycopy(oldc.value, 0, newvalues, 0, aRow);
			System.arraycopy(oldc.value, aRow, newvalues, aRow+1, oldc.value.length-aRow);
			newvalues[aRow] = SignOfTemplateUtility.createEmptyTemplateColumnValue(oldc);
			oldc.value = newvalues;
		}
		
		this.fireTableDataChanged();
	}
	
	public void deleteContent() {
		
		if (this.table.isEditing()) {
			CellEditor ce = this.table.getCellEditor();
			ce.stopCellEditing();
		}
		
		for (int i=0; i<this.sheet.length; i++) {
			TemplateSheetColumn oldc = this.sheet[i];
			// A non-empty column is reduced to a single empty value, and an already empty column
			// stays empty.
			if (oldc.value.length > 0) {
				Object[] newvalue = new Object[1];
				newvalue[0] = SignOfTemplateUtility.createEmptyTemplateColumnValue(oldc);
				oldc.value = newvalue;
			}
		}
		
		this.fireTableDataChanged();
	}
	
	@Override
	public void deleteRow(int aRow) {
		
		if (this.table.isEditing()) {
			CellEditor ce = this.table.getCellEditor();
			ce.stopCellEditing();
		}

		for (int i=0; i<this.sheet.length; i++) {
			TemplateSheetColumn oldc = this.sheet[i];
			// A column with one value is skipped, so the table cannot drop below one row. With 4
			// values and aRow 1, index 0 is kept and old 2..3 move to 1..2.
			if (oldc.value.length > 1) {
				Object[] values = new Object[oldc.value.length-1];
				System.arraycopy(oldc.value, 0, values, 0, aRow);
				// For the last row nothing follows it, so the second copy is skipped.
				if (aRow < oldc.value.length-1) {
					System.arraycopy(oldc.value, aRow+1, values, aRow, oldc.value.length-aRow-1);
				}
				this.sheet[i].value = values;
			}
		}
		
		this.fireTableDataChanged();
	}
	
	/**
	 * Replaces all rows with imported values keyed by header, and an empty map falls back to
	 * deleteContent(). The row count comes from whichever array the HashMap iterator yields first,
	 * and every array is assumed to be that long. Columns whose header is not a key get empty
	 * values.
	 */
	public void replaceContent(HashMap<String, String[]> values) {
		
		if (values.size() == 0) {
			this.deleteContent();
		}
		else {
			if (this.table.isEditing()) {
				CellEditor ce = this.table.getCellEditor();
				ce.stopCellEditing();
			}
			
			Iterator<String[]> iter = values.values().iterator();
			int nrows = iter.next().length;
			// With zero imported rows the content is left unchanged, although any active edit was
			// already committed.
			if (nrows == 0) {
				return;
			}
			
			for (int i=0; i<this.sheet.length; i++) {
				TemplateSheetColumn oldc = this.sheet[i];
				String[] v = values.get(oldc.header);
				Object[] newvalues = new Object[nrows];
				for (int ni=0; ni<newvalues.length; ni++) {
					if (v != null) {
						newvalues[ni] = v[ni];
					}
					else {
						newvalues[ni] = SignOfTemplateUtility.createEmptyTemplateColumnValue(oldc);
					}
				}
				oldc.value = newvalues;
			}
			
			this.fireTableDataChanged();
		}
	}

	/**
	 * Keeps the existing rows and adds the imported ones after them. For example, 2 existing and 3
	 * imported rows give 5, with indices 2..4 filled from v[0..2]. A column with no matching
	 * header gets empty values.
	 */
	public void appendContent(HashMap<String, String[]> values) {
		
		if (values.size() == 0) {
			return;
		}
		
		if (this.table.isEditing()) {
			CellEditor ce = this.table.getCellEditor();
			ce.stopCellEditing();
		}
		
		Iterator<String[]> iter = values.values().iterator();
		int nrows = iter.next().length;
		if (nrows == 0) {
			return;
		}
		
		for (int i=0; i<this.sheet.length; i++) {
			TemplateSheetColumn tsc = this.sheet[i];
			Object[] nv = new Object[tsc.value.length + nrows];
			System.arraycopy(tsc.value, 0, nv, 0, tsc.value.length);
			
			String[] v = values.get(tsc.header);
			int initial = tsc.value.length;
			for (int ni=initial; ni<nv.length; ni++) {
				if (v != null) {
					nv[ni] = v[ni-initial];
				}
				else {
					nv[ni] = SignOfTemplateUtility.createEmptyTemplateColumnValue(tsc);
				}
			}
			tsc.value = nv;
		}
		
		this.fireTableDataChanged();
	}
}
