/*
 * Builds a panel whose background is a gray brushed image from a class-path resource, with shadows
 * and gradients drawn over it by GradientImagePanelUI. TiledImagePanel's constructor calls the
 * overridden initializeUI before it stores the image passed up from here. Each public setter sends
 * fixed GuiConstants colours and factors to that UI and switches one layer on. They can be called
 * in any order, and calling one again only replaces the same values.
 */
package ch.valsatra.allenium.client.gui.brushed.panel;

import ch.valsatra.allenium.gui.GuiConstants;
import ch.valsatra.util.SystemUtility;

import java.awt.AlphaComposite;

import javax.swing.ImageIcon;

public class BrushedGrayMetalPanel extends TiledImagePanel {

    //~ Static/instance variables ................................................

    private static final long serialVersionUID = 3307901173717834364L;
    /**
     * Static, so the resource is read once when the class initialises and all gray panels share
     * the same ImageIcon.
     */
    private static ImageIcon verticalbrush =
        SystemUtility.loadImageFromResource("/resources/ui/panel/verticalbrush.gif");

    //~ Constructors .............................................................

    public BrushedGrayMetalPanel() {
        super(verticalbrush);
    }

    @Override
    protected void initializeUI() {
        // Because createUI's declared return type is ComponentUI, this resolves to JComponent's
        // setUI(ComponentUI) overload, not TiledImagePanel's PanelUI override.
        super.setUI(GradientImagePanelUI.createUI(this));
    }

    //~ Methods ...................................................................

    public void setTopShadow() {
        ((GradientImagePanelUI)this.getUI())
            .setTopShadow(GuiConstants.VERTICAL_BRUSH_GRAY_TOP_SHADOW_START_COLOR, 
                             GuiConstants.VERTICAL_BRUSH_GRAY_TOP_SHADOW_MIDDLE_COLOR,
                             GuiConstants.VERTICAL_BRUSH_GRAY_TOP_SHADOW_END_COLOR, 
                             AlphaComposite.SRC_OVER, 0.3f, 0.4f, 0.5f);
    }

    /**
     * The cast fails with ClassCastException if the UI was later replaced by a plain
     * TiledImagePanelUI. The band covers 40% of the panel height, has its middle colour at half
     * the band and is drawn at 30% opacity; on a 200-pixel panel that is rows 120 to 200.
     */
    public void setBottomShadow() {
        ((GradientImagePanelUI)this.getUI())
            .setBottomShadow(GuiConstants.VERTICAL_BRUSH_GRAY_BOTTOM_SHADOW_START_COLOR, 
                                GuiConstants.VERTICAL_BRUSH_GRAY_BOTTOM_SHADOW_MIDDLE_COLOR,
                                GuiConstants.VERTICAL_BRUSH_GRAY_BOTTOM_SHADOW_END_COLOR, 
                                AlphaComposite.SRC_OVER, 0.3f, 0.4f, 0.5f);
    }

    /**
     * Alpha 0.02 gives a barely visible top-to-bottom tint across the whole panel.
     */
    public void setVerticalGradient() {
        ((GradientImagePanelUI)this.getUI())
            .setVerticalGradient(GuiConstants.VERTICAL_BRUSH_GRAY_GRADIENT_START_COLOR,
                                    GuiConstants.VERTICAL_BRUSH_GRAY_GRADIENT_END_COLOR, 
                                    AlphaComposite.SRC_OVER, 0.02f);
    }

    /**
     * Left-to-right counterpart of the vertical tint, at the same 0.02 opacity.
     */
    public void setHorizontalGradient() {
        ((GradientImagePanelUI)this.getUI())
            .setHorizontalGradient(GuiConstants.HORIZONTAL_BRUSH_GRAY_GRADIENT_START_COLOR,
                                    GuiConstants.HORIZONTAL_BRUSH_GRAY_GRADIENT_END_COLOR, 
                                    AlphaComposite.SRC_OVER, 0.02f);
    }
}
