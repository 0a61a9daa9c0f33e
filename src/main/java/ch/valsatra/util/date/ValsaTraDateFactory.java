package ch.valsatra.util.date;

import ch.valsatra.runtime.ValsaTraException;
import ch.valsatra.util.ValsaTraDateInterface;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ValsaTraDateFactory<br>
 * Factory to create ValsaTraDateInterface obects<br>
 * <br>
 */
public class ValsaTraDateFactory
{
  /**
   * newDate<br>
   * Creates a new instance of ValsaTraDate initialized with now<br>
   */
  static public ValsaTraDateInterface newDate()
  {
    return new ValsaTraCalendar();    
  }
  
  /**
   * newDate<br>
   * Creates a new instance of ValsaTraDate initialized with millis<br>
   */
  static public ValsaTraDateInterface newDate(long aTimeInMillis)
  {
    return new ValsaTraCalendar(aTimeInMillis);
  }

  /**
   * newDate<br>
   * Creates a new instance of ValsaTraDate initialized with millis and timezone Id<br>
   */
  static public ValsaTraDateInterface newDate(long aTimeInMillis, String aTimezoneId)
  {
    return new ValsaTraCalendar(aTimeInMillis, aTimezoneId);
  }

  /**
   * newDate<br>
   * Creates a new instance of ValsaTraDate initialized with the given fields<br>
   */
  static public ValsaTraDateInterface newDate(int aYear,
                                             int aMonth,
                                             int aDay,
                                             int aHour,
                                             int aMinute,
                                             int aSecond)
  {
    return new ValsaTraCalendar(aYear,aMonth,aDay,aHour,aMinute,aSecond);
  }

  /**
   * newDate<br>
   * Creates a new instance of ValsaTraDate initialized with java date<br>
   */
  static public ValsaTraDateInterface newDate(java.util.Date aJavaDate)
  {
    return new ValsaTraCalendar(aJavaDate.getTime());
  }

  /**
   * diff<br>
   * Returns the value of the absolute difference<br>
   * This is ValsaTraDate1 - ValsaTraDate2<br>
   */
  static public long diff(ValsaTraDateInterface aDate1, ValsaTraDateInterface aDate2)
  {
    return Math.abs(aDate1.getTimeInMillis()-aDate2.getTimeInMillis());
  }

  /**
   * parseFormat<br>
   * Returns the new ValsaTraDate from formatted string<br>
   */
  static public ValsaTraDateInterface parseFormat(String aTime, String aFormat) throws ParseException
  {
    SimpleDateFormat sd = new SimpleDateFormat(aFormat);
    Date d = sd.parse(aTime);
    return new ValsaTraCalendar(d.getTime());
  }

  /**
   * parseDateTime<br>
   * Returns the new ValsaTraDate from time
   * Dates format dd.mm.yyyy
   * Time format hh:mm
   */
  static public ValsaTraDateInterface parseDateTime(String aStrDate, String aStrTime) throws ValsaTraException
  {
    char[] chars = aStrDate != null ? aStrDate.toCharArray():new char[0];
    int  index = chars.length -1;
    int i = 0;
    int n = 1;
    int y = 0;
    for (;i < 4; i++,index--)
    {
      if (index < 0 || !Character.isDigit(chars[index]))
      {
        break;
      }
      y+= n*(chars[index]-48);
      n*= 10;
    }
    if (i == 4 && index > 0)
    {
      for (; index >= 0 && !Character.isDigit(chars[index]); index--)
      {
      }
      i = 0;
      n = 1;
      int m = 0;
      for (; i<2; i++,index--)
      {
        if (index < 0 || !Character.isDigit(chars[index]))
        {
          break;
        }
        m+= n*(chars[index]-48);
        n*= 10;
      }
      if (i < 2 && index <= 0 || m > 12 || m < 1)
      {
        // month can't be correct throw exception
        throw new ValsaTraException(1007);
      }
      for (; index >= 0 && !Character.isDigit(chars[index]); index--)
      {
      }
      i = 0;
      n = 1;
      int d = 0;
      for (; i < 2; i++,index--)
      {
        if (index < 0 || !Character.isDigit(chars[index]))
        {
          break;
        }
        d+= n*(chars[index]-48);
        n*= 10;
      }
      if (d < 1 || d > 31)
      {
        // day can't be correct throw exception
        throw new ValsaTraException(1007);
      }
      chars = aStrTime != null ? aStrTime.toCharArray():new char[0];
      index = chars.length -1;
      
      i = 0;
      n = 1;
      int min = 0;
      for (; i < 2; i++,index--)
      {
        if (index < 0 || !Character.isDigit(chars[index]))
        {
          break;
        }
        min+= n*(chars[index]-48);
        n*= 10;
      }
      if (min > 59)
      {
        // minute can't be correct throw exception
        throw new ValsaTraException(1007);
      }

      for (; index >= 0 && !Character.isDigit(chars[index]); index--)
      {
      }
      i = 0;
      n = 1;
      int h = 0;
      for (; i < 2; i++,index--)
      {
        if (index < 0 || !Character.isDigit(chars[index]))
        {
          break;
        }
        h+= n*(chars[index]-48);
        n*= 10;
      }
      if (h > 24)
      {
        // hour can't be correct throw exception
        throw new ValsaTraException(1007);
      }
      return newDate(y,m-1,d,h,min,0);
    }
    else
    {
      // year can't be correct throw exception
      throw new ValsaTraException(1007);
    }
  }  
}
