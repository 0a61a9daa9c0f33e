package ch.valsatra.util;

import ch.valsatra.piccolo.PColor;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.graphics.GradientPaintExt;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.geom.Point2D;

import javax.swing.ImageIcon;

/**
 * Utility class to bundle some basic Graphics utility or GUI related functions.
 * 
 */
public class GraphicsUtility {

	/**
	 * When false, property.mousevisible is ignored and the system cursors are returned.
	 */
	private static boolean cursorControlled = true;

	/**
	 * Encoded gif invisible cursor.
	 */
	private static final byte[] emptyCursorBytes = new byte[] {
		'G', 'I', 'F', '8', '9', 'a', 16, 0, 16, 0, (byte) 128, 0, 0, 0, 0, 0,
		(byte) 255, (byte) 255, (byte) 255, '!', (byte) 249, 4, 9, 0, 0, 1, 0,
		',', 0, 0, 0, 0, 16, 0, 16, 0, 0, 2, 14, (byte) 140,
		(byte) 143, (byte) 169, (byte) 203, (byte) 237, 15, (byte) 163,
		(byte) 156, (byte) 180, (byte) 218, (byte) 139, (byte) 179, '>', 5, 0, ';'
	};

	private static Cursor emptyCursor;

    /**
	 * Returns an empty (fully transparent) image icon.
     * @return The empty ImageIcon.
     */
    public static ImageIcon createEmptyImage() {
    	// Built from the same transparent GIF bytes as the empty cursor.
    	return new ImageIcon(emptyCursorBytes);
    }

    /**
     * Enables/Disables the control of the cursor
     * 
     * @param flag true if the cursor visibility is controlled by the configuration
     */
    public static void enableCursorControl(boolean flag) {
        cursorControlled = flag;
    }

    /**
	 * Returns a empty/invisible cursor.
	 * 
	 * @return The empty cursor.
	 */
	public static Cursor getEmptyCursor() {
		// Created on first use. If creation fails, this stays null, is retried on the next call,
		// and null is returned.
		if (emptyCursor == null) {
	    	try {
                emptyCursor = Toolkit.getDefaultToolkit().createCustomCursor(
						new ImageIcon(emptyCursorBytes).getImage(),
						new Point(1, 1), "AlleniumPortierInvisbleCursor");
			}
			catch (Throwable ex) {
				Logging.logWarning(ex);
			}
		}
        return emptyCursor;
	}

    static Cursor systemHandCursor;
    static Cursor systemDefaultCursor;
    
    /**
	 * Returns the default cursor for the mouse. This is the empty cursor if
	 * the mouse is configured as invisible, otherwise the system default cursor.
	 * 
	 * @return The default cursor for the mouse.
	 */
	public static Cursor getDefaultCursor() {
        Cursor c = null;

        // Default return the configured property
        if (cursorControlled && AppEnv.getPropertyFile() != null) {
        	if (!AppEnv.getPropertyFile().getBooleanProperty("property.mousevisible", true)) {
                c = getEmptyCursor();
            }
        }
            
        if (c != null)
            return c;
        else
            return getSystemDefaultCursor();
    }
    
    public static Cursor getHandCursor() {
        // Same visibility rule as getDefaultCursor, but the fallback is a hand cursor created once
        // and then reused.
        Cursor c = null;

        // Default return the configured property
        if (cursorControlled && AppEnv.getPropertyFile() != null
                && !AppEnv.getPropertyFile().getBooleanProperty("property.mousevisible", true)) {
        	c = getEmptyCursor();
        }
            
        if (c != null) {
        	return c;
        }
        if (systemHandCursor == null) {
        	systemHandCursor = new Cursor(Cursor.HAND_CURSOR);
        }
        return systemHandCursor;
    }

    /**
	 * Returns the system default mouse cursor.
	 * 
	 * @return The system default mouse cursor.
	 */
    public static Cursor getSystemDefaultCursor() {
        if (systemDefaultCursor == null) {
            systemDefaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
        }
        
        return systemDefaultCursor;
    }
    
    private static Color transparentBackgroundColor = new Color(225, 225, 225);
    
    /**
     * Use this color to fill the background for transparent elements so they can be recognized as such.
     * @return this color to fill the background for transparent elements so they can be recognized as such.
     */
    public static Color getTransparentBackgroundColor() {
        return transparentBackgroundColor;
    }   
    
    public static void draw3DBorder(Graphics g, int x, int y, int width, int height, boolean raised) {
    	// drawLine includes both end points, so the far edges sit at width - 1. For example, width
    	// 10 draws columns x to x + 9.
    	int w = width - 1;
    	int h = height - 1;
    	
    	// Raised means light top and left edges with dark bottom and right; sunken swaps them.
    	g.setColor(raised ? Color.white : Color.gray);
    	g.drawLine(x, y, x + w, y);
    	g.drawLine(x, y, x, y + h);
    	g.setColor(raised ? Color.gray : Color.white);
    	g.drawLine(x + w, y, x + w, y + h);
    	g.drawLine(x, y + h, x + w, y + h);
    }

    public static void draw3DBorder(Graphics g, Color aBorderColor, Color aBorderShadowColor, int x, int y, int width, int height, boolean raised) {
    	int w = width - 1;
    	int h = height - 1;
    	
    	g.setColor(raised ? aBorderColor : aBorderShadowColor);
        // Each fillRect of length w or h covers w or h pixels starting at x or y, stopping short
        // of the far corner.
        g.fillRect(x, y, w, 1);
        g.fillRect(x, y, 1, h);

        g.setColor(raised ? aBorderShadowColor : aBorderColor);
        g.fillRect(x + w, y, 1, h);
        g.fillRect(x, y + h, w, 1);
    }

    public static void drawVerticalGradient(Graphics2D g, float ratio1, float ratio2, Color c1, Color c2, Color c3, int x, int y, int w, int h) {
    	// Break points are offsets computed from h. With h 100 and ratios 0.3 and 0.7, mid is 30
    	// and mid2 is 70.
    	int mid = (int)(ratio1 * h);
    	int mid2 = (int)(ratio2 * h);
    	
    	// The top band, fading c1 to c2, is drawn only when it has height.
    	if (mid > 0) {
        	g.setPaint(getGradient(x, y, c1, x, y + mid, c2));
            g.fillRect(x, y, w, mid);
    	}
    	// With mid2 above 0, a solid c2 band is filled and then c2 fades to c3 from mid2 to h.
    	// Otherwise c2 fades to c3 starting at mid.
    	if (mid2 > 0) {
    		g.setColor(c2);
    		g.fillRect(x, y + mid, w, mid2 - mid);
    		
    		g.setPaint(getGradient(x, y + mid2, c2, x, y + h, c3));
    		g.fillRect(x, y + mid2, w, h - mid2);
    	}
    	else {
    		g.setPaint(getGradient(x, y + mid, c2, x, y + h, c3));
    		g.fillRect(x, y + mid, w, h - mid);
    	}
    }

    public static void drawHorizontalGradient(Graphics2D g, float ratio1, float ratio2, Color c1, Color c2, Color c3, int x, int y, int w, int h) {
    	Point2D start = new Point2D.Float(x, y);
        Point2D end = new Point2D.Float(x + w, y);
        // Passes colors c2, c3, c2 with two equal interval weights across the full width.
        float[] interval = new float[]{1.0F, 1.0F};
        Color[] color = new Color[]{c2, c3, c2};
        GradientPaintExt p =
            new GradientPaintExt(start, end, interval, color);
        g.setPaint(p);
        g.fillRect(x, y, w, h);    	
    }

    public static void drawRadialGradient(Graphics2D g, float px, float py, float r, Color c1, Color c2, int x, int y, int w, int h) {
    	PColor paint = new PColor();
    	paint.setLinearGradient(new Color[]{Color.green, Color.yellow, Color.red},
		        new Point2D.Double(0.0, 0.0),
		        new Point2D.Double(0.1, 0.1),
		        new float[]{1.0f, 5.0f}, true);
        g.setPaint(paint.getPaint(new Rectangle(x, y, w, h)));
    	g.fillRect(x, y, w, h);
    }
    
    private static GradientPaint getGradient(float x1, float y1, Color c1, float x2, float y2, Color c2) {
    	// Acyclic: outside the two points the paint stays at c1 before the first and at c2 after
    	// the second.
    	return new GradientPaint(x1, y1, c1, x2, y2, c2, false);
    }
}
