package ch.valsatra.xml.parser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * <p>
 * This is the responder. It can be hooked to the parser to intercept the events.
 * </p>
 * <p>
 * You can create a XMLResponder specific to your application by implementing the interface.
 * </p>
 */
public interface XMLResponder {

  /**
   * Get an notation declaration
   * 
   * @param name
   * @param publicId
   * @param systemId
   * @throws SAXException
   */
  void recordNotationDeclaration(String name, String publicId, String systemId) throws SAXException;

  /**
   * Get an entity declaration
   * 
   * @param name
   * @param value
   * @param publicId
   * @param systemId
   * @param notation
   * @throws SAXException
   */
  void recordEntityDeclaration(String name, String value, String publicId, String systemId, String notation)
          throws SAXException;

  /**
   * Get an element declaration
   * 
   * @param name
   * @param value
   * @throws SAXException
   */
  void recordElementDeclaration(String name, String value) throws SAXException;

  /**
   * @param element
   * @param name
   * @param required
   * @param value
   * @param type
   * @param defaultValue
   * @throws SAXException
   */
  void recordAttlistDeclaration(String element, String name, boolean required, String value, String type,
          String defaultValue) throws SAXException;

  /**
   * @param name
   * @param publicId
   * @param systemId
   * @throws SAXException
   */
  void recordDoctypeDeclaration(String name, String publicId, String systemId) throws SAXException;

  /**
   * Document start and end cannot throw SAXException, so an implementation must handle its own
   * failures here. Most other record methods may throw it.
   */
  void recordDocStart();

  /**
   * recordCharData and recordComment also declare no exception. Entity and document readers come
   * from getDocumentReader and the two resolve methods, which return an XMLReader.
   */
  void recordDocEnd();

  /**
   * @param name
   * @param attribs
   * @throws SAXException
   */
  void recordElementStart(String name, Attributes attribs) throws SAXException;

  /**
   * @param name
   * @throws SAXException
   */
  void recordElementEnd(String name) throws SAXException;

  /**
   * @param name
   * @param value
   * @throws SAXException
   */
  void recordPI(String name, String value) throws SAXException;

  /**
   * @param text
   */
  void recordCharData(String text);

  /**
   * @param text
   */
  void recordComment(String text);

  /**
   * @return the documentReader
   * @throws SAXException
   */
  XMLReader getDocumentReader() throws SAXException;

  /**
   * @param publicId
   * @param systemId
   * @param encoding
   * @return the XMLReader
   * @throws SAXException
   */
  XMLReader resolveExternalEntity(String publicId, String systemId, String encoding) throws SAXException;

  /**
   * Resolve the external DTD entity.
   * 
   * @param name
   * @param publicId
   * @param systemId
   * @throws SAXException
   * @return The XMLReader
   */
  XMLReader resolveDTDEntity(String name, String publicId, String systemId) throws SAXException;

}
