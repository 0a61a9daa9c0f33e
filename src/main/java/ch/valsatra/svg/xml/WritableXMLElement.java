package ch.valsatra.svg.xml;

/**
 * Interface for XML Elements supporting write operations.
 * 
 */
public interface WritableXMLElement {
}
