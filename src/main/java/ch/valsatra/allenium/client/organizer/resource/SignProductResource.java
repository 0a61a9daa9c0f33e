/*
 * Maps a numeric product id, passed as a string, to one of the product photo paths below and
 * returns that photo as a Swing ImageIcon. getIcon parses the id, picks a path in a switch, then
 * loads the photo once and keeps it in its own static map, guarded by this class's lock.
 */
package ch.valsatra.allenium.client.organizer.resource;

import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.Logging;

import java.util.HashMap;

import javax.swing.ImageIcon;

/**
 * Icons for products
 */
public class SignProductResource {

  public static final String PRODUCT_SLIDE_BASIC =          "/resources/organizer/images/product/slide_basic.jpg";
  public static final String PRODUCT_SLIDE_COVER =          "/resources/organizer/images/product/slide_cover.jpg";
  public static final String PRODUCT_SLIM_BOND =            "/resources/organizer/images/product/slim_bond.jpg";
  public static final String PRODUCT_SLIM_MAGNETIC1 =       "/resources/organizer/images/product/slim_magnetic1.jpg";
  public static final String PRODUCT_SLIM_MAGNETIC2 =       "/resources/organizer/images/product/slim_magnetic2.jpg";
  public static final String PRODUCT_SLIM_CLIP =            "/resources/organizer/images/product/slim_clip.jpg";
  public static final String PRODUCT_POINT_BASIC =          "/resources/organizer/images/product/slim_clip.jpg";
  
  /**
   * Returns null when the string is not a whole number (the parse failure is logged as an
   * exception), when the id has no photo, or when the photo cannot be loaded or built.
   */
  public static synchronized ImageIcon getIcon( final String aIdStr) {
    String name = null;
    int id = 0;
    try {
      id = Integer.valueOf( aIdStr);
    } catch ( Throwable aEx) {
      Logging.logException( aEx);
      return( null);
    }
    // Only ids 0 to 3, 6 and 7 have a photo. For example, "6" selects the slim clip image, while
    // "4" falls through to default and returns null.
    switch ( id) {
      case 0:
        name = PRODUCT_SLIM_BOND;
        break;
      case 1:
        name = PRODUCT_SLIDE_BASIC;
        break;
      case 2:
        name = PRODUCT_SLIM_MAGNETIC1;
        break;
      case 3:
        name = PRODUCT_SLIM_MAGNETIC2;
        break;
      case 6:
        name = PRODUCT_SLIM_CLIP;
        break;
      case 7:
        name = PRODUCT_SLIDE_COVER;
        break;
      default:
        break;
    }
    if ( null == name) {
      return( null);
    }
    ImageIcon icon = icons.get( name);
    if ( icon == null) {
      byte[] data = AppEnv.getResourceAsByteArray( name);
      if ( data != null) {
        try {
          icon = new ImageIcon( data);
          icons.put( name, icon);
        } catch (Throwable aEx) {
          Logging.logWarning( aEx);
        }
      }
    }
    return( icon);
  }

  /**
   * Keyed by the chosen path, not by the id, and kept separate from the map of any other resource
   * class.
   */
  private static HashMap< String, ImageIcon> icons = new HashMap< String, ImageIcon>();
  

}
