package ch.valsatra.allenium.client.gui.brushed.panel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

/**
 * Panel UI of a TiledImagePanel that repeats the panel's image over the whole panel, starting at
 * the top-left corner. Without a loaded image only the background is painted.
 */
public class TiledImagePanelUI extends BasicPanelUI {

    //~ SuperClass methods ................................................... 

    public static ComponentUI createUI(JComponent c) {
        return new TiledImagePanelUI();
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        ImageIcon icon = ((TiledImagePanel)c).getImageIcon();
        if (icon == null) {
            return;
        }
        Image image = icon.getImage();
        int w = icon.getIconWidth();
        int h = icon.getIconHeight();
        // An image that failed to load has no size and would never advance the loops.
        if ((image == null) || (w <= 0) || (h <= 0)) {
            return;
        }
        Dimension size = c.getSize();
        Rectangle clip = g.getClipBounds();
        if (clip == null) {
            clip = new Rectangle(size);
        }
        // Only the tiles meeting the clip are drawn; they stay on the grid from (0,0).
        int startX = (Math.max(0, clip.x) / w) * w;
        int startY = (Math.max(0, clip.y) / h) * h;
        int endX = Math.min(size.width, clip.x + clip.width);
        int endY = Math.min(size.height, clip.y + clip.height);
        for (int y = startY; y < endY; y += h) {
            for (int x = startX; x < endX; x += w) {
                g.drawImage(image, x, y, c);
            }
        }
    }
}
