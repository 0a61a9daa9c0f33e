package ch.valsatra.xml.parser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * An XMLReader over a string. The text is already decoded, so an encoding is only remembered.
 */
public class XMLStringReader extends XMLReader {

  private final String text;
  private int position;
  /** pushed characters, the next one to read last */
  private final StringBuilder pushed = new StringBuilder();
  private String encoding;

  public XMLStringReader(String aText) {
    this.text = aText;
  }

  public void setEncoding(String aEncoding) throws UnsupportedEncodingException {
    this.encoding = aEncoding;
  }

  public String getEncoding() {
    return this.encoding;
  }

  public void push(String aText) {
    for (int i = aText.length() - 1; i >= 0; i--) {
      this.pushed.append(aText.charAt(i));
    }
  }

  public void push(char c) {
    this.pushed.append(c);
  }

  @Override
  public int read() throws IOException {
    int last = this.pushed.length() - 1;
    if (last >= 0) {
      char c = this.pushed.charAt(last);
      this.pushed.setLength(last);
      return c;
    }
    return next();
  }

  /**
   * The next character after the pushed ones, -1 at the end.
   */
  protected int next() throws IOException {
    return this.position < this.text.length() ? this.text.charAt(this.position++) : -1;
  }

  @Override
  public int read(char[] aBuffer, int aOffset, int aLength) throws IOException {
    int n = 0;
    int c;
    while (n < aLength && (c = read()) >= 0) {
      aBuffer[aOffset + n++] = (char) c;
    }
    return n == 0 && aLength > 0 ? -1 : n;
  }

  @Override
  public void close() throws IOException {
  }
}
