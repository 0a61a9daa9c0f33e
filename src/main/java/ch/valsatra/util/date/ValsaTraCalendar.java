package ch.valsatra.util.date;

import ch.valsatra.util.ValsaTraDateInterface;
import ch.valsatra.util.HashCodeUtility;
import ch.valsatra.util.Logging;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * ValsaTraCalendar<br>
 * This is the implementation of ValsaTraDateInterface<br>
 * This is an Extension of the GregorianCalendar<br>
 */
final class ValsaTraCalendar extends GregorianCalendar implements ValsaTraDateInterface, Serializable
{
  private static final long serialVersionUID = -1533591252159713791L;
  
  // bit masks for intervals
  public static final int FIRST_IN_MONTH_BIT  = 0x00000001;
  public static final int SECOND_IN_MONTH_BIT = 0x00000002;
  public static final int THIRD_IN_MONTH_BIT  = 0x00000004;
  public static final int FORTH_IN_MONTH_BIT  = 0x00000008;
  public static final int LAST_IN_MONTH_BIT   = 0x00000010;

  public static final int MONDAY_BIT    = 0x00000001;
  public static final int TUSDAY_BIT    = 0x00000002;
  public static final int WEDNESDAY_BIT = 0x00000004;
  public static final int THURSDAY_BIT  = 0x00000008;
  public static final int FRIDAY_BIT    = 0x00000010;
  public static final int SATURDAY_BIT  = 0x00000020;
  public static final int SUNDAY_BIT    = 0x00000040;


  /**
   * Constructor for ValsaTraCalendar<br>
   * Initialisation = now
   */
  public ValsaTraCalendar()
  {
    super();
  }

  /**
   * Constructor for ValsaTraCalendar<br>
   * Initialisation = copy of another calendar
   */
  public ValsaTraCalendar(ValsaTraCalendar aCalendar)
  {
    this(aCalendar.getTimeInMillis());
    setTimeZone(aCalendar.getTimeZone());
    setTime(getTime());
  }
  
  /**
   * Constructor for ValsaTraCalendar<br>
   * Initialisation = time in millis
   */
  public ValsaTraCalendar(long millis)
  {
    super();
    setTimeInMillis(millis);
    setTime(getTime());
  }

  /**
   * Constructor for ValsaTraCalendar<br>
   * Initialisation = time in millis and timezone Id
   */
  public ValsaTraCalendar(long millis, String aTimezone)
  {
    super();
    setTimeInMillis(millis);
    if (aTimezone != null)
    {
      setTimeZone(TimeZone.getTimeZone(aTimezone));
    }
    setTime(getTime());
  }

  /**
   * Constructor for ValsaTraCalendar<br>
   * Initialisation = A parameter set
   */
  public ValsaTraCalendar(int year, int month, int day, int hour, int minute, int second)
  {
    super(year,month,day,hour,minute,second);
    setTime(getTime());
  }
  

  /**
   * equals<br>
   * Compares the time in Millis and the class<br>
   * 
   * @param   o Object
   */
  public boolean equals(Object o)
  {
    if (o == this)
    {
      return true;
    }
    if (o == null || o.getClass() != getClass())
    {
      return false;
    }
    ValsaTraCalendar cc = (ValsaTraCalendar)o;
    if (getTimeInMillis() == cc.getTimeInMillis())
    {
      return true;
    }
    else
    {
      return false;  
    }
  }

  /**
   * hashCode<br>
   * Creates hash code from used fields<br>
   * ! important to be overwritten because equals is overwritten<br>
   */
  public int hashCode()
  {
    int hash = 34;
    hash = HashCodeUtility.hash(hash,getClass().getName());
    hash = HashCodeUtility.hash(hash,getTimeInMillis());
    return hash;
  }

  public long getTimeInMillis()
  {
    return super.getTimeInMillis();
  }
  
  /**
   * getYear<br>
   * Returns the year field
   */
  public int getYear()
  {
    return get(ValsaTraCalendar.YEAR);
  }
  
  /**
   * getMonth<br>
   * Returns the month field
   */
  public int getMonth()
  {
    return get(ValsaTraCalendar.MONTH);
  }
  
  /**
   * getDay<br>
   * Returns the day field
   */
  public int getDay()
  {
    return get(ValsaTraCalendar.DAY_OF_MONTH);
  }
  
  /**
   * getHour<br>
   * Returns the hour field
   */
  public int getHour()
  {
    return get(ValsaTraCalendar.HOUR_OF_DAY);
  }

  /**
   * getMinute<br>
   * Returns the minute field
   */
  public int getMinute()
  {
    return get(ValsaTraCalendar.MINUTE);
  }

  /**
   * getSecond<br>
   * Returns the second field
   */
  public int getSecond()
  {
    return get(ValsaTraCalendar.SECOND);
  }

  /**
   * getDayOfWeek<br>
   * Returns the day of the week
   */
  public int getDayOfWeek()
  {
    return get(ValsaTraCalendar.DAY_OF_WEEK);
  }
  
  /**
   * getWeekOfYear<br>
   * Returns the week of year
   */
  public int getWeekOfYear()
  {
    return get(ValsaTraCalendar.WEEK_OF_YEAR);
  }
  
  /**
   * getJavaDate<br>
   * Returns the java.util.Date class
   */
  public Date getJavaDate()
  {
    return getTime();
  }
  
  /**
   * getActualMinimumDay<br>
   * Returns the day of the beginning of the month
   */
  public int getActualMinimumDay()
  {
     return getActualMinimum(ValsaTraCalendar.DAY_OF_MONTH);
  }

  /**
   * getActualMaximumDay<br>
   * Returns the day of the last of the month
   */
  public int getActualMaximumDay()
  {
     return getActualMaximum(ValsaTraCalendar.DAY_OF_MONTH); 
  }
  
  /**
   * setWeekOfYear<br>
   * Sets the week of the year<br>
   * Param:<br>
   * aValue - Week of the year<br>
   */
  public void setWeekOfYear(int aValue)
  {
    set(ValsaTraCalendar.WEEK_OF_YEAR,aValue);
    setTime(getTime());
  }
  
  /**
   * setYear<br>
   * Sets the year<br>
   * Param:<br>
   * aValue - Year<br>
   */
  public void setYear(int aValue)
  {
    set(ValsaTraCalendar.YEAR,aValue);
    setTime(getTime());
  }

  /**
   * setMonth<br>
   * Sets the Month of the year<br>
   * Param:<br>
   * aValue - Month of the year [0..11]<br>
   */
  public void setMonth(int aValue)
  {
    set(ValsaTraCalendar.MONTH,aValue);
    setTime(getTime());
  }

  /**
   * setDay<br>
   * Sets the day of the month<br>
   * Param:<br>
   * aValue - Day of the month [1..31]<br>
   */
  public void setDay(int aValue)
  {
    set(ValsaTraCalendar.DAY_OF_MONTH,aValue);
    setTime(getTime());
  }

  /**
   * setHour<br>
   * Sets the hour of the day<br>
   * Param:<br>
   * aValue - Hour of the day [0..23]<br>
   */
  public void setHour(int aValue)
  {
    set(ValsaTraCalendar.HOUR_OF_DAY,aValue);
    setTime(getTime());
  }

  /**
   * setMinute<br>
   * Sets the minute of the hour<br>
   * Param:<br>
   * aValue - Minute of the hour [0..59]<br>
   */
  public void setMinute(int aValue)
  {
    set(ValsaTraCalendar.MINUTE,aValue);
    setTime(getTime());
  }

  /**
   * setSecond<br>
   * Sets the second of the minute. Milliesconds are erased.<br>
   * Param:<br>
   * aValue - Second of the minute [0..59]<br>
   */
  public void setSecond(int aValue)
  {
    set(ValsaTraCalendar.SECOND,aValue);
    set(ValsaTraCalendar.MILLISECOND,0);
    setTime(getTime());
  }

  /**
   * setDayOfWeek<br>
   * Sets the day of the week<br>
   * Param:<br>
   * aValue - Day of the week<br>
   */
  public void setDayOfWeek(int aValue)
  {
    set(ValsaTraCalendar.DAY_OF_WEEK,aValue);
    setTime(getTime());
  }

  /**
   * addYear<br>
   * Increments the year<br>
   * Param:<br>
   * aValue - Value to be added to the year<br>
   *          this can be a negative number<br>
   */
  public void addYear(int aValue)
  {
    add(ValsaTraCalendar.YEAR,aValue);
    setTime(getTime());
  }

  /**
   * addMonth<br>
   * Increments the month<br>
   * Param:<br>
   * aValue - Value to be added to the month<br>
   *          this can be a negative number<br>
   */
  public void addMonth(int aValue)
  {
    add(ValsaTraCalendar.MONTH,aValue);
    setTime(getTime());
  }
  
  /**
   * addDay<br>
   * Increments the day of the month<br>
   * Param:<br>
   * aValue - Value to be added to the day of the month<br>
   *          this can be a negative number<br>
   */
  public void addDay(int aValue)
  {
    add(ValsaTraCalendar.DAY_OF_MONTH,aValue);
    setTime(getTime());
  }

  /**
   * addMinute<br>
   * Increments the minute of the hour<br>
   * Param:<br>
   * aValue - Value to be added to the minute of the hour<br>
   *          this can be a negative number<br>
   */
  public void addMinute(int aValue)
  {
    add(ValsaTraCalendar.MINUTE,aValue);
    setTime(getTime());
  }

  /**
   * addSecond<br>
   * Increments the second of the minute<br>
   * Param:<br>
   * aValue - Value to be added to the second of the minute<br>
   *          this can be a negative number<br>
   */
  public void addSecond(int aValue)
  {
    add(ValsaTraCalendar.SECOND,aValue);
    setTime(getTime());
  }

  /**
   * format<br>
   * Returns the String representation of the data<br>
   * Params:<br>
   * aFormt - Java compatible format string for SimpleDateFormat<br>
   */
  public String format(String aFormat)
  {
    SimpleDateFormat sd = new SimpleDateFormat(aFormat);
    return sd.format(getTime());
  }

  /**
   * format<br>
   * Returns the String representation of the data incl timezone<br>
   * Params:<br>
   * aFormt     - Java compatible format string for SimpleDateFormat<br>
   * aTimezone  - Timezone Id<br>
   */
  public String format(String aFormat, String aTimezone)
  {
    if (aTimezone == null)
    {
      return format(aFormat);
    }
    else
    {
      SimpleDateFormat sd = new SimpleDateFormat(aFormat);
      sd.setTimeZone(TimeZone.getTimeZone(aTimezone));
      return sd.format(getTime());
    }
  }

  /**
   * format<br>
   * Returns the String representation of the data incl timezone<br>
   * Params:<br>
   * aFormt     - Java compatible format string for SimpleDateFormat<br>
   * aTimezone  - Timezone Id this may be null<br>
   * aLocale    - Locale this may be null<br>
   */
  public String format(String aFormat, String aTimezone, Locale aLocale)
  {
    if (aLocale == null && aTimezone == null)
    {
      return format(aFormat);
    }
    else
    if (aLocale == null && aTimezone != null)
    {
      return format(aFormat,aTimezone);
    }
    else
    {
      SimpleDateFormat sd = new SimpleDateFormat(aFormat,aLocale);
      if (aTimezone != null)
      {
        sd.setTimeZone(TimeZone.getTimeZone(aTimezone));
      }
      return sd.format(getTime());
    }    
  }

  /**
   * clone<br>
   * Creates a copy of the data<br>
   * Params:<br>
   */
  public ValsaTraDateInterface clone()
  {
    try
    {
      return new ValsaTraCalendar(this);      
    }
    catch(Throwable ex)
    {
      Logging.logWarning(ex);
      return this;
    }
  }

  /**
   * getDateAsString<br>
   * Returns the String representation of the data as<br>
   * dd.mm.yyyy<br>
   * Params:<br>
   */
  public String getDateAsString()
  {
    if (getTimeInMillis() == 0)
    {
      return "";
    }
    StringBuffer buf = new StringBuffer();
    // day
    int value = get(ValsaTraCalendar.DAY_OF_MONTH);
    if (value < 10)
    {
      buf.append('0');
    }
    buf.append(value);

    buf.append('.');
    
    // month
    value = get(ValsaTraCalendar.MONTH)+1;
    if (value < 10)
    {
      buf.append('0');      
    }
    buf.append(value);

    buf.append('.');
    
    // year
    buf.append(get(ValsaTraCalendar.YEAR));
    
    return buf.toString();
  }

  /**
   * getTimeAsString<br>
   * Returns the String representation of the data as<br>
   * hh:mm<br>
   * Params:<br>
   */
  public String getTimeAsString()
  {
    if (getTimeInMillis() == 0)
    {
      return "";
    }

    StringBuffer buf = new StringBuffer();

    // hour
    int value = get(ValsaTraCalendar.HOUR_OF_DAY);
    if (value < 10)
    {
      buf.append('0');
    }
    buf.append(value);

    buf.append(':');
    
    // minute
    value = get(ValsaTraCalendar.MINUTE);
    if (value < 10)
    {
      buf.append('0');
    }
    buf.append(value);
    
    return buf.toString();
  }
  
  /**
   * toString<br>
   * Returns the String representation of the data as<br>
   * dd.mm.yyyy hh:mm<br>
   * Params:<br>
   */
  public String toString()
  {
    if (getTimeInMillis() == 0)
    {
      return "";
    }

    StringBuffer buf = new StringBuffer();
    buf.append(getDateAsString());
    buf.append(' ');
    buf.append(getTimeAsString());
    
    return buf.toString();
  }


  /**
   * dateTimeIntercept<br>
   * Intercept method
   * Params:<br>
   * long Start 1
   * long End 1
   * long Start 2
   * long End 2
   */
  public static boolean dateTimeIntercept(long s1, long e1, long s2, long e2)
  {
    if (  ((s2 >= s1) && (s2 < e1))
       || ((e2 >  s1) && (e2 <= e1))
       || ((s2 <  s1) && (e2 >  e1))
       )
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * getDateInMillis<br>
   * Returns the Date represented by the object
   * The time is set to 0:00:00:00:000
   *
   * 2001-07-04T12:08:56.235-0700
   * to this format
   * 2001-07-04
   */
  public long getDateInMillis()
  {
    ValsaTraCalendar c = new ValsaTraCalendar(this);
    c.set(ValsaTraCalendar.HOUR_OF_DAY,0);
    c.set(ValsaTraCalendar.MINUTE,0);
    c.set(ValsaTraCalendar.SECOND,0);
    c.set(ValsaTraCalendar.MILLISECOND,0);
    return c.getTimeInMillis();
  }

  /**
   * getDayMask<br>
   * Returns the bit mask for this day
   */
  public int getDayMask()
  {
    int d  = get(ValsaTraCalendar.DAY_OF_WEEK);
    return 1 << ((d+5)%7);
  }

  /**
   * getWeekMask<br>
   * Returns the bit mask for this week
   */
  public int getWeekMask()
  {
    int d  = get(ValsaTraCalendar.DAY_OF_MONTH);
    return 1 << (((d-1)/7));
  }

  /**
   * getFullWeekMask<br>
   * Returns the bit mask for all weeks
   */
  public static int getFullWeekMask()
  {
    return 0x1F;
  }

  /**
   * after<br>
   * Is this date after another date
   */
  public boolean after(ValsaTraDateInterface cc)
  {
    int v  = getYear();
    int vc = cc.getYear();
    if (v > vc)
    {
      return true;
    }
    else
    if (v < vc)
    {
      return false;
    }
    v  = getMonth();
    vc = cc.getMonth();
    if (v > vc)
    {
      return true;
    }
    else
    if (v < vc)
    {
      return false;
    }
    v  = getDay();
    vc = cc.getDay();
    if (v > vc)
    {
      return true;
    }
    else
    if (v < vc)
    {
      return false;
    }
    v  = getHour();
    vc = cc.getHour();
    if (v > vc)
    {
      return true;
    }
    else
    if (v < vc)
    {
      return false;
    }
    v  = getMinute();
    vc = cc.getMinute();
    if (v > vc)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * before<br>
   * Is this date before another date
   */
  public boolean before(ValsaTraDateInterface cc)
  {
    int v  = getYear();
    int vc = cc.getYear();
    if (v > vc)
    {
      return false;
    }
    else
    if (v < vc)
    {
      return true;
    }
    v  = getMonth();
    vc = cc.getMonth();
    if (v > vc)
    {
      return false;
    }
    else
    if (v < vc)
    {
      return true;
    }
    v  = getDay();
    vc = cc.getDay();
    if (v > vc)
    {
      return false;
    }
    else
    if (v < vc)
    {
      return true;
    }
    v  = getHour();
    vc = cc.getHour();
    if (v > vc)
    {
      return false;
    }
    else
    if (v < vc)
    {
      return true;
    }
    v  = getMinute();
    vc = cc.getMinute();
    if (v > vc || v == vc)
    {
      return false;
    }
    else
    {
      return true;
    }
  }

  
  /**
   * writeObject<br>
   * object serialization mechanism override
   *
   * @param   aStream a stream for the object
   */
  private void writeObject(ObjectOutputStream aStream) throws ClassNotFoundException, IOException
  {
    aStream.writeLong(getTime().getTime());
    aStream.writeObject(getTimeZone().getID());
  }

  /**
   * readObject<br>
   * object deserialization mechanism override
   *
   * @param   aStream a stream with object
   */
  private void readObject(ObjectInputStream aStream) throws ClassNotFoundException, IOException
  {
    long time  = aStream.readLong();
    String zone = (String)aStream.readObject();
    setTimeInMillis(time);
    setTimeZone(TimeZone.getTimeZone(zone));
    computeFields();
  }
}
