package ch.valsatra.allenium.protocol.attribute;

import ch.valsatra.allenium.protocol.variable.VariableConstants;
import ch.valsatra.xml.XmlUtility;

import java.util.StringTokenizer;

/***
 * Common utilities used by the attribute services.
 */
public class AttributeUtility
{
	/***
	 * Converts a comma separated list in a String array. Separator is , or white space.
	 * @param aData List to convert
	 * @return String array
	 */
	public static String[] convertEnumnames(String aData)
	{
		// Every comma and every space is a separator and runs of them give no empty tokens, so "a,
		// b,,c" yields {"a","b","c"}.
		StringTokenizer tokens = new StringTokenizer(aData, ", ");
		String[] values = new String[tokens.countTokens()];
		for (int i = 0; i < values.length; i++)
		{
			values[i] = tokens.nextToken();
		}
		return values;
	}

	/***
	 * Converts a comma separated list in a int array. Separator is , or white space.
	 * @param aData List to convert
	 * @return int array
	 */
	public static int[] convertEnumvalues(String aData)
	{
		StringTokenizer tokens = new StringTokenizer(aData, ", ");
		int[] values = new int[tokens.countTokens()];
		for (int i = 0; i < values.length; i++)
		{
			// A token that is not an integer throws NumberFormatException.
			values[i] = Integer.parseInt(tokens.nextToken());
		}
		return values;
	}
	
	/***
	 * Appends the attribute definition as XML
	 * @param aBuffer output buffer
	 * @param aDefinition attribute definition to convert
	 */
	public static void writeCellEntry(StringBuffer aBuffer, AttributeDefinition aDefinition)
	{
		aBuffer.append("<cell>");
		aBuffer.append("<label>");
		aBuffer.append(XmlUtility.replaceXmlReservedChars(aDefinition.getLabel()));
		aBuffer.append("</label>");
		aBuffer.append("<name>");
		aBuffer.append(XmlUtility.replaceXmlReservedChars(aDefinition.getName()));
		aBuffer.append("</name>");
		aBuffer.append("<type>");
		// Only types 4, 1 and 5 get their own tag; every other type code is written as "string".
		switch (aDefinition.getType())
		{
			case VariableConstants.TYPE_PICTURE :
				{
					aBuffer.append("picture");
					aBuffer.append("</type>");
					if (aDefinition.getLines() > 1)
					{
						aBuffer.append("<lines>");
						aBuffer.append(aDefinition.getLines());
						aBuffer.append("</lines>");
					}
					break;
				}
			case VariableConstants.TYPE_ENUMERATION :
				{
					aBuffer.append("enumeration");
					aBuffer.append("</type>");
					aBuffer.append("<enumnames>");
					// Names are joined with commas only, the format convertEnumnames splits again;
					// enum values are not written.
					for (int i = 0; i < aDefinition.getEnumNames().length; i++)
					{
						if (i > 0)
							aBuffer.append(',');
						aBuffer.append(XmlUtility.replaceXmlReservedChars(aDefinition.getEnumNames()[i]));
					}
					aBuffer.append("</enumnames>");

					break;
				}
			case VariableConstants.TYPE_DATE :
				{
					aBuffer.append("date");
					aBuffer.append("</type>");
					break;
				}
			default : // STRING
				{
					aBuffer.append("string");
					aBuffer.append("</type>");
					if (aDefinition.getLines() > 1)
					{
						aBuffer.append("<lines>");
						aBuffer.append(aDefinition.getLines());
						aBuffer.append("</lines>");
					}
					break;
				}
		}
		// Only null skips the element; the empty default set by the constructor still writes an
		// empty default tag.
		if (aDefinition.getDefaultValue() != null)
		{
			aBuffer.append("<default>");
			aBuffer.append(XmlUtility.replaceXmlReservedChars(aDefinition.getDefaultValue()));
			aBuffer.append("</default>");
		}

		aBuffer.append("</cell>");
	}
}
