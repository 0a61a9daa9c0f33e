package ch.valsatra.util;

import ch.valsatra.collection.TLongHashSet;

import java.awt.Color;
import java.awt.Font;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtility
{
	/**
	 * Returns true if the argument string is zero length, respectively it consist of blanks only, otherwise false.
	 * 
	 * @param aString
	 * @return
	 */
	public static boolean isStringEmpty(String aString)
	{
		if(aString == null || aString.trim().length() == 0)
			return true;
		
		return false;
	}
	
	/**
	 * Returns true if the argument string is an integer, otherwise false.
	 * 
	 * @param aString
	 * @return
	 */
	public static boolean isInteger(String aString)
	{
		// An empty or blank string has no non-digit characters and so counts as an integer. A
		// leading sign does not count, and null throws.
		char[] chars = aString.trim().toCharArray();
		
		for(int i = 0; i < chars.length; i++)
		{
			if(Character.isDigit(chars[i]) == false)
				return false;
		}
		
		return true;
	}
	
	/**
	 * Returns a string containing all the items of the list separated by a delimiter.
	 * 
	 * @param aArray
	 * @param aDelimiter
	 * @return
	 */
	public static String stringArrayToString(ArrayList<String> aArray, char aDelimiter)
	{
		if(aArray == null) return "";
		
		StringBuffer sb = new StringBuffer();
		Iterator<String> iter = aArray.iterator();
		
    	boolean first = true;
    	
        while(iter.hasNext())
        {
        	if(first == false)
        		sb.append(aDelimiter);
        	
        	first = false;
            sb.append(iter.next());
        }
        
        return sb.toString();
	}
	
	/**
	 * Returns a string containing all the items of the array separated by a delimiter. A delimiter inside an item
	 * is doubled, i.e. the item a,b with the comma as delimiter becomes a,,b. An empty item is replaced by a blank (" ").
	 * 
	 * @param aArray
	 * @param aDelimiter
	 * @return
	 */
	public static String stringArrayToString(String[] aArray, char aDelimiter)
	{
		if(aArray == null) return "";
		
		StringBuffer sb = new StringBuffer();
		
		sb.append(aDelimiter);
		sb.append(aDelimiter);
		String escape = sb.toString();
		
		sb = new StringBuffer();
		
    	for(int i = 0; i < aArray.length; i++)
        {
        	if(i > 0)
        		sb.append(aDelimiter);
        	
        	String value = aArray[i];
        	
        	value = value.replace(Character.toString(aDelimiter), escape);
        	
        	// StringTokenizer skips empty tokens, while a blank survives it and is trimmed back to
        	// "" by stringToStringArray.
        	if(value.length() == 0)
        		value = " ";
        	
            sb.append(value);
        }
        
        return sb.toString();
	}
	
	/**
	 * Returns a list filled with the trimmed tokens of the argument string using the argument delimiter.
	 * 
	 * @param aString
	 * @param aDelimiter
	 * @return
	 */
	public static ArrayList<String> stringToStringArray(String aString, char aDelimiter)
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append(aDelimiter);
		sb.append(aDelimiter);
		String escape = sb.toString();
		
		ArrayList<String> list = new ArrayList<String>();
		
		StringBuffer token = new StringBuffer();
		
		for(int i = 0; i < aString.length(); i++)
		{
			if(aString.startsWith(escape, i))
			{
				token.append(aDelimiter);
				i++;
			}
			else
			if(aString.charAt(i) == aDelimiter)
			{
				if(token.length() > 0)
					list.add(token.toString().trim());
				token = new StringBuffer();
			}
			else
				token.append(aString.charAt(i));
		}
		
		if(token.length() > 0)
			list.add(token.toString().trim());
		
		return list;
	}
	
	
	/**
	 * Returns "true" or "false", depending on the value of the boolean argument.
	 * 
	 * @param value
	 * @return
	 */
	public static String booleanToString(boolean value)
	{
		if(value)
			return "true";
		else
			return "false";
	}
	
	
	/**
	 * Returns the value of the string.
	 * 
	 * @param value
	 * @return
	 */
	public static boolean stringToBoolean(String value)
	{
		value = value.trim().toLowerCase();
		
		// Only "true", "yes" and "1", in any case and with surrounding blanks, give true. Null
		// throws.
		if(value.equals("true") || value.equals("yes") || value.equals("1"))
			return true;
		else
			return false;
	}


	/**
	 * Returns the value of the string.
	 * 
	 * @param aValue
	 * @return
	 */
	public static double stringToDouble(String aValue) throws ParseException
	{
		// The parse follows the default locale and stops at the first character it cannot use, so
		// "12abc" gives 12.0. Only text with no leading number throws ParseException.
		NumberFormat numFormat = NumberFormat.getInstance();
		
		Number num = numFormat.parse(aValue);
		
		return num.doubleValue();
	}

	
	public static TLongHashSet stringIdListToId(String aStringlist)
	{
    	// Comma and blank both separate ids, so "1, 2,3" gives 1, 2 and 3. Any other text makes
    	// parseLong throw NumberFormatException.
    	StringTokenizer tokens = new StringTokenizer(aStringlist, ", ");
    	TLongHashSet result = new TLongHashSet();
    	
    	while(tokens.hasMoreTokens())
    	{
    		long id = Long.parseLong(tokens.nextToken());
    		result.add(id);
    	}
    	
    	return result;
	}
	
	
	
	/**
	 * Returns a Color from a string of following format: red:green:blue[:alpha] or #RGB.
	 * If it cannot be parsed an exception is thrown.
	 * 
	 * red, green, blue and alpha is a value between 0 and 255.
	 * '#RGB' is a hexadecimal representation of the color. Missing digits starting from the left
	 *   are set to zero.
	 *   
	 * @param aColor
	 * @return
	 */
	public static Color stringToColor(String aColor)
	{
		try
		{
			if(aColor.startsWith("#"))
			{
				aColor = aColor.substring(1);
				aColor = aColor.toLowerCase();
				
				if(aColor.length() > 6)
					throw new IllegalArgumentException("[" + aColor + "] is not a 24 bit representation of the color"); 
				
				// Up to six hex digits are read as 0xRRGGBB, with missing leading digits taken as
				// zero, so "#ff" is blue. The one-argument Color constructor gives alpha 255.
				return new Color(Integer.parseInt(aColor, 16));
			}
			else
			{
				StringTokenizer tokens = new StringTokenizer(aColor.trim(), ":");
				
				int r = Integer.parseInt(tokens.nextToken());
				int g = Integer.parseInt(tokens.nextToken());
				int b = Integer.parseInt(tokens.nextToken());
				int a = 255;	// alpha value is optional
				
				if(tokens.hasMoreTokens())
					a = Integer.parseInt(tokens.nextToken());
				
				return new Color(r, g, b, a);
			}
		}
		catch(Throwable ex)
		{
			// Every failure is rethrown with this same message, and the original exception is not
			// kept. This covers the length check above, a missing component, a non-number and a
			// component outside 0..255.
			throw new IllegalArgumentException("[" + aColor + "] is not a RGB representation of the color");
		}
	}


	public static String colorToString(Color color)
	{
		return color.getRed() + ":" + color.getGreen() + ":" + color.getBlue() + ":" + color.getAlpha();
	}
	
	
	public static int stringToFontStyle(String value)
	{
		if(value.equals("bold"))
			return Font.BOLD;
		else
		if(value.equals("italic"))
		{
			return Font.ITALIC;
		}
		else
		if(value.equals("italic-bold"))
		{
			return Font.ITALIC | Font.BOLD;
		}
		else
		if(value.equals("plain") == false)
		{
			if(Logging.isLogLevelWarning())
				Logging.logWarning("slide XML error unknown font style: " + value);
		}
		
		return Font.PLAIN;
	}
	
	
	public static String fontStyleToString(int style)
	{
		switch(style)
		{
			case Font.BOLD:
			{
				return "bold";
			}
			
			case Font.ITALIC:
			{
				return "italic";
			}
			
			case Font.ITALIC | Font.BOLD:
			{
				return "italic-bold";
			}
		}
		
		return "plain";
	}
	
	
	// alignments: 0 = center, 2 = left, 4 = right
	public static int stringToHorizontalAlignment(String value)
	{
		// Null gives left without a warning; an unknown name is logged and also gives left.
		if(value == null)
			return 2;
		else
		if(value.equals("center"))
			return 0;
		else
		if(value.equals("right"))
			return 4;
		else
		if(value.equals("left") == false)
		{
			if(Logging.isLogLevelWarning())
				Logging.logWarning("slide XML error unknown horizontal alignment: " + value);
		}
		
		return 2;
	}
	
	
	public static String horizontalAlignmentToString(int halign)
	{
		switch(halign)
		{
			case 2:
			{
				return "left";
			}
			
			case 0:
			{
				return "center";
			}
			
			case 4:
			{
				return "right";
			}
		}
		
		if(Logging.isLogLevelWarning())
			Logging.logWarning("slide unknown horizontal alignment: " + halign);
		
		return "left"; 
	}
	
	
	// alignments: 0 = center, 1 = top, 3 = bottom
	public static int stringToVerticalAlignment(String value)
	{
		// Null gives top without a warning; an unknown name is logged and also gives top.
		if(value == null)
			return 1;
		else
		if(value.equals("center"))
			return 0;
		else
		if(value.equals("bottom"))
			return 3;
		else
		if(value.equals("top") == false)
		{
			if(Logging.isLogLevelWarning())
				Logging.logWarning("slide XML error unknown vertical alignment: " + value);
		}
		
		return 1;
	}
	
	
	public static String verticalAlignmentToString(int valign)
	{
		switch(valign)
		{
			case 1:
			{
				return "top";
			}
			
			case 0:
			{
				return "center";
			}
			
			case 3:
			{
				return "bottom";
			}
		}
		
		if(Logging.isLogLevelWarning())
			Logging.logWarning("slide unknown vertical alignment: " + valign);
		
		return "top"; 
	}
	
	
	
	/**
	 * 	Parses the passed string and returns an array of substrings. The content of each substring is determined by two distinct rules
	 *      A token containing no blanks and that doesn't start with the tilde(~) character is taken without modification.
	 *      A token starting with the tilde(~) character runs up to the next tilde followed by a blank or the end of the string;
	 *      the enclosing tildes are removed.
	 *  
	 *  NOTE: Incorrectly formatted tokens do not produce an error, but instead produce results that might not be expected!
	 *  
	 * 	@param aString The string to be split according to the rules noted above.
	 * 
	 * 	@return An array of the tokens extracted from the given string.
	 */
	public static String[] splitUsingBlankAndQuotedRegions(String aString)
	{
		//Define the regex pattern that matches a token starting with a tilde(~) or a plain token (by which is meant
		//a token containing no blanks (\s))...
		  String pattern        = "(?:([^\\s~]\\S*)|(?:~((?:i|[^i])*?)(?:(?:~\\s)|(?:~$)|$)))";
		  // In the pattern, (?:i|[^i]) matches any character including line breaks. The lazy *?
		  // ends a tilde region at the first tilde followed by whitespace, or at the end of the
		  // string.
		  Pattern mrxRegexPattern = Pattern.compile(pattern);
		  Matcher mrxRegexMather  =  mrxRegexPattern.matcher(aString);
		  
		//Go through all matches.  The regex pattern contains two subpatterns that will be tried in order,
		//so the matches will be the first possible result...
		  ArrayList<String> tokens = new ArrayList<String>();
		  
		  // Group 1 is set only when the plain-token alternative matched; otherwise the tilde
		  // alternative matched and its text is in group 2. For example, "a ~b c~ d" yields "a",
		  // "b c" and "d", and an unclosed "~x y" yields "x y".
		  while(mrxRegexMather.find())
		  {
		    tokens.add(mrxRegexMather.group(mrxRegexMather.group(1) == null ? 2 : 1));
		  }
		
		//Return the results as an array...
		  String[] results = new String[tokens.size()];
		  
		  return  tokens.toArray(results);
	}
	
	
	
	/**
	 * Returns the date as a String in the format DD.MM.YYYY.
	 * 
	 * @param aDate
	 */
	public static String getDateAsString(ValsaTraDateInterface aDate)
	{
		StringBuffer buf = new StringBuffer();
		
		int value = aDate.getDay();
		if(value < 10)
			buf.append('0');
		buf.append(value);
		buf.append('.');
		
		// getMonth is treated as zero-based here, so 0 prints as "01". The year is not padded.
		value = aDate.getMonth() + 1;
		if(value < 10)
			buf.append('0');
		buf.append(value);
		buf.append('.');
		
		buf.append(aDate.getYear());
		
		return buf.toString();
	}
	
	
	/**
	 * Returns the time of a date as a String in the format HH:MM.
	 * 
	 * @param aDate
	 */
	public static String getTimeAsString(ValsaTraDateInterface aDate)
	{
		StringBuffer buf = new StringBuffer();
		
		int value = aDate.getHour();
		if(value < 10)
			buf.append('0');
		buf.append(value);
		buf.append(':');
		
		value = aDate.getMinute();
		if(value < 10)
			buf.append('0');
		buf.append(value);
		
		return buf.toString();
	}
	
	
	
	public static String fixedLengthString(String aString, int aLength, boolean aLeftAligned)
	{
		String s = "";
		
		if(aString != null)
		{
			int l = aString.length();
			
			// The text is cut to aLength and then padded with blanks to that length. For example,
			// ("abcdef", 4) gives "abcd", ("ab", 4, false) gives "  ab", and null gives aLength
			// blanks.
			s = aString.substring(0, aLength < l ? aLength : l);
		}
		
		if(aLeftAligned)
			return String.format("%1$-" + aLength + "s", s);
		else
			return String.format("%1$" + aLength + "s", s);
	}
	
	
	
	
	private final static char[] hexChar = 
	{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
	
	/**
	 * Masking with 0x0f is needed because bytes are signed. (byte)0xF3 >> 4 is -1, and -1 & 0x0f
	 * is 15, so the byte prints as "F3". Each byte gives two upper-case digits, and an empty array
	 * gives "".
	 */
	public static String binaryToHex(byte[] aArray)
	{
		StringBuffer sb = new StringBuffer();
		
		for(int i = 0; i < aArray.length; i++)
		{
	        int lowNibble  = aArray[i] & 0x0f;
	        int highNibble = (aArray[i] >> 4) & 0x0f;
	        
	        sb.append(hexChar[highNibble]);
	        sb.append(hexChar[lowNibble]);
		}
		
		return sb.toString();
	}
	
	
	public static String replaceHttpUrlReservedChars(String aString)
	{
		return aString
				.replaceAll(":", "%3A")
				.replaceAll(" ", "%20");
	}
}
