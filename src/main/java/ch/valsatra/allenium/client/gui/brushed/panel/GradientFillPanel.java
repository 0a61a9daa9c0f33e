/*
 * Fills the area inside the panel's insets with a two-colour linear gradient, either top to bottom
 * or left to right. Colours and direction come from the constructor. The two colour setters fire a
 * bound property change and repaint. On each repaint, paintComponent reads the current fields and
 * picks one of two private fill helpers by direction. Built without arguments, the panel runs
 * horizontally from white to the look and feel's control colour.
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
public class GradientFillPanel extends JPanel {
    private static final long serialVersionUID = 7884760201351434937L;
    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;

    /**
     * Read from UIManager when the instance is created, so it reflects the look and feel active at
     * that moment.
     */
    private Color endColor = UIManager.getColor("control");
    private Color startColor = Color.white;
    /**
     * 1 equals HORIZONTAL, so the no-argument constructor paints left to right.
     */
    private int direction = 1;

    /**
     * Create an empty GradientFillPanel.
     */
    public GradientFillPanel() {
    }

    /**
     * Create a GradientFillPanel
     *
     * @param aStart
     * @param aEnd
     * @param aDirection
     */
    public GradientFillPanel(Color aStart, Color aEnd, int aDirection) {
        super();
        this.startColor = aStart;
        this.endColor = aEnd;
        // Any value other than HORIZONTAL (1) takes the vertical branch in paintComponent, not
        // just VERTICAL.
        this.direction = aDirection;
    }

    /**
     * Sets the ending color of the gradient.
     *
     * @param aColor  New color to set the gradient to.
     */
    public void setEndColor(Color aColor) {
        Color oldEndColor = endColor;
        this.endColor = aColor;
        // firePropertyChange sends no event when old and new are equal and non-null; the repaint
        // still runs.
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
        // Size of the area inside the border. For example, 200 by 100 with insets of 5 on every
        // side gives 190 by 90 starting at (5, 5).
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
        // The gradient runs from the top inset to the full height, while the fill stops at the
        // inner bottom. With height 100 and insets of 5, it spans 5 to 100, so the last filled
        // row, 95, is about 95% of the way to endColor.
        g2.setPaint(new GradientPaint(0.0f, y, startColor, 0.0f, height, endColor));
        g2.fillRect(x, y, w, h);
    }

    private void paintHorizontalGradient(Graphics2D g2, int x, int y, 
            int w, int h, int width, int height) {
        // Likewise the colour ramp spans from the left inset to the full width, so the right
        // inset's edge stops just short of endColor.
        g2.setPaint(new GradientPaint(x, 0.0f, startColor, width, 0.0f, endColor));
        g2.fillRect(x, y, w, h);
    }
}
