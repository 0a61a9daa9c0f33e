package ch.valsatra.allenium.client.gui.brushed.table;

import ch.valsatra.util.ColorUtility;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableUI;

/**
 * Table UI painting the rows striped in evenRowColor and oddRowColor under the cells, so cells
 * with transparent renderers or editors show the stripe of their row.
 */
public class BrushedMetalTableUI extends BasicTableUI {

	public static final Color evenRowColor = Color.WHITE;
	public static final Color oddRowColor = ColorUtility.parseHtmlColor("#EDF3FE");

	@Override
	public void paint(Graphics g, JComponent c) {
		Rectangle clip = g.getClipBounds();
		// Only the rows crossing the clip are filled. A clip starting below the last row gives
		// first -1 and fills nothing; a clip ending below it gives last -1, read as the last row.
		int first = table.rowAtPoint(clip.getLocation());
		int last = table.rowAtPoint(new Point(clip.x, clip.y + clip.height - 1));
		if (last < 0) {
			last = table.getRowCount() - 1;
		}
		for (int row = first; row >= 0 && row <= last; row++) {
			Rectangle r = table.getCellRect(row, 0, true);
			g.setColor((row % 2 == 0) ? evenRowColor : oddRowColor);
			g.fillRect(clip.x, r.y, clip.width, r.height);
		}
		super.paint(g, c);
	}
}
