package ch.valsatra.util;

import java.lang.reflect.Array;

/**
 * HashCodeUtility<br>
 * Folds the fields used by equals into a hash code<br>
 */
public final class HashCodeUtility
{
  private static final int PRIME = 37;

  private HashCodeUtility()
  {
  }

  public static int hash(int aSeed, boolean aValue)
  {
    return PRIME * aSeed + (aValue ? 1 : 0);
  }

  public static int hash(int aSeed, int aValue)
  {
    return PRIME * aSeed + aValue;
  }

  public static int hash(int aSeed, long aValue)
  {
    return PRIME * aSeed + (int)(aValue ^ (aValue >>> 32));
  }

  public static int hash(int aSeed, double aValue)
  {
    return hash(aSeed, Double.doubleToLongBits(aValue));
  }

  /**
   * hash<br>
   * Objects by their hashCode, arrays element by element, null as 0<br>
   */
  public static int hash(int aSeed, Object aValue)
  {
    if (aValue == null)
    {
      return hash(aSeed, 0);
    }
    if (!aValue.getClass().isArray())
    {
      return hash(aSeed, aValue.hashCode());
    }
    int result = aSeed;
    for (int i = 0; i < Array.getLength(aValue); i++)
    {
      result = hash(result, Array.get(aValue, i));
    }
    return result;
  }
}
