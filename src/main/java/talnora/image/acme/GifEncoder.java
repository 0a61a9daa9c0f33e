/*
 * Turns an AWT image into a GIF written to a stream. encode first waits for all pixels through a
 * PixelGrabber and copies them into an ARGB BufferedImage. It then hands that image to the first
 * GIF ImageWriter that ImageIO offers, with interlacing set by the constructor flag.
 */
package talnora.image.acme;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes an image as GIF, handing on to the GIF writer of ImageIO.
 */
public class GifEncoder
{
  private Image image;
  private OutputStream out;
  private boolean interlace;

  public GifEncoder (Image aImage, OutputStream aOut, boolean aInterlace)
  {
    image = aImage;
    out = aOut;
    interlace = aInterlace;
  }

  /** encode<br> waits for the pixels of the image and writes them to the stream */
  public void encode ()
  throws IOException
  {
    // A width and height of -1 grab the whole image. True asks for default RGB pixels, so
    // getPixels gives the int array that setRGB below needs.
    PixelGrabber grabber = new PixelGrabber (image, 0, 0, -1, -1, true);
    try
    {
      if (!grabber.grabPixels ())
        throw new IOException ("Image pixels could not be grabbed");
    }
    catch (InterruptedException ex)
    {
      // The interrupt flag is set again before the failure is reported as an IOException.
      Thread.currentThread ().interrupt ();
      throw new IOException ("Interrupted while grabbing the image pixels", ex);
    }
    int width = grabber.getWidth ();
    int height = grabber.getHeight ();
    BufferedImage buffer = new BufferedImage (width, height, BufferedImage.TYPE_INT_ARGB);
    buffer.setRGB (0, 0, width, height, (int[])grabber.getPixels (), 0, width);

    ImageWriter writer = ImageIO.getImageWritersByFormatName ("gif").next ();
    ImageOutputStream stream = ImageIO.createImageOutputStream (out);
    try
    {
      ImageWriteParam param = writer.getDefaultWriteParam ();
      // MODE_DEFAULT lets the GIF writer interlace the rows; MODE_DISABLED writes them in order.
      param.setProgressiveMode (interlace ? ImageWriteParam.MODE_DEFAULT : ImageWriteParam.MODE_DISABLED);
      writer.setOutput (stream);
      writer.write (null, new IIOImage (buffer, null, null), param);
    }
    finally
    {
      // The writer and the image stream are released even when writing fails.
      writer.dispose ();
      stream.close ();
    }
  }
}
