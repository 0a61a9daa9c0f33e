package ch.valsatra.xml.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.SAXException;

/**
 * <p>
 * A small non-validating XML parser. It reads the document from the responder's document reader
 * and reports it through the responder's record methods.
 * </p>
 * <p>
 * The five predefined entities and character references are decoded; other entities are errors.
 * The text between two tags comes in one recordCharData call, CDATA sections included, and is not
 * reported when it is only whitespace. A doctype is reported, its internal subset skipped.
 * </p>
 */
public class XMLParser {

  private static final Pattern ENCODING = Pattern.compile("encoding\\s*=\\s*[\"']([^\"']+)[\"']");

  private XMLReader in;
  private XMLResponder responder;

  /**
   * Parses the document of the responder. A SAXException thrown by the responder comes out as it
   * is; read errors come wrapped in one.
   */
  public void parseXML(XMLResponder aResponder) throws SAXException {
    this.responder = aResponder;
    this.in = aResponder.getDocumentReader();
    try {
      this.responder.recordDocStart();
      parseDocument();
      this.responder.recordDocEnd();
    } catch (IOException ex) {
      throw new SAXException(ex);
    }
  }

  private void parseDocument() throws IOException, SAXException {
    ArrayList<String> open = new ArrayList<String>();
    StringBuilder text = new StringBuilder();
    boolean root = false;
    int c;
    while ((c = this.in.read()) >= 0) {
      if (c == '&') {
        text.append(readReference());
      } else if (c != '<') {
        text.append((char) c);
      } else if (match("![CDATA[")) {
        text.append(readUntil("]]>"));
      } else if (match("!--")) {
        this.responder.recordComment(readUntil("-->"));
      } else if (match("!DOCTYPE")) {
        parseDoctype();
      } else if (match("?")) {
        String target = readName();
        String data = readUntil("?>").trim();
        if (!target.equals("xml")) {
          this.responder.recordPI(target, data);
        } else {
          Matcher m = ENCODING.matcher(data);
          if (m.find()) {
            this.in.setEncoding(m.group(1));
          }
        }
      } else {
        // a tag ends the text run; text outside the root element is not reported
        if (!open.isEmpty() && text.toString().trim().length() > 0) {
          this.responder.recordCharData(text.toString());
        }
        text.setLength(0);
        if (match("/")) {
          String name = readName();
          skipSpace();
          expect('>');
          if (open.isEmpty() || !open.remove(open.size() - 1).equals(name)) {
            throw new SAXException("unexpected end tag </" + name + ">");
          }
          this.responder.recordElementEnd(name);
        } else {
          if (root && open.isEmpty()) {
            throw new SAXException("more than one root element");
          }
          root = true;
          String name = readName();
          XMLAttributes attributes = new XMLAttributes();
          boolean empty = parseAttributes(attributes);
          this.responder.recordElementStart(name, attributes);
          if (empty) {
            this.responder.recordElementEnd(name);
          } else {
            open.add(name);
          }
        }
      }
    }
    if (!open.isEmpty()) {
      throw new SAXException("unexpected end of document in <" + open.get(open.size() - 1) + ">");
    }
    if (!root) {
      throw new SAXException("no root element");
    }
  }

  /**
   * Reads the attributes of a start tag up to its end.
   * @return true for an empty element tag
   */
  private boolean parseAttributes(XMLAttributes aAttributes) throws IOException, SAXException {
    while (true) {
      skipSpace();
      char c = next();
      if (c == '>') {
        return false;
      }
      if (c == '/') {
        expect('>');
        return true;
      }
      this.in.push(c);
      String name = readName();
      skipSpace();
      expect('=');
      skipSpace();
      char quote = next();
      if (quote != '"' && quote != '\'') {
        throw new SAXException("quoted value expected for attribute " + name);
      }
      StringBuilder value = new StringBuilder();
      for (c = next(); c != quote; c = next()) {
        if (c == '<') {
          throw new SAXException("'<' in the value of attribute " + name);
        }
        value.append(c == '&' ? readReference() : String.valueOf(c));
      }
      aAttributes.put(name, value.toString());
    }
  }

  private void parseDoctype() throws IOException, SAXException {
    skipSpace();
    String name = readName();
    skipSpace();
    String publicId = null;
    String systemId = null;
    if (match("PUBLIC")) {
      skipSpace();
      publicId = readQuoted();
      skipSpace();
      systemId = readQuoted();
    } else if (match("SYSTEM")) {
      skipSpace();
      systemId = readQuoted();
    }
    this.responder.recordDoctypeDeclaration(name, publicId, systemId);
    skipSpace();
    if (match("[")) {
      readUntil("]");
      skipSpace();
    }
    expect('>');
  }

  /**
   * Decodes the reference after an '&amp;' up to its ';'.
   */
  private String readReference() throws IOException, SAXException {
    StringBuilder sb = new StringBuilder();
    for (char c = next(); c != ';'; c = next()) {
      if (c == '<' || c == '&' || Character.isWhitespace(c)) {
        throw new SAXException("unterminated reference &" + sb);
      }
      sb.append(c);
    }
    String ref = sb.toString();
    switch (ref) {
      case "lt":
        return "<";
      case "gt":
        return ">";
      case "amp":
        return "&";
      case "quot":
        return "\"";
      case "apos":
        return "'";
      default:
        break;
    }
    if (ref.startsWith("#")) {
      try {
        int code = ref.startsWith("#x") ? Integer.parseInt(ref.substring(2), 16) : Integer.parseInt(ref.substring(1));
        return new String(Character.toChars(code));
      } catch (IllegalArgumentException ex) {
        // not a number or not a character: reported below
      }
    }
    throw new SAXException("unknown entity &" + ref + ";");
  }

  private String readName() throws IOException, SAXException {
    StringBuilder sb = new StringBuilder();
    int c = this.in.read();
    while (c >= 0 && (Character.isLetterOrDigit(c) || "_-.:".indexOf(c) >= 0)) {
      sb.append((char) c);
      c = this.in.read();
    }
    if (c >= 0) {
      this.in.push((char) c);
    }
    if (sb.length() == 0) {
      throw new SAXException("name expected");
    }
    return sb.toString();
  }

  private String readQuoted() throws IOException, SAXException {
    char quote = next();
    if (quote != '"' && quote != '\'') {
      throw new SAXException("quoted string expected");
    }
    return readUntil(String.valueOf(quote));
  }

  /**
   * Reads up to the end mark and gives the text before it.
   */
  private String readUntil(String aEnd) throws IOException, SAXException {
    StringBuilder sb = new StringBuilder();
    int n = aEnd.length();
    while (sb.length() < n || sb.indexOf(aEnd, sb.length() - n) < 0) {
      sb.append(next());
    }
    sb.setLength(sb.length() - n);
    return sb.toString();
  }

  /**
   * Reads the text if it comes next, else leaves the reader as it was.
   */
  private boolean match(String aText) throws IOException {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < aText.length(); i++) {
      int c = this.in.read();
      if (c >= 0) {
        sb.append((char) c);
      }
      if (c != aText.charAt(i)) {
        this.in.push(sb.toString());
        return false;
      }
    }
    return true;
  }

  private void skipSpace() throws IOException {
    int c = this.in.read();
    while (c >= 0 && Character.isWhitespace(c)) {
      c = this.in.read();
    }
    if (c >= 0) {
      this.in.push((char) c);
    }
  }

  private void expect(char aChar) throws IOException, SAXException {
    if (next() != aChar) {
      throw new SAXException("'" + aChar + "' expected");
    }
  }

  /**
   * The next character; the document must not end here.
   */
  private char next() throws IOException, SAXException {
    int c = this.in.read();
    if (c < 0) {
      throw new SAXException("unexpected end of document");
    }
    return (char) c;
  }
}
