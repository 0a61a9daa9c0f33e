/*
 * Holds two shared sets of AWT rendering hints, one for quality and one for speed, and lets
 * configuration replace them. The static initializer builds both sets with built-in defaults.
 * setRenderingHints can then read one string per hint key from an XMLResourceProperty and convert
 * it to a hint through a private helper for that key. It then swaps in a new set for each mode
 * where at least one value was recognised. The getters hand out whichever sets the last assignment
 * left, so setRenderingHints must run before the getters for configured values to be seen.
 */
package ch.valsatra.util;

import ch.valsatra.xml.XMLResourceProperty;

import java.awt.RenderingHints;
import java.util.HashMap;

/**
 * Has only static members, so every caller in the process shares the same pair of hint sets.
 */
public class RenderingHintManager
{
	/**
	 * The getter returns this object itself, not a copy, and RenderingHints is mutable, so a
	 * caller that changes it changes the hints every later caller receives.
	 */
	protected static RenderingHints qualityRenderingHints;
	protected static RenderingHints speedRenderingHints;


	/**
	 * A single map is filled, copied into a RenderingHints object, then cleared and refilled for
	 * the second set. The RenderingHints(Map) constructor copies the entries, so clearing the map
	 * afterwards leaves the quality set intact.
	 */
	static
	{
		HashMap<RenderingHints.Key, Object> hints = new HashMap<RenderingHints.Key, Object>();
		
		hints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		hints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		hints.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		hints.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
		hints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		hints.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		hints.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		hints.put(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
		qualityRenderingHints = new RenderingHints(hints);
		
		// Without this clear the speed set would also carry the quality-only keys. For example, it
		// would keep bicubic interpolation and pure stroke control alongside the four speed
		// overrides.
		hints.clear();
		
		hints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
		hints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		hints.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		hints.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
		// The default speed set has only four keys, so interpolation, alpha interpolation, colour
		// rendering and stroke control stay at the Graphics2D defaults.
		speedRenderingHints = new RenderingHints(hints);
	}

	
	/**
	 * Reads ten keys for each mode, named "property.rendering.quality.<key>" and
	 * "property.rendering.speed.<key>", with null as the fallback so that an absent property adds
	 * no hint. Each helper touches a different hint key, so the order of the calls does not
	 * matter.
	 */
	public static void setRenderingHints(XMLResourceProperty aProperty)
	{
		// Fresh maps are used so that only the configured hints end up in the new sets.
		HashMap<RenderingHints.Key, Object> qualityHints = new HashMap<RenderingHints.Key, Object>();
		HashMap<RenderingHints.Key, Object> speedHints = new HashMap<RenderingHints.Key, Object>();
		
		// ************ Quality Rendering *************************************************************************
		
		addKeyAntialiasingHint(qualityHints, aProperty.getStringProperty("property.rendering.quality.key_antialiasing", null));
		addKeyRenderingHint(qualityHints, aProperty.getStringProperty("property.rendering.quality.key_rendering", null));
		addKeyDitheringHint(qualityHints, aProperty.getStringProperty("property.rendering.quality.key_dithering", null));
		addKeyTextAntialiasingHint(qualityHints, aProperty.getStringProperty("property.rendering.quality.key_text_antialiasing", null));
		// The contrast is the only hint given as a number rather than a constant name, so its
		// helper parses the value instead of matching it.
		addKeyTextLcdContrastHint(qualityHints, aProperty.getStringProperty("property.rendering.quality.key_text_lcd_contrast", null));
		addKeyFractionalmetricsHint(qualityHints, aProperty.getStringProperty("property.rendering.quality.key_fractionalmetrics", null));
		addKeyInterpolationHint(qualityHints, aProperty.getStringProperty("property.rendering.quality.key_interpolation", null));
		addKeyAlphaInterpolationHint(qualityHints, aProperty.getStringProperty("property.rendering.quality.key_alpha_interpolation", null));
		addKeyColorRenderingHint(qualityHints, aProperty.getStringProperty("property.rendering.quality.key_color_rendering", null));
		addKeyStrokeControlHint(qualityHints, aProperty.getStringProperty("property.rendering.quality.key_stroke_control", null));


		// ************ Speed Rendering *************************************************************************
		
		addKeyAntialiasingHint(speedHints, aProperty.getStringProperty("property.rendering.speed.key_antialiasing", null));
		addKeyRenderingHint(speedHints, aProperty.getStringProperty("property.rendering.speed.key_rendering", null));
		addKeyDitheringHint(speedHints, aProperty.getStringProperty("property.rendering.speed.key_dithering", null));
		addKeyTextAntialiasingHint(speedHints, aProperty.getStringProperty("property.rendering.speed.key_text_antialiasing", null));
		addKeyTextLcdContrastHint(speedHints, aProperty.getStringProperty("property.rendering.speed.key_text_lcd_contrast", null));
		addKeyFractionalmetricsHint(speedHints, aProperty.getStringProperty("property.rendering.speed.key_fractionalmetrics", null));
		addKeyInterpolationHint(speedHints, aProperty.getStringProperty("property.rendering.speed.key_interpolation", null));
		addKeyAlphaInterpolationHint(speedHints, aProperty.getStringProperty("property.rendering.speed.key_alpha_interpolation", null));
		addKeyColorRenderingHint(speedHints, aProperty.getStringProperty("property.rendering.speed.key_color_rendering", null));
		addKeyStrokeControlHint(speedHints, aProperty.getStringProperty("property.rendering.speed.key_stroke_control", null));
		
		// A mode is replaced as a whole, not merged with its defaults. For example, if only
		// quality.key_antialiasing = "value_antialias_off" is set, the quality set becomes that
		// one hint and its other seven defaults are dropped. The speed map stays empty in that
		// case, so the speed set keeps its current value.
		if(qualityHints.size() > 0)
			qualityRenderingHints = new RenderingHints(qualityHints);
		
		if(speedHints.size() > 0)
			speedRenderingHints = new RenderingHints(speedHints);
	}

	
	
	/**
	 * Returns the current shared quality set. This is the built-in default unless
	 * setRenderingHints found at least one valid quality value.
	 */
	public static RenderingHints getQualityRenderingHints()
	{
		return qualityRenderingHints;
	}

	/**
	 * Returns the current shared speed set under the same replacement rule as the quality set.
	 */
	public static RenderingHints getSpeedRenderingHints()
	{
		return speedRenderingHints;
	}

	
	
	/**
	 * Each add...Hint helper follows the same rule. A null value adds nothing. Otherwise the value
	 * is compared, ignoring case, with the names of the RenderingHints constants for one key, and
	 * the matching constant is stored under that key. For example, "value_antialias_on" stores
	 * VALUE_ANTIALIAS_ON. A value that matches no name is ignored without any log entry.
	 */
	private static void addKeyAntialiasingHint(HashMap<RenderingHints.Key, Object> aMap, String aValue)
	{
		if(aValue != null)
		{
			if(aValue.equalsIgnoreCase("VALUE_ANTIALIAS_ON"))
			{
				aMap.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			}
			else
			if(aValue.equalsIgnoreCase("VALUE_ANTIALIAS_OFF"))
			{
				aMap.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			}
			else
			if(aValue.equalsIgnoreCase("VALUE_ANTIALIAS_DEFAULT"))
			{
				aMap.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
			}
		}
	}
	
	private static void addKeyRenderingHint(HashMap<RenderingHints.Key, Object> aMap, String aValue)
	{
		if(aValue != null)
		{
			if(aValue.equalsIgnoreCase("VALUE_RENDER_QUALITY"))
			{
				aMap.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			}
			else
			if(aValue.equalsIgnoreCase("VALUE_RENDER_SPEED"))
			{
				aMap.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
			}
			else
			if(aValue.equalsIgnoreCase("VALUE_RENDER_DEFAULT"))
			{
				aMap.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_DEFAULT);
			}
		}
	}
	
	private static void addKeyDitheringHint(HashMap<RenderingHints.Key, Object> aMap, String aValue)
	{
		if(aValue != null)
		{
			if(aValue.equalsIgnoreCase("VALUE_DITHER_ENABLE"))
			{
				aMap.put(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
			}
			else
			if(aValue.equalsIgnoreCase("VALUE_DITHER_DISABLE"))
			{
				aMap.put(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE);
			}
			else
			if(aValue.equalsIgnoreCase("VALUE_DITHER_DEFAULT"))
			{
				aMap.put(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DEFAULT);
			}
		}
	}
	
	/**
	 * Accepts eight names, including GASP and the four LCD subpixel orders, more than any other
	 * helper here.
	 */
	private static void addKeyTextAntialiasingHint(HashMap<RenderingHints.Key, Object> aMap, String aValue)
	{
		if(aValue != null)
		{
			if(aValue.equalsIgnoreCase("VALUE_TEXT_ANTIALIAS_ON"))
			{
				aMap.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			}
			else
			if(aValue.equalsIgnoreCase("VALUE_TEXT_ANTIALIAS_OFF"))
			{
				aMap.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
			}
			else
			if(aValue.equalsIgnoreCase("VALUE_TEXT_ANTIALIAS_DEFAULT"))
			{
				aMap.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT);
			}
			else
			if(aValue.equalsIgnoreCase("VALUE_TEXT_ANTIALIAS_GASP"))
			{
				aMap.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_GASP);
			}
			else
			if(aValue.equalsIgnoreCase("VALUE_TEXT_ANTIALIAS_LCD_HRGB"))
			{
				aMap.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
			}
			else
			if(aValue.equalsIgnoreCase("VALUE_TEXT_ANTIALIAS_LCD_HBGR"))
			{
				aMap.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HBGR);
			}
			else
			if(aValue.equalsIgnoreCase("VALUE_TEXT_ANTIALIAS_LCD_VRGB"))
			{
				aMap.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_VRGB);
			}
			else
			if(aValue.equalsIgnoreCase("VALUE_TEXT_ANTIALIAS_LCD_VBGR"))
			{
				aMap.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_VBGR);
			}
		}
	}
	

	/**
	 * Parses the value as a decimal integer, so "140" stores the Integer 140 under
	 * KEY_TEXT_LCD_CONTRAST. Any parse failure is caught and passed to Logging.logWarning, and the
	 * key is then left out. This includes text with surrounding blanks, because Integer.parseInt
	 * does not trim. Unlike the name-matching helpers, a bad value here is reported.
	 */
	private static void addKeyTextLcdContrastHint(HashMap<RenderingHints.Key, Object> aMap, String aValue)
	{
		if(aValue != null)
		{
			try
			{
				// The parsed number is stored without any range check at this point.
				aMap.put(RenderingHints.KEY_TEXT_LCD_CONTRAST, Integer.parseInt(aValue));
			}
			catch(Throwable ex)
			{
				Logging.logWarning(ex);
			}
		}
	}
	
	
	/**
	 * Accepts the ON, OFF and DEFAULT names for fractional font metrics.
	 */
	private static void addKeyFractionalmetricsHint(HashMap<RenderingHints.Key, Object> aMap, String aValue)
	{
		if(aValue != null)
		{
			if(aValue.equalsIgnoreCase("VALUE_FRACTIONALMETRICS_ON"))
			{
				aMap.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
			}
			else
			if(aValue.equalsIgnoreCase("VALUE_FRACTIONALMETRICS_OFF"))
			{
				aMap.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
			}
			else
			if(aValue.equalsIgnoreCase("VALUE_FRACTIONALMETRICS_DEFAULT"))
			{
				aMap.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_DEFAULT);
			}
		}
	}
	
	/**
	 * Unlike the other keys, interpolation has no DEFAULT name here, so a configured value always
	 * chooses one of the three filters explicitly.
	 */
	private static void addKeyInterpolationHint(HashMap<RenderingHints.Key, Object> aMap, String aValue)
	{
		if(aValue != null)
		{
			if(aValue.equalsIgnoreCase("VALUE_INTERPOLATION_NEAREST_NEIGHBOR"))
			{
				aMap.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
			}
			else
			if(aValue.equalsIgnoreCase("VALUE_INTERPOLATION_BILINEAR"))
			{
				aMap.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			}
			else
			if(aValue.equalsIgnoreCase("VALUE_INTERPOLATION_BICUBIC"))
			{
				aMap.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			}
		}
	}
	
	/**
	 * Accepts the QUALITY, SPEED and DEFAULT names for alpha compositing.
	 */
	private static void addKeyAlphaInterpolationHint(HashMap<RenderingHints.Key, Object> aMap, String aValue)
	{
		if(aValue != null)
		{
			if(aValue.equalsIgnoreCase("VALUE_ALPHA_INTERPOLATION_QUALITY"))
			{
				aMap.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
			}
			else
			if(aValue.equalsIgnoreCase("VALUE_ALPHA_INTERPOLATION_SPEED"))
			{
				aMap.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
			}
			else
			if(aValue.equalsIgnoreCase("VALUE_ALPHA_INTERPOLATION_DEFAULT"))
			{
				aMap.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_DEFAULT);
			}
		}
	}
	
	
	/**
	 * Accepts the QUALITY, SPEED and DEFAULT names for colour conversion.
	 */
	private static void addKeyColorRenderingHint(HashMap<RenderingHints.Key, Object> aMap, String aValue)
	{
		if(aValue != null)
		{
			if(aValue.equalsIgnoreCase("VALUE_COLOR_RENDER_QUALITY"))
			{
				aMap.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
			}
			else
			if(aValue.equalsIgnoreCase("VALUE_COLOR_RENDER_SPEED"))
			{
				aMap.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_SPEED);
			}
			else
			if(aValue.equalsIgnoreCase("VALUE_COLOR_RENDER_DEFAULT"))
			{
				aMap.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_DEFAULT);
			}
		}
	}
	
	/**
	 * PURE and NORMALIZE decide whether stroke geometry may be adjusted, and DEFAULT leaves that
	 * choice to the rendering pipeline.
	 */
	private static void addKeyStrokeControlHint(HashMap<RenderingHints.Key, Object> aMap, String aValue)
	{
		if(aValue != null)
		{
			if(aValue.equalsIgnoreCase("VALUE_STROKE_PURE"))
			{
				aMap.put(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
			}
			else
			if(aValue.equalsIgnoreCase("VALUE_STROKE_NORMALIZE"))
			{
				aMap.put(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);
			}
			else
			if(aValue.equalsIgnoreCase("VALUE_STROKE_DEFAULT"))
			{
				aMap.put(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_DEFAULT);
			}
		}
	}
}
