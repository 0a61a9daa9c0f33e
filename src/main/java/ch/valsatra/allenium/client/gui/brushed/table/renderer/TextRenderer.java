package ch.valsatra.allenium.client.gui.brushed.table.renderer;

import ch.valsatra.allenium.client.gui.brushed.table.BrushedMetalTableCellRenderer;
import ch.valsatra.allenium.client.gui.brushed.table.IBrushedMetalTableModel;

import java.awt.Component;

import javax.swing.JTable;

/**
 * Single-line text cell in the striped brushed-metal look. With a model, the row height is fitted
 * to the cell through the model's adjustRowHeight.
 */
public class TextRenderer extends BrushedMetalTableCellRenderer {

	private IBrushedMetalTableModel model;

	public TextRenderer() {
	}

	public TextRenderer(IBrushedMetalTableModel aModel) {
		model = aModel;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (model != null) {
			model.adjustRowHeight(table, c, row, column);
		}
		return c;
	}
}
