package ch.valsatra.allenium.client.gui.brushed.table.renderer;

import ch.valsatra.allenium.client.gui.brushed.table.BrushedMetalTableCellRenderer;
import ch.valsatra.allenium.client.gui.brushed.table.BrushedMetalTableUI;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * Text cell wrapped at word boundaries to the column width, in the colours of
 * BrushedMetalTableCellRenderer. The row is set to the height of the wrapped text, but never below
 * the table's row height.
 */
public class MultilineTextRenderer extends JTextArea implements TableCellRenderer {
	private static final long serialVersionUID = 2651317387563361734L;

	public MultilineTextRenderer() {
		setLineWrap(true);
		setWrapStyleWord(true);
		setBorder(new EmptyBorder(1, 5, 1, 5));
	}

	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		if (isSelected) {
			if (table.hasFocus()) {
				setBackground(BrushedMetalTableCellRenderer.selectedFocusedStartColor);
				setForeground(Color.WHITE);
			} else {
				setBackground(BrushedMetalTableCellRenderer.selectedNotFocusedStartColor);
				setForeground(Color.BLACK);
			}
		} else {
			setBackground((row % 2 == 0) ? BrushedMetalTableUI.evenRowColor : BrushedMetalTableUI.oddRowColor);
			setForeground(Color.BLACK);
		}
		setFont(table.getFont());
		setText((value == null) ? "" : value.toString());
		// The width must be set before the preferred height is read, so the text wraps at it.
		setSize(table.getColumnModel().getColumn(column).getWidth(), Short.MAX_VALUE);
		int height = Math.max(getPreferredSize().height, table.getRowHeight());
		// Set only on change, so an unchanged height does not trigger another layout and paint.
		if (table.getRowHeight(row) != height) {
			table.setRowHeight(row, height);
		}
		return this;
	}
}
