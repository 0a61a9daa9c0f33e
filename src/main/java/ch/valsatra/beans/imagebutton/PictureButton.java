package ch.valsatra.beans.imagebutton;

import ch.valsatra.svg.SVGDiagram;
import ch.valsatra.util.GraphicsUtility;
import ch.valsatra.util.Logging;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;

import javax.swing.ImageIcon;

/**
 * Class for paint three state pictures on a button.
 * The picture bean provides additional features:
 *
 * - generate a ActionEvents
 * - provide a single shot push event
 * - provide a 3-state push state 
 * - provide a 3D border
 * - maintain image ratio
 * - provide pressed background color
 * - provide a popup menu
 * 
 */
public class PictureButton extends ImageButtonAdapter {

    /**
     * Serial version number to satisfy the JVM.
     */
    private static final long serialVersionUID = -6424642059883152199L;

    /**
     * Image to paint in normal state.
     */
    protected transient PicturePainter imageNormal;
    
    /**
     * Image to paint in pressed state.
     */
    protected transient PicturePainter imagePressed;

    /**
     * Image to paint in disabled state.
     */
    protected transient PicturePainter imageDisabled;

    /**
     * Flag if picture button is freed.
     */
    private transient boolean deallocated;

    /**
     * Method called by the Resource Manager to deallocate all resources.
     */
    public void _deallocate() {
        // The flag makes repeat calls no-ops. Painters are nulled, so paint and size code fall
        // back as if no pictures were set.
        if (!deallocated){
            deallocated = true;
            if (imageNormal != null){
                imageNormal._deallocate();
                imageNormal = null;
            }
            if (imagePressed != null){
                imagePressed._deallocate();
                imagePressed = null;
            }
            if (imageDisabled != null){
                imageDisabled._deallocate();
                imageDisabled = null;
            }
        }
    }

    /**
     * Method called by the Garbage Collector to deallocate all resources.
     */
    protected void finalize() {
        // Exceptions from the superclass finalizer are ignored.
        _deallocate();
        try {
            super.finalize();
        } catch (Throwable e) {}
    }

    /**
     * Return the minimum button size to fit the aspect
     * ratio for all pictures.
     */
    public Dimension getMinimumSize() {
        // Picks the picture of the current state. Pressed here means buttonPressed only; a latched
        // but released button uses the normal picture.
        if (!isEnabled()) {
            if (imageDisabled != null) {
                return imageDisabled.getPreferredSize();
            }
        } else {
            if (buttonPressed) {

                if (imagePressed != null) {
                    return imagePressed.getPreferredSize();
                }

            } else {

                if (imageNormal != null) {
                    return imageNormal.getPreferredSize();
                }
            }
        }
        // Any state without its own picture gets the fixed 14x14 size, not another picture's size.
        return super.getMinumumSize();
    }

    /**
     * Calculate the preferred size of PictureButton.
     * @return preferred size
     */
    public Dimension getPreferredSize() {
        // A non-empty size from the superclass, e.g. one set with setPreferredSize, wins over the
        // picture size.
        Dimension d = super.getPreferredSize();
        if (d != null && d.width != 0 && d.height != 0) {
            return d;
        } else if (imageDisabled != null || imagePressed != null || imageNormal != null) {
            // With any picture set, the size of the current state's picture is used, or 14x14 if
            // that state has none.
            return getMinimumSize();
        }
        return super.getPreferredSize();
    }

    /**
     * Repaint button stuff for mouse events.
     * @param g Graphics context
     */
    public void paintComponent(Graphics g) {
        boolean pressed = false;
        try {
            // paint the picture for the current state
            if (!isEnabled() && imageDisabled != null) {
                imageDisabled.paintComponent(g, calcImageBounds(), this);
            } else {
                // Latched buttons keep the pressed picture after release; with no pressed picture
                // the normal one is drawn.
                if (buttonPressed || buttonLatched) {
                    if (imagePressed != null) {
                        imagePressed.paintComponent(g, calcImageBounds(), this);
                    } else if (imageNormal != null) {
                        imageNormal.paintComponent(g, calcImageBounds(), this);
                    }
                    // Set even when no picture exists, so the border still shows the pressed look.
                    pressed = true;
                } else {
                    if (imageNormal != null) {
                        imageNormal.paintComponent(g, calcImageBounds(), this);
                    }
                }
            }

            // draw the 3D border
            if (border3D) {
                g.setColor(getForeground());
                Dimension size = getSize();
                // The last argument is false while pressed or latched.
                GraphicsUtility.draw3DBorder(g, 0, 0, size.width, size.height, !pressed);
            }
        } catch (Throwable ex) {
            // Any failure while drawing pictures is only logged, so painting of the component
            // still completes.
            Logging.logWarning(ex);
        }
        super.paintComponent(g);
    }

    /**
     * Call back for ImageIcon in a Toolkit.getImage() call.
     * 
     * @param img image when ready
     * @param infoflags image flags
     * @param x top left x of image
     * @param y top left y of image
     * @param width image width
     * @param height image height
     * @return true while the image is not complete
     */
    public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height){
        // This button is the observer passed when drawing, so asynchronous loads call back here.
        // Revalidation is needed because the picture size may only become known now.
        revalidate(); repaint();
        // Returning true keeps the updates coming until the image is complete.
        if ((infoflags & ImageObserver.ALLBITS)==0){
            return true;
        }
        return false;
    }

    /**
     * Code for disabled image. Any changes
     * to the underlying image will be notify
     * with imageUpdate.
     * 
     * @param aImage picture icon
     */
    public void setDisabledImage(ImageIcon aImage) {
        if (aImage != null) {
            // The existing painter is reused; a null argument releases and drops it.
            if (imageDisabled == null) {
                imageDisabled = new PicturePainter();
            }
            imageDisabled.setPicture(aImage);
        } else if (imageDisabled != null) {
            imageDisabled._deallocate();
            imageDisabled = null;
        }
        revalidate(); 
        repaint();
    }

    /**
     * Code for disabled image. Any changes
     * to the underlying image will be notify
     * with imageUpdate.
     * 
     * @param aImage svg picture
     */
    public void setDisabledImage(SVGDiagram aImage) {
        if (aImage != null) {
            if (imageDisabled == null) {
                imageDisabled = new PicturePainter();
            }
            imageDisabled.setPicture(aImage);
        } else if (imageDisabled != null) {
            imageDisabled._deallocate();
            imageDisabled = null;
        }
        revalidate(); 
        repaint();
    }

    /**
     * Code for normal image. Any changes
     * to the underlying image will be notify
     * with imageUpdate.
     * 
     * @param aImage picture icon
     */
    public void setNormalImage(ImageIcon aImage) {
        if (aImage != null) {
            if (imageNormal == null) {
                imageNormal = new PicturePainter();
            }
            imageNormal.setPicture(aImage);
        } else if (imageNormal != null) {
            imageNormal._deallocate();
            imageNormal = null;
        }
        revalidate(); 
        repaint();
    }

    /**
     * Code for normal image. Any changes
     * to the underlying image will be notify
     * with imageUpdate.
     * 
     * @param aImage svg picture
     */
    public void setNormalImage(SVGDiagram aImage) {
        if (aImage != null) {
            if (imageNormal == null) {
                imageNormal = new PicturePainter();
            }
            imageNormal.setPicture(aImage);
        } else if (imageNormal != null) {
            imageNormal._deallocate();
            imageNormal = null;
        }
        revalidate(); 
        repaint();
    }

    /**
     * Code for pressed image. Any changes
     * to the underlying image will be notify
     * with imageUpdate.
     * 
     * @param aImage picture icon
     */
    public void setPressedImage(ImageIcon aImage) {
        if (aImage != null) {
            if (imagePressed == null) {
                imagePressed = new PicturePainter();
            }
            imagePressed.setPicture(aImage);
        } else if (imagePressed != null) {
            imagePressed._deallocate();
            imagePressed = null;
        }
        revalidate(); 
        repaint();
    }

    /**
     * Code for pressed image. Any changes
     * to the underlying image will be notify
     * with imageUpdate.
     * 
     * @param aImage svg picture
     */
    public void setPressedImage(SVGDiagram aImage) {
        if (aImage != null) {
            if (imagePressed == null) {
                imagePressed = new PicturePainter();
            }
            imagePressed.setPicture(aImage);
        } else if (imagePressed != null) {
            imagePressed._deallocate();
            imagePressed = null;
        }
        revalidate(); 
        repaint();
    }

    /**
     * Check if the normal picture represents an image
     * @return true, representing the  picture painter is an image picture
     */
    public boolean isNormalPictureAnImage() {
        // Also true when no normal painter is set at all.
        if (imageNormal != null && !imageNormal.hasImageIcon()) {
            return false;
        }
        return true;
    }
}
