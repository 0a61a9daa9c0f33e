/*
 * Static helpers. Two read a whole file into memory through its channel and a 1024-byte buffer,
 * one decoding UTF-8 text and one keeping raw bytes. The third tests whether a stored start/end
 * instant overlaps both a date range and a time-of-day window.
 */
package talnora.h2;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;

public class Procedures
{
  /**
   * 86,400,000 ms, used to split an epoch millisecond value into a whole-day part and a
   * time-of-day part.
   */
  static final long DAY_IN_MILLIS = 24 * 60 * 60 * 1000;

  public static String readString(String aFile) throws IOException
  {
    StringBuffer data = new StringBuffer();
    Charset charset = Charset.forName( "UTF-8" );
    CharsetDecoder decoder = charset.newDecoder();

    FileInputStream fis = null;
    ReadableByteChannel chan = null;
    try
    {
      fis = new FileInputStream( aFile );
      chan = fis.getChannel();

      ByteBuffer bBuf = ByteBuffer.allocate(1024);
      CharBuffer cBuf = CharBuffer.allocate(1024);
      int bytesRead = 0;

      while (bytesRead >= 0)
      {
        bytesRead = chan.read(bBuf);
        bBuf.flip();
        // endOfInput is true only after read returns -1, so a multi-byte sequence cut at the
        // buffer edge is kept and completed on the next pass; malformed input throws.
        CoderResult res = decoder.decode(bBuf, cBuf, bytesRead < 0);
        if (res.isError())
          res.throwException();
        cBuf.flip();
        data.append(cBuf);
        cBuf.clear();
        // compact moves the undecoded trailing bytes to the front, so the next read appends after
        // them.
        bBuf.compact();
      }
      decoder.flush(cBuf);
      cBuf.flip();
      data.append(cBuf);
    }
    finally
    {
      if (chan != null)
        chan.close();
      if (fis != null)
        fis.close();
    }

    return data.toString();
  }
  
  public static byte[] readBinary(String aFile) throws IOException
  {
    ByteArrayOutputStream data = new ByteArrayOutputStream();

    FileInputStream fis = null;
    ReadableByteChannel chan = null;
    try
    {
      fis = new FileInputStream( aFile );
      chan = fis.getChannel();

      ByteBuffer bBuf = ByteBuffer.allocate(1024);
      int bytesRead = 0;

      while (bytesRead >= 0)
      {
        bBuf.rewind();
        bytesRead = chan.read(bBuf);
        // At end of stream read returns -1 and leaves the position at 0, so the flip gives limit 0
        // and nothing more is written.
        bBuf.flip();
        data.write(bBuf.array(), 0, bBuf.limit());
      }
    }
    finally
    {
      if (chan != null)
        chan.close();
      if (fis != null)
        fis.close();
    }

    return data.toByteArray();
  }
  
  public static boolean dateIntercept (long aDbStart,
                                       long aDbEnd,
                                       long aRepeatStart,
                                       long aRepeatEnd,
                                       long aTimeStart,
                                       long aTimeEnd)
  {
    // Integer division truncates to whole days: 1 day + 9 h = 118,800,000 ms gives date 86,400,000
    // and time 32,400,000.
    long dbStartDate = (aDbStart / DAY_IN_MILLIS) * DAY_IN_MILLIS;
    long dbStartTime = aDbStart % DAY_IN_MILLIS;
    long dbEndDate = (aDbEnd / DAY_IN_MILLIS) * DAY_IN_MILLIS;
    long dbEndTime = aDbEnd % DAY_IN_MILLIS;

    // The spans overlap if db covers the range's start or its end, or lies inside it. A db span
    // ending exactly at aRepeatStart does not count.
    if (!(((dbStartDate <= aRepeatStart) && (dbEndDate > aRepeatStart)) ||
          ((dbStartDate < aRepeatEnd) && (dbEndDate >= aRepeatEnd)) ||
          ((dbStartDate >= aRepeatStart) && (dbEndDate <= aRepeatEnd))))
      return false;
    
    // The same test is applied to time of day: 08:00–10:00 against 09:00–11:00 passes the first
    // case, since 8 ≤ 9 and 10 > 9.
    if (!(((dbStartTime <= aTimeStart) && (dbEndTime > aTimeStart)) ||
          ((dbStartTime < aTimeEnd) && (dbEndTime >= aTimeEnd)) ||
          ((dbStartTime >= aTimeStart) && (dbEndTime <= aTimeEnd))))
      return false;

    if (dbStartTime == 8 * 60 * 60 * 1000)
    {
      int x = 0;
      x++;
    }
    return true;
  }
}
