package ch.valsatra.xml.parser;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * An XMLReader over a byte stream. The bytes are decoded one character at a time, so the encoding
 * can change after the XML declaration has been read; it is UTF-8 until then.
 */
public class XMLStreamReader extends XMLStringReader {

  private final InputStream stream;
  private String encoding = UTF8;
  /** tag whose start the reading skips to, null to read from the beginning */
  private String initialTag;
  /** second half of a decoded character outside the BMP, 0 when none */
  private char low;

  public XMLStreamReader(InputStream aStream) {
    super("");
    this.stream = new BufferedInputStream(aStream);
  }

  /**
   * The text before the first start tag of this name is skipped.
   */
  public void setInitialTag(String aTag) {
    this.initialTag = aTag;
  }

  public void setEncoding(String aEncoding) throws UnsupportedEncodingException {
    String name = aEncoding.toUpperCase();
    if (name.endsWith(ASCII)) {
      name = ASCII;
    } else if (name.startsWith(UTF16L)) {
      name = UTF16L;
    } else if (!name.equals(UTF8) && !name.equals(ISO8859_1) && !name.equals(UTF16B)) {
      throw new UnsupportedEncodingException(aEncoding);
    }
    this.encoding = name;
  }

  public String getEncoding() {
    return this.encoding;
  }

  @Override
  public int read() throws IOException {
    if (this.initialTag != null) {
      skipToInitialTag();
    }
    return super.read();
  }

  @Override
  protected int next() throws IOException {
    return decode();
  }

  @Override
  public void close() throws IOException {
    this.stream.close();
  }

  /**
   * Reads up to "<" and the initial tag followed by a character that ends the name, and pushes
   * them back.
   */
  private void skipToInitialTag() throws IOException {
    String start = "<" + this.initialTag;
    this.initialTag = null;
    int matched = 0;
    int c;
    while ((c = decode()) >= 0) {
      if (matched == start.length() && !Character.isLetterOrDigit(c) && "_-.:".indexOf(c) < 0) {
        push((char) c);
        push(start);
        return;
      }
      matched = matched < start.length() && c == start.charAt(matched) ? matched + 1 : (c == '<' ? 1 : 0);
    }
  }

  /**
   * The next character of the stream in the current encoding, -1 at its end.
   */
  private int decode() throws IOException {
    if (this.low != 0) {
      char c = this.low;
      this.low = 0;
      return c;
    }
    int b = this.stream.read();
    if (b < 0 || this.encoding.equals(ISO8859_1) || this.encoding.equals(ASCII)) {
      return b;
    }
    if (!this.encoding.equals(UTF8)) {
      int b2 = this.stream.read();
      if (b2 < 0) {
        return -1;
      }
      return this.encoding.equals(UTF16B) ? (b << 8) | b2 : (b2 << 8) | b;
    }
    if (b < 0x80) {
      return b;
    }
    // the lead byte tells how many continuation bytes follow
    int n = b >= 0xF0 ? 3 : (b >= 0xE0 ? 2 : 1);
    int c = b & (0x3F >> n);
    while (n-- > 0) {
      c = (c << 6) | (this.stream.read() & 0x3F);
    }
    if (c > 0xFFFF) {
      this.low = Character.lowSurrogate(c);
      return Character.highSurrogate(c);
    }
    return c;
  }
}
