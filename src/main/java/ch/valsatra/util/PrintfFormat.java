package ch.valsatra.util;

/**
 * PrintfFormat<br>
 * A format string whose %s placeholders are filled in order by sprintf<br>
 */
public final class PrintfFormat
{
  private final String format;

  public PrintfFormat(String aFormat)
  {
    this.format = aFormat;
  }

  /**
   * sprintf<br>
   * Fills the placeholders with the arguments, the first argument into the first placeholder<br>
   */
  public String sprintf(Object[] aArgs)
  {
    return String.format(this.format, aArgs);
  }
}
