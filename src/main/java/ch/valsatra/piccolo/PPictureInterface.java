package ch.valsatra.piccolo;

/**
 * This is the contract shared by PImageEx and PSvg. Adjust values are the ADJUST_* constants.
 * Alignments are SwingConstants values, and anything other than LEFT, RIGHT, TOP or BOTTOM is
 * painted centered.
 */
public interface PPictureInterface {

  // /////////////////////////////////////////////////
  // ADJUST
  // /////////////////////////////////////////////////

  /** No adjustment. */
  static int ADJUST_NONE = 0;

  /** Tile the picture. */
  static int ADJUST_TILE = 1;

  /** Resize the picture to the bounds. */
  static int ADJUST_RESIZE = 2;

  /** Scale the picture proportionally to the bounds. */
  static int ADJUST_PROPORTIONAL = 3;

  // /////////////////////////////////////////////////
  // TYPE
  // /////////////////////////////////////////////////

  /** Undetermined. */
  static int TYPE_UNKNOWN = 0;

  /** Type image. */
  static int TYPE_IMAGE = 1;

  /** Type svg. */
  static int TYPE_SVG = 2;

  /** Type acrobat. */
  static int TYPE_PDF = 3;

  /** Typ powerpoint (*.ppt). */
  static int TYPE_POWERPOINT = 4;

  /** Typ html (*.html,*.htm). */
  static int TYPE_HTML = 5;

  /** Returns the horizontal alignment for this picture. */
  int getHorizontalAlignment();

  /** Sets the horizontal alignment for this picture. */
  void setHorizontalAlignment(int aAlignment);

  /** Returns the vertical alignment for this picture. */
  int getVerticalAlignment();

  /** Sets the vertical alignment for this picture. */
  void setVerticalAlignment(int aAlignment);

  /** Set picture adjust property: ADJUST_NONE, ADJUST_TILE, ADJUST_RESIZE or ADJUST_PROPORTIONAL. */
  void setAdjust(int aAdjust);

  /** Returns the adjust. */
  int getAdjust();
  
  /** Returns true if the drawn image could be multi color. */
  boolean isMulticolor();

  /** Sets the foreground color.
      Normally used as fill color of svg like shapes. */
  void setForeground(PColor aColor);

  /** Sets the background color.
      Normally used for background of svg like shapes. */
  void setBackground(PColor aColor);
}
