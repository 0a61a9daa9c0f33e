package ch.valsatra.allenium.client.gui.brushed.table;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Table drawn by BrushedMetalTableUI. Its model must implement IBrushedMetalTableModel for
 * enableAddNewRow.
 */
public class BrushedMetalTable extends JTable {
	private static final long serialVersionUID = -4460281432870766094L;

	public BrushedMetalTable() {
		super();
	}

	/**
	 * Always installs BrushedMetalTableUI, whatever the look and feel.
	 */
	@Override
	public void updateUI() {
		setUI(new BrushedMetalTableUI());
	}

	/**
	 * Enter or the down arrow on the last row, and Tab on the last cell, append a row through the
	 * model's addRow() and move to it instead of wrapping to the first row.
	 */
	public void enableAddNewRow() {
		ActionMap map = getActionMap();
		map.put("selectNextRowCell", new AddNewRowAction(map.get("selectNextRowCell"), false));
		map.put("selectNextRow", new AddNewRowAction(map.get("selectNextRow"), false));
		map.put("selectNextColumnCell", new AddNewRowAction(map.get("selectNextColumnCell"), true));
	}

	/**
	 * Gives each column the preferred width of the widest of its header and its cells, plus the
	 * intercell spacing.
	 */
	public void setColumnPreferredWidth() {
		for (int col = 0; col < getColumnCount(); col++) {
			TableColumn column = getColumnModel().getColumn(col);
			TableCellRenderer renderer = column.getHeaderRenderer();
			if (renderer == null) {
				renderer = getTableHeader().getDefaultRenderer();
			}
			int width = renderer.getTableCellRendererComponent(this, column.getHeaderValue(), false, false, -1, col).getPreferredSize().width;
			for (int row = 0; row < getRowCount(); row++) {
				width = Math.max(width, prepareRenderer(getCellRenderer(row, col), row, col).getPreferredSize().width);
			}
			column.setPreferredWidth(width + getIntercellSpacing().width);
		}
	}

	/**
	 * Wraps a navigation action of the table's UI.
	 */
	private class AddNewRowAction extends AbstractAction {
		private static final long serialVersionUID = 1803722880524880398L;
		private Action action;
		/** true: only the last column of the last row appends a row. */
		private boolean lastCellOnly;

		public AddNewRowAction(Action aAction, boolean aLastCellOnly) {
			action = aAction;
			lastCellOnly = aLastCellOnly;
		}

		public void actionPerformed(ActionEvent e) {
			int row = getSelectionModel().getLeadSelectionIndex();
			int col = getColumnModel().getSelectionModel().getLeadSelectionIndex();
			if ((row == getRowCount() - 1) && (!lastCellOnly || (col == getColumnCount() - 1))) {
				// The model's change event clears the selection, so the lead cell is read first. A
				// Tab moves to the first column of the new row.
				((IBrushedMetalTableModel) getModel()).addRow();
				changeSelection(row + 1, lastCellOnly ? 0 : col, false, false);
			} else {
				action.actionPerformed(e);
			}
		}
	}
}
