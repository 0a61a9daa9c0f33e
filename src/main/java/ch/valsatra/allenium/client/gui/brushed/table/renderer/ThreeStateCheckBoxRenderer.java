/*
 * Paints Boolean table cells with one shared checkbox that each call sets up for the cell being
 * drawn: its background from selection and table focus or the row stripe, its state from the
 * value, and whether it is enabled from the model. Because the same component serves every cell,
 * each call sets all three before returning it.
 */
package ch.valsatra.allenium.client.gui.brushed.table.renderer;

import ch.valsatra.allenium.client.gui.brushed.checkbox.BrushedThreeStateCheckbox;
import ch.valsatra.allenium.client.gui.brushed.table.BrushedMetalTableCellRenderer;
import ch.valsatra.allenium.client.gui.brushed.table.BrushedMetalTableUI;
import ch.valsatra.allenium.client.gui.brushed.table.IBrushedMetalTableModel;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Boolean cell drawn as a BrushedThreeStateCheckbox: TRUE checked, FALSE unchecked, null mixed.
 * Cells the model reports as disabled are drawn disabled.
 */
public class ThreeStateCheckBoxRenderer implements TableCellRenderer {

	private IBrushedMetalTableModel model;
	private BrushedThreeStateCheckbox checkbox;

	public ThreeStateCheckBoxRenderer(IBrushedMetalTableModel aModel) {
		model = aModel;
		checkbox = new BrushedThreeStateCheckbox();
		// Opaque, so the background chosen for each cell is filled behind the box.
		checkbox.setOpaque(true);
	}

	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		if (isSelected) {
			checkbox.setBackground(table.hasFocus() ? BrushedMetalTableCellRenderer.selectedFocusedStartColor : BrushedMetalTableCellRenderer.selectedNotFocusedStartColor);
		} else {
			// Even rows white and odd rows light blue, matching the stripes BrushedMetalTableUI
			// paints under the cells.
			checkbox.setBackground((row % 2 == 0) ? BrushedMetalTableUI.evenRowColor : BrushedMetalTableUI.oddRowColor);
		}
		// The value must be a Boolean or null; any other type fails this cast.
		checkbox.setState((Boolean) value);
		checkbox.setEnabled(!model.isCellDisabled(row, column));
		return checkbox;
	}
}
