// Stand-in for com.sun.jimi.core.Jimi of Sun's Jimi image library, which no registry serves; only
// the members ImageFactory calls, handing the work on to ImageIO.
package com.sun.jimi.core;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class Jimi
{
  /** getMimeTypeOfFileExtension<br> the mime type of the first reader for the extension, or null */
  public static String getMimeTypeOfFileExtension (String aExtension)
  {
    Iterator<ImageReader> readers = ImageIO.getImageReadersBySuffix (aExtension);
    if (readers.hasNext ())
    {
      String[] types = readers.next ().getOriginatingProvider ().getMIMETypes ();
      if ((types != null) && (types.length > 0))
        return types[0];
    }
    return null;
  }

  /** getImage<br> the image read with a reader of the mime type, or null */
  public static Image getImage (InputStream aStream, String aMimeType)
  {
    Iterator<ImageReader> readers = ImageIO.getImageReadersByMIMEType (aMimeType);
    if (!readers.hasNext ())
      return null;
    ImageReader reader = readers.next ();
    try
    {
      ImageInputStream input = ImageIO.createImageInputStream (aStream);
      try
      {
        reader.setInput (input, true);
        return reader.read (0);
      }
      finally
      {
        input.close ();
      }
    }
    catch (IOException ex)
    {
      return null;
    }
    finally
    {
      reader.dispose ();
    }
  }

  /** getImage<br> the image read by ImageIO, or null */
  public static Image getImage (InputStream aStream)
  {
    try
    {
      return ImageIO.read (aStream);
    }
    catch (IOException ex)
    {
      return null;
    }
  }
}
