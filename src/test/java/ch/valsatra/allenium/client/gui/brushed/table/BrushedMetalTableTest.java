/*
 * Checks the Enter action of a BrushedMetalTable with new rows enabled. The table is fed by a
 * SignsOfTemplateTableModel of one column with two values, and Enter on the last row must append a
 * row.
 */
package ch.valsatra.allenium.client.gui.brushed.table;

import static org.junit.Assert.assertEquals;

import ch.valsatra.allenium.client.organizer.module.archive.dialog.modal.signsoftemplate.SignsOfTemplateTableModel;
import ch.valsatra.allenium.client.util.slide.TemplateSheetColumn;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import org.junit.Test;

public class BrushedMetalTableTest {

	/**
	 * As in SignsOfTemplateDialog: Enter moves down as usual, and on the last row appends an empty
	 * row through the model and moves to it.
	 */
	@Test
	public void enterOnLastRowAppendsRow() {
		BrushedMetalTable table = new BrushedMetalTable();
		table.enableAddNewRow();
		TemplateSheetColumn column = new TemplateSheetColumn();
		column.header = "Name";
		column.value = new Object[] { "a", "b" };
		// The model is not kept in a variable; its rows are read back through the table.
		new SignsOfTemplateTableModel(table, new TemplateSheetColumn[] { column });
		Action enter = table.getActionMap().get("selectNextRowCell");

		table.changeSelection(0, 0, false, false);
		enter.actionPerformed(new ActionEvent(table, 0, null));
		assertEquals(2, table.getRowCount());
		assertEquals(1, table.getSelectedRow());

		// Now on the last row, Enter adds a third row whose first cell is an empty string and
		// selects it in column 0.
		enter.actionPerformed(new ActionEvent(table, 0, null));
		assertEquals(3, table.getRowCount());
		assertEquals("", table.getValueAt(2, 0));
		assertEquals(2, table.getSelectedRow());
		assertEquals(0, table.getSelectedColumn());
	}
}
