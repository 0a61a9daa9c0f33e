package ch.valsatra.beans.imagebutton;

import ch.valsatra.svg.SVGDiagram;
import ch.valsatra.svg.SVGException;
import ch.valsatra.util.Deallocate;
import ch.valsatra.util.Logging;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;

import javax.swing.ImageIcon;

/**
 * Class for paint a picture.
 * The picture painter supports the following picture types:
 * 
 * - SVG pictures.
 * - Image pictures.
 *
 */
public class PicturePainter implements Deallocate {

    /**
     * Flag if picture button is freed.
     */
    private transient boolean deallocated;

    /**
     * Image to handle.
     */
    private transient ImageIcon image;

    /**
     * Drawing to handle.
     */
    private transient SVGDiagram drawing;

    /**
     * Method called by the Resource Manager to deallocate all resources.
     */
    public void _deallocate() {
        if (!deallocated){
            deallocated = true;
        }
        // Runs on every call, not only the first; repeat calls find nothing left to free.
        freeImageResource();
    }

    /**
     * Method called by the Garbage Collector to deallocate all resources.
     */
    protected void finalize() {
        _deallocate();
        try {
            super.finalize();
        } catch (Throwable e) {}
    }

    /**
     * Assign a image to the PicturePainter.
     * 
     * @param aImage Image
     */
    public void setPicture(ImageIcon aImage){
        // Drops any held SVG drawing, and flushes and drops the held icon when it has an image.
        freeImageResource();
        image = aImage;
    }

    /**
     * Assign a SVG picture to the PicturePainter.
     * 
     * @param aDrawing SVG drawing
     */
    public void setPicture(SVGDiagram aDrawing){
        // Flushes and drops any held icon, so it is no longer painted together with this drawing.
        freeImageResource();
        drawing = aDrawing;
    }

    /**
     * Target of paint method is a image. The size is calculated
     * based on the current image size. The imagie can be changed
     * by calling setPicture().
     * 
     * @return true when the picture painter holds an image
     */
    public boolean hasImageIcon()
    {
        if (image != null){
            return true;
        }
        return false;
    }

    /**
     * Preferred size of the picture button.
     * 
     * @return preferred size
     */
    public Dimension getPreferredSize(){
        if (image != null) {
            // Size of the icon, or of the SVG truncated to int (23.7 becomes 23). With no picture
            // the size is 0x0.
            return new Dimension(image.getIconWidth(), image.getIconHeight());
        } else
            if (drawing != null) {
                return new Dimension((int)drawing.getWidth(), (int)drawing.getHeight());
            }
        return new Dimension();
    }

    /**
     * Paint the picture.
     * 
     * @param aGraphics graphics to paint
     * @param aBounds bounds into the graphics should be painted
     * @param aObserver observer for image
     */
    public void paintComponent(Graphics aGraphics, Rectangle aBounds, ImageObserver aObserver) {
        if (image != null) {
            aGraphics.drawImage(image.getImage(), aBounds.x, aBounds.y, aBounds.width, aBounds.height, aObserver);
        }
        if (drawing != null) {
            paintDrawings(aGraphics, aBounds);
        }
    }

    /**
     * Paint SVG drawings.
     * 
     * @param aGraphics graphics to paint
     * @param aBounds paint bounds
     */
    private void paintDrawings(Graphics aGraphics, Rectangle aBounds) {
        // Transforms are applied to the caller's graphics and must be undone below in reverse
        // order.
        Graphics2D g2d = (Graphics2D) aGraphics;
        double zoomX = 1;
        double zoomY = 1;
        
        // calculate the zoom to fit the drawing into the bounds
        Rectangle b = new Rectangle(aBounds);
        // Stretches independently per axis: 48x32 bounds for a 24x16 drawing give zoom 2 on both
        // axes.
        if (b.width != drawing.getWidth() || b.height != drawing.getHeight()){
            zoomX = b.width / drawing.getWidth() ;
            zoomY = b.height / drawing.getHeight();
        }

        if (aBounds.x != 0 || aBounds.y != 0){
            g2d.translate(aBounds.x, aBounds.y);
        }
        if (zoomX != 1 || zoomY != 1){
            g2d.scale(zoomX, zoomY);
        }
        try {
            // render graphics 2D graphics
            drawing.render(g2d);
        } catch (SVGException e) {
            Logging.logException(e);
        }

        // Undo scale first, then translation, reversing the order they were applied.
        if (zoomX != 1 || zoomY != 1){
            g2d.scale(1/zoomX, 1/zoomY);
        }
        if (aBounds.x != 0 || aBounds.y != 0){
            g2d.translate(-aBounds.x, -aBounds.y);
        }
    }
    
    /**
     * Free up system resource.
     */
    private void freeImageResource() {
        try {
            // Flush releases the cached pixel data of the icon's image.
            if (image != null && image.getImage() != null) {
                image.getImage().flush();
                image = null;
            }
        } catch (Throwable ex) {
            Logging.logWarning(ex);
        }
        // The drawing is always dropped, even if flushing the image failed.
        drawing = null;        
    }
}
