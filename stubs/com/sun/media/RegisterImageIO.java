// Stand-in for com.sun.media.RegisterImageIO of Sun's jai_imageio (Java Advanced Imaging Image
// I/O Tools), which no registry serves; only the member ImageFactory calls, handing on to ImageIO.
package com.sun.media;

import javax.imageio.ImageIO;

public class RegisterImageIO
{
  /** registerAll<br> registers the ImageIO plug-ins found on the class path */
  public static void registerAll ()
  {
    ImageIO.scanForPlugins ();
  }
}
