/*
 * Holds a URL address, an escape string, an interval and a list of format strings addressed by
 * index. addParameter stores a format in a given slot, growing the backing array in steps of 10,
 * and length tracks one past the highest slot written. getFormats returns a copy of slots 0 to
 * length-1, with null in slots never set. The copy constructor gives the new object its own array.
 */
package ch.valsatra.allenium.protocol.variable.specs;

import ch.valsatra.util.HashCodeUtility;
import ch.valsatra.util.SystemUtility;

public class AcpUrlSpecs
{

  private String escape;
  private int interval;
  private String address;
  private String format[] = new String[10];
  private int length = 0;

  public AcpUrlSpecs()
  {
  }

  public AcpUrlSpecs(AcpUrlSpecs aRecord)
  {
    escape = aRecord.escape;
    interval = aRecord.interval;
    address = aRecord.address;
    length = aRecord.length;

    // Copies the whole backing array, not just the first length slots, so the copy keeps the same
    // capacity.
    format = new String[aRecord.format.length];
    System.arraycopy(aRecord.format, 0, format, 0, format.length);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }

    if (obj == null || obj.getClass() != getClass())
    {
      return false;
    }

    AcpUrlSpecs r = (AcpUrlSpecs) obj;
    if (length != r.length
     || interval != r.interval
     || !SystemUtility.equalObject(escape, r.escape)
     || !SystemUtility.equalObject(address, r.address)
     || !SystemUtility.equalObject(format, r.format))
    {
      return false;
    }

    // everything is the same
    return true;
  }

  @Override
  public int hashCode()
  {
    int hash = 34;
    hash = HashCodeUtility.hash(hash, length);
    hash = HashCodeUtility.hash(hash, interval);
    hash = HashCodeUtility.hash(hash, escape);
    hash = HashCodeUtility.hash(hash, address);
    hash = HashCodeUtility.hash(hash, format);
    return hash;
  }

  public String getAddress()
  {
    return address;
  }

  public String getEscape()
  {
    return escape;
  }

  public int getInterval()
  {
    return interval;
  }

  public String[] getFormats()
  {
    String values[] = new String[length];
    System.arraycopy(format, 0, values, 0, length);
    return values;
  }

  public void setEscape(String value)
  {
    escape = value;
  }

  public void setAddress(String value)
  {
    address = value;
  }

  public void setInterval(int aValue)
  {
    interval = aValue;
  }

  public void addParameter(int index, String aFormat)
  {
    // Grows by one step of 10 only, so the index must be below the current capacity plus 10. For
    // example, with capacity 10, index 19 fits after growing, while index 25 throws
    // ArrayIndexOutOfBoundsException.
    if (index >= format.length)
    {
      int newlength = format.length + 10;
      String newparam[] = new String[newlength];
      System.arraycopy(format, 0, newparam, 0, format.length);
      format = newparam;
    }

    format[index] = aFormat;
    // For example, addParameter(3, f) on a new object sets length to 4, and getFormats then
    // returns null, null, null, f. Writing a lower index later leaves length unchanged.
    length = Math.max(index + 1, length);
  }

}
