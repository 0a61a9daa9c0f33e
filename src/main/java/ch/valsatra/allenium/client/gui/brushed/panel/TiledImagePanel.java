/*
 * Provides a panel that holds an ImageIcon and accepts only TiledImagePanelUI, or a subclass of
 * it, as its UI. Each constructor installs the UI through initializeUI before any image is set;
 * subclasses override initializeUI to supply their own UI. setImage then stores the icon, fires an
 * "image" property change, flushes the old image and repaints.
 */
package ch.valsatra.allenium.client.gui.brushed.panel;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.plaf.PanelUI;

public class TiledImagePanel extends JPanel {

    //~ Static/instance variables ................................................

    private static final long serialVersionUID = -7952555011901661457L;
    private ImageIcon image;

    //~ Constructors .............................................................

    public TiledImagePanel() {
        // This call runs inside the constructor, so an override executes before the subclass's own
        // field initialisers and constructor body.
        initializeUI();
    }

    /** Constructor
     *
     * @param aImage
     */
    public TiledImagePanel(ImageIcon aImage) {
        this();
        this.setImage(aImage);
    }

    protected void initializeUI() {
        super.setUI(TiledImagePanelUI.createUI(this));
    }

    //~ Methods ..................................................................

    public ImageIcon getImageIcon() {
        return this.image;
    }

    /** Set the new image
     *
     * @param aImage
     */
    public void setImage(ImageIcon aImage) {
        ImageIcon oldImage = this.image;
        this.image = aImage;
        this.firePropertyChange("image", oldImage, image);
        if ((oldImage != null) && (oldImage.getImage() != null)) {
            // Flushes the replaced image's cached pixel data after listeners have been told of the
            // change.
            oldImage.getImage().flush();
        }
        this.repaint();
    }

    /**
     * Drops any UI that is not a TiledImagePanelUI without an error, including the one JPanel's
     * updateUI fetches from UIManager during construction and on look-and-feel changes. That is
     * why initializeUI installs the UI explicitly.
     */
    @Override
    public void setUI(PanelUI ui) {
        // Only allow UI manipulation by TiledImagePanelUI
        if (ui instanceof TiledImagePanelUI) {
            super.setUI(ui);
        }
    }
}
