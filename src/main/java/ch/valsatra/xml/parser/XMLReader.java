/*
 * Abstract character reader for the parser's input: subclasses implement reading and also let
 * callers switch the encoding and push a string or a single character into the stream.
 */
package ch.valsatra.xml.parser;

import java.io.Reader;
import java.io.UnsupportedEncodingException;

public abstract class XMLReader extends Reader {

  // Set up a set of supported encodings

  protected final static String ISO8859_1 = "ISO-8859-1";
  protected final static String ASCII = "ASCII";
  protected final static String UTF16B = "UTF-16BE";
  protected final static String UTF16L = "UTF-16L";
  protected final static String UTF8 = "UTF-8";

  /**
   * Declared to throw UnsupportedEncodingException, so an implementation may reject an encoding
   * name it cannot handle.
   */
  public abstract void setEncoding(String encoding) throws UnsupportedEncodingException;

  public abstract String getEncoding();

  public abstract void push(String text);

  public abstract void push(char c);

}
