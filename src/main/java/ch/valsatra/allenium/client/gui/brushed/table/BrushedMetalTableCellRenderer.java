/*
 * Table cell renderer that returns the same label inside a SimpleGradientPanel for every cell, and
 * resets its colours, text and icon on each call. Selected rows get a flat focused or unfocused
 * selection colour, depending on whether the table holds focus. Unselected rows alternate between
 * the even and odd row colours of BrushedMetalTableUI. Subclasses can change the text and icon
 * through getText and getIcon.
 */
package ch.valsatra.allenium.client.gui.brushed.table;

import ch.valsatra.allenium.client.gui.brushed.panel.SimpleGradientPanel;
import ch.valsatra.util.ColorUtility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

public class BrushedMetalTableCellRenderer implements TableCellRenderer {
	
	/**
	 * The start colour equals the end colour here, so the selected gradient is flat.
	 */
	public static final Color selectedFocusedStartColor = ColorUtility.parseHtmlColor("#3D80DF");
	public static final Color selectedFocusedEndColor = selectedFocusedStartColor;
	public static final Color selectedNotFocusedStartColor = ColorUtility.parseHtmlColor("#C0C0C0");
	public static final Color selectedNotFocusedEndColor = selectedNotFocusedStartColor;
	private SimpleGradientPanel gradientPanel;
	private JLabel label;

	public BrushedMetalTableCellRenderer() {
		// This single panel and label are shared by every cell, so each call must set all of their
		// state again.
		gradientPanel = new SimpleGradientPanel();
		gradientPanel.setLayout(new BorderLayout());
		label = new JLabel();
		label.setOpaque(false);
		gradientPanel.add(label, BorderLayout.CENTER);
		label.setBorder(new EmptyBorder(1, 5, 1, 5));
	}

	/**
	 * The default icon is null. getText returns an empty string for a null value.
	 */
	public Icon getIcon(Object aObject) {
		return null;
	}
	public String getText(Object aObject) {
		return aObject == null ? "" : aObject.toString();
	}

	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		if (isSelected) {
			// This checks the table's own focus rather than the hasFocus argument, so every
			// selected cell uses the focused colours while the table owns focus.
			if (table.hasFocus()) {
				gradientPanel.setStartColor(selectedFocusedStartColor);
				gradientPanel.setEndColor(selectedFocusedEndColor);
				label.setForeground(Color.WHITE);
			} else {
				gradientPanel.setStartColor(selectedNotFocusedStartColor);
				gradientPanel.setEndColor(selectedNotFocusedEndColor);
				label.setForeground(Color.BLACK);
			}
		} else {
			// Row 0 counts as even, so row 3 gets oddRowColor.
			Color color = (row % 2 == 0) ? BrushedMetalTableUI.evenRowColor : BrushedMetalTableUI.oddRowColor;
			gradientPanel.setStartColor(color);
			gradientPanel.setEndColor(color);
			label.setForeground(Color.BLACK);
		}
		// The icon is set on every call, so the default null from getIcon clears any icon left
		// over from an earlier cell.
		label.setText(getText(value));
		label.setIcon(getIcon(value));
		return gradientPanel;
	}
}
