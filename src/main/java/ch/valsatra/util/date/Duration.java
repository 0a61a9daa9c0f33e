package ch.valsatra.util.date;

import ch.valsatra.util.ValsaTraDateInterface;
import ch.valsatra.util.HashCodeUtility;

import java.io.Serializable;

/**
 * Duration<br>
 * Represents duration<br>
 */
public class Duration implements Serializable
{
  private static final long serialVersionUID = 561163969677127892L;

  private ValsaTraDateInterface start;
  private ValsaTraDateInterface end;
  
  /**
   * Creates a duration starting and ending now
   */
  public Duration()
  {
    start = ValsaTraDateFactory.newDate();
    end   = start.clone();
  }

  /**
   * Copy constructor
   */
  public Duration(Duration aDuration)
  {
    start = aDuration.start.clone();
    end   = aDuration.end.clone();    
  }
  
  /**
   * Start of the duration
   */
  public ValsaTraDateInterface getStart()
  {
    return start;
  }
  
  /**
   * End of the duration
   */
  public ValsaTraDateInterface getEnd()
  {
    return end;
  }

  /**
   * Sets the start date
   */
  public void setStart(ValsaTraDateInterface s)
  {
    start = s;
  }

  /**
   * Sets the end date
   */
  public void setEnd(ValsaTraDateInterface e)
  {
    end = e;
  }

  /**
   * Returns the start time in millis
   */
  public long getStartInMillis()
  {
    return start.getTimeInMillis();
  }

  /**
   * Returns the end time in millis
   */
  public long getEndInMillis()
  {
    return end.getTimeInMillis();
  }

  /**
   * Returns the start date in millis
   */
  public long getStartDateInMillis()
  {
    return start.getDateInMillis();
  }
  
  /**
   * Returns the end date in millis
   */
  public long getEndDateInMillis()
  {
    return end.getDateInMillis();
  }

  /**
   * Checks if this duration intercept with specified duration
   */
  public boolean intercept(long startT, long endT)
  {
    long resStartT = start.getTimeInMillis();
    long resEndT   = end.getTimeInMillis();
    return (resEndT > startT && resStartT < endT);
  }

  /**
   * Checks if the specified duration is included in this duration
   */
  public boolean included(long startT, long endT)
  {
    long resStartT = start.getTimeInMillis();
    long resEndT   = end.getTimeInMillis();
    if (startT >= resStartT && endT <= resEndT)
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
  /**
   * Checks if this duration after to another
   */
  public boolean after(Duration d)
  {
    return start.after(d.start);
  }

  /**
   * equals<br>
   * Compares start and end<br>
   * 
   * @param   o Object
   */
  public boolean equals(Object o)
  {
    if (o == this)
    {
      return true;
    }    
    if (!(o instanceof Duration))
    {
      return false;
    }
    Duration d = (Duration)o;
    if (start.equals(d.start) && end.equals(d.end))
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
    hash = HashCodeUtility.hash(hash,start);
    hash = HashCodeUtility.hash(hash,end);
    return hash;
  }
}
