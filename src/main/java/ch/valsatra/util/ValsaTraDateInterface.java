package ch.valsatra.util;

import java.util.Date;

/**
 * ValsaTraDateInterface<br>
 * The date of the application, implemented by ValsaTraCalendar<br>
 * and created by ValsaTraDateFactory<br>
 */
public interface ValsaTraDateInterface
{
  public ValsaTraDateInterface clone();

  public int getYear();

  public int getMonth();

  public int getDay();

  public int getHour();

  public int getMinute();

  public int getSecond();

  public long getTimeInMillis();

  public long getDateInMillis();

  public boolean after(ValsaTraDateInterface aDate);

  public void addSecond(int aValue);

  public String format(String aFormat);

  public Date getJavaDate();
}
