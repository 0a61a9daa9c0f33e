package ch.valsatra.allenium.client.gui.brushed.scrollpane;

import ch.valsatra.util.Logging;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * BrushedMetal ScrollBarUI implementation.
 */
class BrushedMetalScrollBarUI extends BasicScrollBarUI {

    private BrushedMetalScrollBar bar;

    /**
     * Creates a new UI for the given scrollbar.
     */
    BrushedMetalScrollBarUI(BrushedMetalScrollBar bar) {
		this.bar = bar;
	}

    /**
     * Installs the defaults, keeps the scrollbar transparent and uses the
     * minimum thumb size as the maximum thumb size.
     */
    protected void installDefaults() {
        // super.installDefaults must run first because it loads minimumThumbSize. After this the
        // minimum and maximum thumb sizes are equal.
        try {
    		super.installDefaults();
    		bar.setOpaque(false);
    		maximumThumbSize = minimumThumbSize;
    	} catch (Throwable ex) {
    		Logging.logWarning(ex);
    	}
    }

    /**
     * Paints the ScrollBar's track as a thin centered line.
     */
    protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
    	try {
    		// Draws a 2-pixel line centred in the track. For a width of 14, offset is 7 and the
    		// line covers x+6 and x+7.
    		g.setColor(bar.getForeground());
    		if (scrollbar.getOrientation() == JScrollBar.VERTICAL) {
    			int offset = trackBounds.width / 2;
    			g.fillRect(trackBounds.x + offset - 1, trackBounds.y, 2, trackBounds.height);
    		} else {
    			int offset = trackBounds.height / 2;
    			g.fillRect(trackBounds.x, trackBounds.y + offset - 1, trackBounds.width, 2);
    		}
    	} catch (Throwable ex) {
    		Logging.logWarning(ex);
    	}
    }

    /**
     * Paints the ScrollBar's thumb.
     */
    protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {
    	try {
    		// Don't paint if too small or if scrollbar is disabled.
    		if (thumbBounds.isEmpty() || !scrollbar.isEnabled()) {
    			return;
    		}
    	} catch (Throwable ex) {
    		Logging.logWarning(ex);
    	}
    }

    /**
     * Overridden method which creates the decrement button.
     */
    protected JButton createDecreaseButton(int orientation) {
        return new BrusshedMetalArrowButton(orientation, bar);
    }

    /**
     * Overridden method which creates the increment button.
     */
    protected JButton createIncreaseButton(int orientation) {
        return new BrusshedMetalArrowButton(orientation, bar);
    }

}
