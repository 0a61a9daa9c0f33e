/*
 * Decodes image bytes into AWT images by trying several decoders in turn, and re-encodes images as
 * scaled PNGs or GIF thumbnails. createImage is the shared decoder: createImageIcon and the
 * byte-array scaleImage call it and hand its result on. The static block registers extra ImageIO
 * plugins and turns off ImageIO's disk cache once, when the class loads; failures there are only
 * printed. Most methods return null on failure, while createImage throws when no decoder gives a
 * usable image.
 */
package talnora.image;

import talnora.image.acme.GifEncoder;

import ch.valsatra.util.Logging;
import ch.valsatra.util.MimeTypeDetector;
import ch.valsatra.util.SystemUtility;

import com.sun.image.codec.jpeg.ImageFormatException;
import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiException;
import com.sun.media.RegisterImageIO;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.swing.ImageIcon;

import org.monte.media.jpeg.CMYKJPEGImageReader;

public class ImageFactory
{
  static 
  {
    try 
    {
      RegisterImageIO.registerAll();
    } catch (Throwable ex) {ex.printStackTrace();}
    
    try 
    {
      ImageIO.setUseCache(false);
    } catch (Throwable ex) {ex.printStackTrace();}

  }
  
  public static Image createImage(byte[] aBuffer, String aExtension)
  {
    try
    {
      // GIF is detected by sniffing the bytes, not from aExtension. An icon with non-positive
      // size, or any exception, falls through to the next decoder.
      String imageType = MimeTypeDetector.getFileExtension(aBuffer);
      if (SystemUtility.equalObject (imageType, "gif"))
      {
        ImageIcon icon = new ImageIcon (aBuffer);
        if ((icon.getIconWidth () > 0) && (icon.getIconHeight () > 0))
          return icon.getImage ();
      }
    }
    catch (Throwable e) {}
    
    try
    {
      // ImageIO.read returns null when no registered reader accepts the data, and that also falls
      // through.
      BufferedImage image = ImageIO.read (new ByteArrayInputStream (aBuffer));
      if (image != null)
        return image;
    }
    catch (Throwable ex) 
    {
      if (Logging.isLogLevelFine())
        Logging.logException(ex); 
    }

    ImageReader reader = null;
    try 
    {
      // Among the JPEG readers only a CMYKJPEGImageReader is used, for JPEGs the plain ImageIO
      // path rejected. The break stops after the first such reader whether or not it produced an
      // image.
      Iterator<ImageReader> iter = ImageIO.getImageReadersByFormatName("JPEG");
      while (iter.hasNext()) 
      {
        reader = iter.next();
        if (reader instanceof CMYKJPEGImageReader) 
        {
          reader.setInput (new ByteArrayInputStream (aBuffer), true);
          
          BufferedImage image = reader.read (0);
          if (image != null)
            return image;
          
          break;
        }
      }
    }
    catch (Throwable ex)
    {
      if (Logging.isLogLevelFine())
        Logging.logException(ex); 
    }
    finally
    {
      if (reader != null) 
        reader.dispose ();
    }
    
    try
    {
      // Jimi is the last resort. A null extension is replaced by the sniffed one, and a leading
      // dot is stripped (".tif" becomes "tif") before mapping it to a MIME type. Without a type,
      // Jimi works from the stream alone.
      if (aExtension == null)
      {
        aExtension = MimeTypeDetector.getFileExtension (aBuffer);
      }
      else if ((aExtension != null) && (aExtension.length() > 0) && (aExtension.charAt(0) == '.'))
        aExtension = aExtension.substring(1);

      Image image = null;
      String type = null;
      if (aExtension != null)
        type = Jimi.getMimeTypeOfFileExtension(aExtension);
  
      ByteArrayInputStream inputStream = new ByteArrayInputStream (aBuffer);
      if ((type != null) && (type.length() > 0))
        image = Jimi.getImage (inputStream, type);
      else
        image = Jimi.getImage (inputStream);
  
      if ((image != null) && (image.getWidth (null) > 0) && (image.getHeight (null) > 0))
        return image;
    }
    catch (Throwable ex)
    {
      Logging.logWarning(ex);
    }
    
    // Reached only when every decoder failed or returned an image without positive size.
    throw new RuntimeException("Image Factory Image Type not supported");
  }
  
  public static ImageIcon createImageIcon (byte[] data, String fileExtension)
  {
    try
    {
      return new ImageIcon (createImage (data, fileExtension));
    }
    catch (Throwable e)
    {
      // Any failure, including the RuntimeException from createImage, becomes null.
      return null;
    }
  }
  
  public static byte [] createGifThumbnail (byte [] aBuffer,
                                            int aThumbnailWidth,
                                            int aThumbnailHeight)
  throws ImageFormatException, IOException, JimiException
  { 
    ImageIcon image = null;
    Image thumbImage = null;
    try
    {
      // The box keeps the image's aspect ratio. A 400x200 image in a 100x100 box has imageRatio 2
      // above thumbRatio 1, so the height becomes 100/2 = 50 and the thumbnail is 100x50.
      double thumbRatio = (double)aThumbnailWidth / (double)aThumbnailHeight;
      image = new ImageIcon (aBuffer);
      int imageWidth = image.getIconWidth ();
      int imageHeight = image.getIconHeight ();
      double imageRatio = (double)imageWidth / (double)imageHeight;
      if (thumbRatio < imageRatio)
        aThumbnailHeight = (int)(aThumbnailWidth/imageRatio);
      else
        aThumbnailWidth = (int)(aThumbnailHeight*imageRatio);

      thumbImage = image.getImage ().getScaledInstance (aThumbnailWidth, aThumbnailHeight, Image.SCALE_DEFAULT);
      ByteArrayOutputStream out = new ByteArrayOutputStream ();
      GifEncoder encoder = new GifEncoder (thumbImage, out, false);
      encoder.encode ();
      return out.toByteArray ();
    }
    finally
    {
      // Flushing releases the pixel data held by the source and scaled images, even when encoding
      // throws.
      if ((image != null) && (image.getImage () != null))
        image.getImage ().flush ();
      if (thumbImage != null)
        thumbImage.flush ();
    }
  }
  
  public static byte[] scaleImage (byte[] aBuffer, int aMaxSize, String aExtension)
  throws IOException, com.sun.image.codec.jpeg.ImageFormatException, JimiException
  {
    if (aExtension == null)
    {
      aExtension = MimeTypeDetector.getFileExtension (aBuffer);
    }
    
    // GIF input goes to the GIF thumbnail encoder with a square box, and its exceptions propagate.
    // Other formats are decoded and scaled to PNG, and any failure there returns null.
    if (SystemUtility.equalObject ("gif", aExtension))
    {
      return ImageFactory.createGifThumbnail (aBuffer, aMaxSize, aMaxSize);
    }
    
    try
    {
      Image image = ImageFactory.createImage (aBuffer, aExtension);
      if (image == null)
        return null;
      
      byte[] out = scaleImage (new ImageIcon (image), aMaxSize);
      image.flush ();
      return out;
    }
    catch (Throwable e)
    {
      return null;
    }
  }
  
  public static byte[] scaleImage (ImageIcon aIcon, int aMaxSize)
  {
    try
    {
      int width = aIcon.getIconWidth();
      int height = aIcon.getIconHeight();

      // The longer side becomes aMaxSize and the other side scales by the same factor: 800x600
      // with aMaxSize 200 uses 0.25, giving 200x150. A square image takes the else branch.
      if (width > height)
      {
        double scale = (double)aMaxSize / width;
        width = aMaxSize;
        height = (int)Math.round (height * scale);
      } 
      else
      {
        double scale = (double)aMaxSize / height;
        height = aMaxSize;
        width = (int)Math.round (width * scale);
      } 

      BufferedImage bi = new BufferedImage (width, height, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g2d = bi.createGraphics();
      g2d.addRenderingHints (new RenderingHints (RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY));
      g2d.drawImage (aIcon.getImage (), 0, 0, width, height, null);

      ByteArrayOutputStream os = new ByteArrayOutputStream ();
      ImageIO.write(bi, "png", os);
      os.close ();
      return os.toByteArray();
    } 
    catch (Exception ex) 
    {
      return null;
    }
  }
  
  /**
   * Same fitting and PNG output as the icon version, drawing the BufferedImage directly.
   */
  public static byte[] scaleImage (BufferedImage aImage, int aMaxSize)
  {
    try
    {
      int width = aImage.getWidth();
      int height = aImage.getHeight();

      if (width > height)
      {
        double scale = (double)aMaxSize / width;
        width = aMaxSize;
        height = (int)Math.round (height * scale);
      } 
      else
      {
        double scale = (double)aMaxSize / height;
        height = aMaxSize;
        width = (int)Math.round (width * scale);
      } 

      BufferedImage bi = new BufferedImage (width, height, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g2d = bi.createGraphics();
      g2d.addRenderingHints (new RenderingHints (RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY));
      g2d.drawImage (aImage, 0, 0, width, height, null);

      ByteArrayOutputStream os = new ByteArrayOutputStream ();
      ImageIO.write(bi, "png", os);
      os.close ();
      return os.toByteArray();
    } 
    catch (Exception ex) 
    {
      return null;
    }
  }
  
  /**
   * Encodes the image as PNG without scaling; returns null on any failure.
   */
  public static byte[] createImage (BufferedImage aImage)
  {
    try
    {
      ByteArrayOutputStream os = new ByteArrayOutputStream ();
      ImageIO.write(aImage, "png", os);
      os.close ();
      return os.toByteArray();
    } 
    catch (Throwable ex) 
    {
      return null;
    }
  }
  
  public static BufferedImage createBufferedImage (Image aImage)
  {
    BufferedImage outImage = null;
    Graphics2D g2d = null;
    try
    {
      int imageWidth = aImage.getWidth (null);
      int imageHeight = aImage.getHeight (null);
      // getWidth(null) returns -1 while the size is not yet known, and then no copy is made.
      if ((imageWidth == -1) || (imageHeight == -1))
        return null;

      outImage = new BufferedImage (aImage.getWidth (null), aImage.getHeight (null), BufferedImage.TYPE_INT_ARGB);

      g2d = outImage.createGraphics ();

      AffineTransform tx = new AffineTransform ();
      tx.setToIdentity ();

      // The identity transform copies pixels one to one into an ARGB image of the same size.
      g2d.drawImage (aImage, tx, null);
      return outImage;
    }
    catch (Exception ex)
    {
      if (outImage != null)
        outImage.flush ();

      return null;
    }
    finally
    {
      // The Graphics2D is disposed on every path, including success.
      if (g2d != null)
        g2d.dispose ();
    }
  }
}
