/*
 * Scroll pane that shows either bar only as needed, uses plain JScrollBar instances, has no
 * border, and paints no background of its own.
 */
package ch.valsatra.allenium.client.gui.brushed.scrollpane;

import java.awt.Graphics;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public class BrushedMetalScrollPane extends JScrollPane {
	private static final long serialVersionUID = 1119835101419870217L;

	public BrushedMetalScrollPane() {
		super( VERTICAL_SCROLLBAR_AS_NEEDED, HORIZONTAL_SCROLLBAR_AS_NEEDED);
	    setVerticalScrollBar( new JScrollBar());
	    setHorizontalScrollBar( new JScrollBar(JScrollBar.HORIZONTAL));
	    setBorder(new EmptyBorder(0,0,0,0));
	}
	
	/**
	 * Left empty so the pane's UI delegate never paints; children are still painted by the normal
	 * paint chain.
	 */
	@Override
	protected void paintComponent(Graphics g) {
		// No background is painted.
	}
	
}
