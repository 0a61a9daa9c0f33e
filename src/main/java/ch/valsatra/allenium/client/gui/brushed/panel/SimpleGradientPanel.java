/*
 * Fills the area inside the panel's insets with a two-colour linear gradient, from startColor at
 * the top to endColor at the bottom. The colours come from the constructor or from the two
 * setters, which fire a bound property change and repaint. On every repaint, paintComponent reads
 * the fields and hands the inner rectangle to the fill helper chosen by direction. The defaults
 * run from white to the look and feel's control colour.
 */
package ch.valsatra.allenium.client.gui.brushed.panel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Paints the background with a gradient.
 */
public class SimpleGradientPanel extends JPanel {
    private static final long serialVersionUID = -9208710060580636567L;
    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;

    /**
     * Taken from UIManager at construction time, so it matches the look and feel active when the
     * panel is created.
     */
    private Color endColor = UIManager.getColor("control");
    private Color startColor = Color.white;
    /**
     * Neither constructor changes this, so panels paint top to bottom.
     */
    private int direction = VERTICAL;

    public SimpleGradientPanel() {
    }

    public SimpleGradientPanel(Color aStart, Color aEnd) {
        super();
        this.startColor = aStart;
        this.endColor = aEnd;
    }

    /**
     * Sets the ending color of the gradient.
     *
     * @param aColor  New color to set the gradient to.
     */
    public void setEndColor(Color aColor) {
        Color oldEndColor = endColor;
        this.endColor = aColor;
        // No event is delivered when the old and new colours are equal and non-null, but the panel
        // repaints either way.
        super.firePropertyChange("endColor", oldEndColor, endColor);
        this.repaint();
    }

    /**
     * Sets the beginning color of the gradient.
     *
     * @param aColor  New color to set the gradient from.
     */
    public void setStartColor(Color aColor) {
        Color oldStartColor = startColor;
        this.startColor = aColor;
        super.firePropertyChange("startColor", oldStartColor, startColor);
        this.repaint();
    }

    @Override
    public void paintComponent(Graphics g) {
        Dimension dim = this.getSize();
        Graphics2D g2 = (Graphics2D)g;
        Insets inset = this.getInsets();
        // Inner size, e.g. a 300 by 60 panel with insets of 10 on every side is filled as 280 by
        // 40 from (10, 10).
        int vWidth = dim.width - (inset.left + inset.right);
        int vHeight = dim.height - (inset.top + inset.bottom);
        if (direction == HORIZONTAL) {
            paintHorizontalGradient(g2, inset.left, inset.top, vWidth, vHeight, dim.width, dim.height);
        } else {
            paintVerticalGradient(g2, inset.left, inset.top, vWidth, vHeight, dim.width, dim.height);
        } 
    }

    private void paintVerticalGradient(Graphics2D g2, int x, int y, 
            int w, int h, int width, int height) {
        // The ramp starts at the top inset but ends at the full height, not the inner bottom. With
        // height 60 and insets of 10 it runs from 10 to 60, while the fill ends at 50, about 80%
        // of the way to endColor.
        g2.setPaint(new GradientPaint(0.0f, y, startColor, 0.0f, height, endColor));
        g2.fillRect(x, y, w, h);
    }

    private void paintHorizontalGradient(Graphics2D g2, int x, int y, 
            int w, int h, int width, int height) {
        // Same pattern across: the ramp starts at the left inset and ends at the full width.
        g2.setPaint(new GradientPaint(x, 0.0f, startColor, width, 0.0f, endColor));
        g2.fillRect(x, y, w, h);
    }
}
