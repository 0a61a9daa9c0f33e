package ch.valsatra.allenium.media.pslide.util.writer.v0;

import ch.valsatra.util.StringUtility;
import ch.valsatra.xml.XmlUtility;

import java.awt.Color;
import java.io.IOException;
import java.io.Writer;

/**
 * WriterAdapter implements the basic serialization methods used by the writers.
 */
public abstract class WriterAdapter {
	
	/** The writer where the node should be written to. */
	protected Writer writer;
	
	/**
	 * Creates the tag for the given name and boolean value.
	 * 
	 * @param aName the name part
	 * @param aValue the value part
	 * 
	 * @throws IOException if writing fails
	 */
	protected void writeTag(String aName, boolean aValue) throws IOException {
		// Each tag starts with a space and writes name="value", so several calls can be chained
		// inside an open start tag. The writer field must be set before any call.
		writer.write(' ');
		writer.write(XmlUtility.replaceXmlReservedChars(aName));
		writer.write("=\"");
		writer.write(String.valueOf(aValue));
		writer.write('"');
	}
	
	/**
	 * Creates the tag for the given name and array of boolean value.
	 * 
	 * @param aName the name part
	 * @param aValue the value part
	 * 
	 * @throws IOException if writing fails
	 */
	protected void writeTag(String aName, boolean[] aValue) throws IOException {
		// The array must not be empty, since the first element is written without a check. {true,
		// false} gives name="true,false".
		writer.write(' ');
		writer.write(XmlUtility.replaceXmlReservedChars(aName));
		writer.write("=\"");
		writer.write(String.valueOf(aValue[0]));
		for (int i = 1; i < aValue.length; i++) {
			writer.write(',');
			writer.write(String.valueOf(aValue[i]));
		}
		writer.write('"');
	}
	
	/**
	 * Creates the tag for the given name and int value.
	 * 
	 * @param aName the name part
	 * @param aValue the value part
	 * 
	 * @throws IOException if writing fails
	 */
	protected void writeTag(String aName, int aValue) throws IOException {
		writer.write(' ');
		writer.write(XmlUtility.replaceXmlReservedChars(aName));
		writer.write("=\"");
		writer.write(String.valueOf(aValue));
		writer.write('"');
	}
	
	/**
	 * Creates the tag for the given name and int[] value.
	 * 
	 * @param aName the name part
	 * @param aValue the value part
	 * 
	 * @throws IOException if writing fails
	 */
	protected void writeTag(String aName, int[] aValue) throws IOException {
		// As for boolean[], the array must not be empty. {1, 2, 3} gives name="1,2,3".
		writer.write(' ');
		writer.write(XmlUtility.replaceXmlReservedChars(aName));
		writer.write("=\"");
		
		StringBuffer sb = new StringBuffer();
		sb.append(aValue[0]);
		for (int i = 1; i < aValue.length; i++) {
			sb.append(',');
			sb.append(aValue[i]);
		}
		writer.write(sb.toString());
		writer.write('"');
	}
	
	/**
	 * Creates the tag for the given name and long value.
	 * 
	 * @param aName the name part
	 * @param aValue the value part
	 * 
	 * @throws IOException if writing fails
	 */
	protected void writeTag(String aName, long aValue) throws IOException {
		writer.write(' ');
		writer.write(XmlUtility.replaceXmlReservedChars(aName));
		writer.write("=\"");
		writer.write(String.valueOf(aValue));
		writer.write('"');
	}
	
	/**
	 * Creates the tag for the given name and double value.
	 * 
	 * @param aName the name part
	 * @param aValue the value part
	 * 
	 * @throws IOException if writing fails
	 */
	protected void writeTag(String aName, double aValue) throws IOException {
		writer.write(' ');
		writer.write(XmlUtility.replaceXmlReservedChars(aName));
		writer.write("=\"");
		writer.write(String.valueOf(aValue));
		writer.write('"');
	}

	/**
	 * Creates the tag for the given name and String value.
	 * 
	 * @param aName the name part
	 * @param aValue the value part
	 * 
	 * @throws IOException if writing fails
	 */
	protected void writeTag(String aName, String aValue) throws IOException {
		writer.write(' ');
		writer.write(XmlUtility.replaceXmlReservedChars(aName));
		writer.write("=\"");
		writer.write(XmlUtility.replaceXmlReservedChars(aValue));
		writer.write('"');
	}
	
	/**
	 * Creates the tag for the given name and String[] value.
	 * 
	 * @param aName the name part
	 * @param aValue the value part
	 * 
	 * @throws IOException if writing fails
	 */
	protected void writeTag(String aName, String[] aValue) throws IOException {
		writer.write(' ');
		writer.write(aName);
		writer.write("=\"");
		// A null or empty array writes an empty value. A null element leaves an empty slot, e.g.
		// {"a,b", null, "c"} becomes a%@b,,c before XML escaping.
		if (aValue != null && aValue.length > 0) {
			StringBuffer sb = new StringBuffer();
			if (aValue[0] != null) {
				// Commas inside elements are escaped so the separating commas stay unique.
				// Existing %@ sequences become @%. before commas become %@, so x,%@ turns into
				// x%@@%.
				sb.append(XmlUtility.replaceXmlReservedChars(escapeCommas(aValue[0])));
			}
			for (int i = 1; i < aValue.length; i++) {
				sb.append(',');
				if (aValue[i] != null) {
					sb.append(XmlUtility.replaceXmlReservedChars(escapeCommas(aValue[i])));
				}
			}
			String value = sb.toString();
			writer.write(value);
		}
		writer.write('"');
	}

	/**
	 * Creates the tag for the given name and color value, if the color is set.
	 * 
	 * @param aName the name part
	 * @param aValue the value part
	 * 
	 * @throws IOException if writing fails
	 */
	protected void writeTag(String aName, Color aValue) throws IOException {
		// A null color writes nothing, so the attribute is left out instead of being empty.
		if (aValue != null) {
			writer.write(' ');
			writer.write(XmlUtility.replaceXmlReservedChars(aName));
			writer.write("=\"");
			writer.write(StringUtility.colorToString(aValue));
			writer.write('"');
		}
	}
	

	// Escapes all commas within the given value and returns it
	private String escapeCommas(String aValue) {
		// first escape existing escape sequences
		return aValue.replaceAll("%@", "@%.").replaceAll(",", "%@");
	}
}
