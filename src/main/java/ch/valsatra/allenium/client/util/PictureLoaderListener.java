/*
 * Callbacks for the result of an asynchronous picture load, each given the requesting component
 * along with an error, a raster image or an SVG diagram.
 */
package ch.valsatra.allenium.client.util;

import ch.valsatra.svg.SVGDiagram;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public interface PictureLoaderListener {
    
    public void pictureLoaderCompletedWithError(JComponent aComponent, Throwable aException);

    public void pictureLoaderCompletedWithImage(JComponent aComponent, ImageIcon aImage);

    public void pictureLoaderCompletedWithSvg(JComponent aComponent, SVGDiagram aDiagram);

}
