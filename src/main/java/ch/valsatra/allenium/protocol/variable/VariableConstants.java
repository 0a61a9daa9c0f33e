/*
 * Maps between the integer category and type codes used for variables and their text names, in
 * both directions. Unmatched input falls back to the string type or to the none category instead
 * of failing.
 */
package ch.valsatra.allenium.protocol.variable;

public class VariableConstants
{

  public final static int CATEGORY_NONE = 0;
  public final static int CATEGORY_MONITOR = 1;
  public final static int CATEGORY_BOOKING = 2;
  public final static int CATEGORY_DISPLAY = 3;
  public final static int CATEGORY_PORTIER = 4;
  public final static int CATEGORY_TEMPLATE = 5;
  public final static int CATEGORY_DISCRIMINATOR = 6;

  public final static int TYPE_STRING = 0;
  public final static int TYPE_ENUMERATION = 1;
  /**
   * The type codes skip 2 and 3, so they cannot serve as indexes into a dense array.
   */
  public final static int TYPE_PICTURE = 4;
  public final static int TYPE_DATE = 5;

  public static int stringToType(String aData)
  {
    // Matching is case-sensitive, and a null argument throws NullPointerException, unlike
    // stringToCategory, which accepts null. "image" and "shape" also map to the picture type, so
    // typeToString(stringToType("image")) gives "picture".
    if (aData.equals("string"))
    {
      return TYPE_STRING;
    }
    else if (aData.equals("picture") || aData.equals("image") || aData.equals("shape"))
    {
      return TYPE_PICTURE;
    }
    else if (aData.equals("enumeration"))
    {
      return TYPE_ENUMERATION;
    }
    else if (aData.equals("date"))
    {
      return TYPE_DATE;
    }
    else
    {
      return TYPE_STRING;
    }
  }

  public static String typeToString(int aType)
  {
    switch (aType)
    {
      case TYPE_STRING:
        return "string";
      case TYPE_ENUMERATION:
        return "enumeration";
      case TYPE_PICTURE:
        return "picture";
      case TYPE_DATE:
        return "date";
      default:
        return "string";
    }
  }
  
  /**
   * Indexed by category code, so category 2 (booking) reads as "auto", which is the same text that
   * stringToCategory maps back to CATEGORY_BOOKING.
   */
  public static final String categoryString[] = {"none", "monitor", "auto", "display", "portier", "template", "discriminator"};

  public static int stringToCategory(String aValue)
  {
    if (aValue == null)
    {
      return CATEGORY_NONE;
    }
    else if (aValue.equals("auto"))
    {
      return CATEGORY_BOOKING;
    }
    else if (aValue.equals("monitor"))
    {
      return CATEGORY_MONITOR;
    }
    else if (aValue.equals("portier") || aValue.equals("protier"))
    {
      return CATEGORY_PORTIER;
    }
    else if (aValue.equals("display"))
    {
      return CATEGORY_DISPLAY;
    }
    else if (aValue.equals("template"))
    {
      return CATEGORY_TEMPLATE;
    }
    else if (aValue.equals("discriminator"))
    {
      return CATEGORY_DISCRIMINATOR;
    }
    else
    {
      return CATEGORY_NONE;
    }
  }

}
