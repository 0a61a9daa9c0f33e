package ch.valsatra.allenium.client.gui.brushed.table.renderer;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Transparent column header showing the header text line by line at its line breaks. The header
 * is as high as the most lines and a column fitted to it as wide as the widest line.
 */
public class MultilineHeaderRenderer extends JTextArea implements TableCellRenderer {
	private static final long serialVersionUID = -3093386286312880472L;

	public MultilineHeaderRenderer() {
		setOpaque(false);
		setEditable(false);
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
	}

	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		setFont(table.getTableHeader().getFont());
		setText((value == null) ? "" : value.toString());
		return this;
	}
}
