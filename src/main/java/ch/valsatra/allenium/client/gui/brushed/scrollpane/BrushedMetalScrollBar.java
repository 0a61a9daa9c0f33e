/*
 * Swing scroll bar, vertical by default, that is transparent, white in the foreground, 14 pixels
 * thick, and drawn by BrushedMetalScrollBarUI. That UI and its arrow buttons take their drawing
 * colour from this bar's foreground. The setUI override lets the UI be installed even when the
 * superclass call throws.
 */
package ch.valsatra.allenium.client.gui.brushed.scrollpane;

import ch.valsatra.util.Logging;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JScrollBar;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.ScrollBarUI;

public class BrushedMetalScrollBar extends JScrollBar {
	private static final long serialVersionUID = 4450174647725404480L;

	public BrushedMetalScrollBar() {
		this(JScrollBar.VERTICAL);
		this.setForeground(Color.white);
	}

	public BrushedMetalScrollBar(int orientation) {
		super(orientation);
		// Any Throwable during setup is only logged, and the steps after the one that failed are
		// skipped.
		try {
			setOpaque(false);
			this.setForeground(Color.white);
			this.setPreferredSize(new Dimension(14, 14));
			this.setUnitIncrement(14);
			// A scroll step of 14 pixels matches the bar thickness; a block step of 70 moves five
			// of those steps.
			this.setBlockIncrement(70);
			this.setUI(new BrushedMetalScrollBarUI(this));
		} catch (Throwable ex) {
			Logging.logWarning(ex);
		}
	}

	/**
	 * Sets the scrollbar's UI. If the superclass fails to do so, the UI is
	 * installed directly.
	 */
	@Override
	public void setUI(ScrollBarUI newUI) {
		try {
			super.setUI(newUI);
		} catch (Throwable ignore) {
			// Fallback that does the UI swap by hand: uninstall the old UI, store and install the
			// new one, notify "UI" listeners, then lay out and repaint again.
			try {
				if (ui != null) {
					ui.uninstallUI(this);
				}
				ComponentUI oldUI = ui;
				ui = newUI;
				if (ui != null) {
					ui.installUI(this);
				}
				firePropertyChange("UI", oldUI, newUI);
				revalidate();
				repaint();
			} catch (Throwable ex) {
				Logging.logWarning(ex);
			}
		}
	}

}
