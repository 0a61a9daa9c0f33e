package ch.valsatra.allenium.client.gui.brushed.table;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * Row header view showing the row numbers, starting at 1, at the table's row positions and
 * heights, so a point on it maps to the table row through table.rowAtPoint.
 */
public class BrushedMetalTableRowHeader extends JComponent {
	private static final long serialVersionUID = -1975330744658536424L;

	private BrushedMetalTable table;

	public BrushedMetalTableRowHeader(JScrollPane aScrollPane, BrushedMetalTable aTable) {
		table = aTable;
		setFont(aTable.getFont());
		// Added or removed rows and changed row heights resize the table, so the header follows.
		aTable.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				revalidate();
				repaint();
			}
		});
	}

	/**
	 * As high as the table and as wide as the largest row number with 5 pixels on either side.
	 */
	@Override
	public Dimension getPreferredSize() {
		FontMetrics fm = getFontMetrics(getFont());
		return new Dimension(fm.stringWidth(Integer.toString(table.getRowCount())) + 10, table.getPreferredSize().height);
	}

	@Override
	protected void paintComponent(Graphics g) {
		FontMetrics fm = g.getFontMetrics(getFont());
		g.setFont(getFont());
		for (int row = 0; row < table.getRowCount(); row++) {
			Rectangle r = table.getCellRect(row, 0, true);
			String number = Integer.toString(row + 1);
			g.setColor(Color.BLACK);
			g.drawString(number, (getWidth() - fm.stringWidth(number)) / 2, r.y + (r.height + fm.getAscent() - fm.getDescent()) / 2);
			g.setColor(Color.GRAY);
			g.drawLine(0, r.y + r.height - 1, getWidth(), r.y + r.height - 1);
		}
	}
}
