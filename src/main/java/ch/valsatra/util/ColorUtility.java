package ch.valsatra.util;

import java.awt.Color;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * This is a central class for handling colors. It tries to help speeding up color creation by chaching colors as well as giving help to easily write colors as HTML format.
 * 
 */
public class ColorUtility {
	/**
	 * Weak keys let unused entries be dropped. A dropped entry is simply rebuilt on the next
	 * lookup.
	 */
	private static final Map<String, Color>	colors = new WeakHashMap<String, Color>(); 

	private ColorUtility() {}
	
	/**
	 * Returns a color object for the supplied string name of a color. The name may either represent a static field name of the {@link Color} object or a 24 bit RGB value.
	 * @param aColor The name of the color to be created.
	 * @return The Color object represented by the name.
	 */
	public static Color getColor(String aColor) {
		String key = aColor;
		Color color = colors.get(key);
		
		if (color == null) {
			try {
				// Field lookup is case sensitive: "red" and "RED" resolve here, but "Red" falls
				// through to hex parsing and fails there.
				Field field = Color.class.getField(aColor);
				color = (Color)field.get(null);
			}
			catch (Throwable e) {
				// This is not a named color black, white, etc. -- and identify its color as RGB
				color = parseHtmlColor(aColor);
			}
			
			// Reached only when a color was built; names that fail to parse throw and are never
			// cached.
			colors.put(key, color);
		}
		
		return color;
	}

	/**
	 * Returns the RGB color representation of the HTML color name specified, ie "#FF00FF".
	 * @param aColor The color to be parsed.
	 * @return The RGB color representation of the HTML color name specified.
	 */
	public static Color parseHtmlColor(String aColor) {
		if (aColor.startsWith("#")) {
			aColor = aColor.substring(1);
		}
		
		aColor = aColor.toLowerCase();
		
		// Shorter strings are accepted, so "#F0F" parses as 0x000F0F rather than as shorthand. The
		// result is always opaque.
		if (aColor.length() > 6) {
			throw new RuntimeException("[" + aColor + "] is not a 24 bit representation of the color");
		}
		
		return new Color(Integer.parseInt(aColor, 16));
	}
}
