/*
 * Extends the tiled-image panel painting with up to four translucent overlays: a top shadow, a
 * bottom shadow, a left-to-right gradient and a top-to-bottom gradient. Each setter stores
 * colours, an AlphaComposite rule and an alpha, and switches its layer on. Nothing here switches a
 * layer off; calling a setter again replaces its values. paint lets the superclass draw first,
 * then draws each enabled layer in that fixed order with its own composite, so later layers blend
 * over earlier ones. Finally it restores the composite it found.
 */
package ch.valsatra.allenium.client.gui.brushed.panel;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class GradientImagePanelUI extends TiledImagePanelUI {

    //~ Static/instance variables ................................................

    private boolean topShadow;
    private Color topShadowStartColor;
    private Color topShadowMiddleColor;
    private Color topShadowEndColor;
    /**
     * An AlphaComposite rule constant such as SRC_OVER; AlphaComposite.getInstance rejects unknown
     * rules with IllegalArgumentException when painting.
     */
    private int topShadowAlphaComposite;
    /**
     * Opacity from 0.0 to 1.0; a value outside that range makes AlphaComposite.getInstance throw
     * IllegalArgumentException at paint time.
     */
    private float topShadowAlpha;
    /**
     * Fraction of the component height the top band covers; 0.3 on a 200-pixel panel gives 60
     * rows.
     */
    private float topShadowHeight;
    /**
     * Position of the middle colour as a fraction of the band; 0.5 splits it into two equal
     * halves.
     */
    private float topShadowMiddle;
    private boolean bottomShadow;
    private Color bottomShadowStartColor;
    private Color bottomShadowMiddleColor;
    private Color bottomShadowEndColor;
    private int bottomShadowAlphaComposite;
    private float bottomShadowAlpha;
    /**
     * Same meaning as the top fields, but the band is measured up from the bottom edge.
     */
    private float bottomShadowHeight;
    private float bottomShadowMiddle;

    private boolean horizontalGradient;
    private Color horizontalGradientStartColor;
    private Color horizontalGradientEndColor;
    private int horizontalGradientAlphaComposite;
    private float horizontalGradientAlpha;
    private boolean verticalGradient;
    private Color verticalGradientStartColor;
    private Color verticalGradientEndColor;
    private int verticalGradientAlphaComposite;
    private float verticalGradientAlpha;

    //~ Methods ....................................................................

    public void setHorizontalGradient(Color aStartColor, Color aEndColor, int aAlphaComposite, float aAlpha) {
        horizontalGradient = true;
        horizontalGradientStartColor = aStartColor;
        horizontalGradientEndColor = aEndColor;
        horizontalGradientAlphaComposite = aAlphaComposite;
        horizontalGradientAlpha = aAlpha;
    }

    public void setVerticalGradient(Color aStartColor, Color aEndColor, int aAlphaComposite, float aAlpha) {
        verticalGradient = true;
        verticalGradientStartColor = aStartColor;
        verticalGradientEndColor = aEndColor;
        verticalGradientAlphaComposite = aAlphaComposite;
        verticalGradientAlpha = aAlpha;
    }

    public void setTopShadow(Color aStartColor, Color aMiddleColor, Color aEndColor, int aAlphaComposite, float aAlpha, float aHeight, float aMiddle) {
        topShadow = true;
        topShadowStartColor = aStartColor;
        topShadowMiddleColor = aMiddleColor;
        topShadowEndColor = aEndColor;
        topShadowAlphaComposite = aAlphaComposite;
        topShadowAlpha = aAlpha;
        topShadowHeight = aHeight;
        topShadowMiddle = aMiddle;
    }

    public boolean isTopShadow() {
        return topShadow;
    }

    public void setBottomShadow(Color aStartColor, Color aMiddleColor, Color aEndColor, int aAlphaComposite, float aAlpha, float aHeight, float aMiddle) {
        bottomShadow = true;
        bottomShadowStartColor = aStartColor; 
        bottomShadowMiddleColor = aMiddleColor;
        bottomShadowEndColor = aEndColor;
        bottomShadowAlphaComposite = aAlphaComposite;
        bottomShadowAlpha = aAlpha;
        bottomShadowHeight = aHeight;
        bottomShadowMiddle = aMiddle;
    }

    public boolean isBottomShadow(boolean shadow) {
        return bottomShadow;
    }

    //~ SuperClass methods ................................................... 

    public static ComponentUI createUI(JComponent c) {
        // Returns a new instance on every call, so each panel keeps its own layer settings and
        // enabling a shadow on one panel leaves the others unchanged.
        return new GradientImagePanelUI();
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        // Called first so every overlay lands on top of what the superclass paints.
        super.paint(g,c);
        Dimension size = c.getSize();
        Graphics2D g2d = (Graphics2D)g;
        // Saved so the Graphics goes back to the caller with the composite it arrived with, even
        // though each layer sets its own.
        Composite previousComposite = g2d.getComposite();
        if (topShadow) {
            g2d.setComposite(AlphaComposite.getInstance(topShadowAlphaComposite, topShadowAlpha));
            // Worked case: height 200, fraction 0.3, middle 0.5 gives h = 60 and mh = 30. The
            // first band fills rows 0 to 30 from start to middle colour, and the second fills rows
            // 30 to 60 from middle to end colour.
            float h = ((float)size.height)*topShadowHeight;
            // mh comes from the unrounded h: height 35 gives h = 10.5, mh = round(5.25) = 5 and h
            // = round(10.5) = 11, so the bands are 5 and 6 rows.
            float mh = (float)Math.round(h*topShadowMiddle);
            h = (float)Math.round(h);
            Paint vPaint = new GradientPaint(0.0f, 0.0f, topShadowStartColor, 0.0f, mh, topShadowMiddleColor, false);
            g2d.setPaint(vPaint);
            g2d.fillRect(0, 0, size.width, (int)mh);
            vPaint = new GradientPaint(0.0f, mh, topShadowMiddleColor, 0.0f, h, topShadowEndColor, false);
            g2d.setPaint(vPaint);
            g2d.fillRect(0, (int)mh, size.width, (int)(h-mh));
        }
        if (bottomShadow) {
            g2d.setComposite(AlphaComposite.getInstance(bottomShadowAlphaComposite, bottomShadowAlpha));
            float h = ((float)size.height)*bottomShadowHeight;
            float mh = (float)Math.round(h*bottomShadowMiddle);
            h = (float)Math.round(h);
            // The band's top row. For example, height 200 with fraction 0.22 and middle 0.5 gives
            // h = 44, mh = 22 and yh = 156, so the bands fill rows 156 to 178 and 178 to 200.
            float yh = ((float)size.height - h);
            Paint vPaint = new GradientPaint(0.0f, yh, bottomShadowStartColor, 0.0f, yh+mh, bottomShadowMiddleColor, false);
            g2d.setPaint(vPaint);
            g2d.fillRect(0, (int)yh, size.width, (int)mh);
            vPaint = new GradientPaint(0.0f, yh+mh, bottomShadowMiddleColor, 0.0f, yh+h, bottomShadowEndColor, false);
            g2d.setPaint(vPaint);
            g2d.fillRect(0, (int)(yh+mh), size.width, (int)(h-mh));
        }
        if (horizontalGradient) {
            g2d.setComposite(AlphaComposite.getInstance(horizontalGradientAlphaComposite, horizontalGradientAlpha));
            // Spans the full component width from x = 0, ignoring insets, and has no middle
            // colour, unlike the shadows.
            Paint vPaint = new GradientPaint(0.0f, 0.0f, horizontalGradientStartColor, size.width, 0.0f, horizontalGradientEndColor, false);
            g2d.setPaint(vPaint);
            g2d.fillRect(0, 0, size.width, size.height);
        }
        if (verticalGradient) {
            g2d.setComposite(AlphaComposite.getInstance(verticalGradientAlphaComposite, verticalGradientAlpha));
            // Covers the whole component from row 0 to its full height, drawn after every other
            // layer so it tints them all.
            Paint vPaint = new GradientPaint(0.0f, 0.0f, verticalGradientStartColor, 0.0f, size.height, verticalGradientEndColor, false);
            g2d.setPaint(vPaint);
            g2d.fillRect(0, 0, size.width, size.height);
        }
        g2d.setComposite(previousComposite);
    }

}
