/*
 * Creates fonts by family name, first from font bytes registered at runtime and otherwise from the
 * system's installed fonts. One instance is made by createStateObject and stored in the
 * application state repository under "FontManager".
 */
package ch.valsatra.allenium.client.runtime;

import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.Deallocate;
import ch.valsatra.util.Logging;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.util.HashMap;

public class FontManager implements Deallocate
{
	/**
	 * Font bytes keyed by family name; null until the first addTemporaryFont and reset to null
	 * when the last entry is removed.
	 */
	private HashMap<String, byte[]> temporaryFonts;
	private transient boolean deallocated;
	
	public static void createStateObject()
	{
		FontManager fm = new FontManager();
		AppEnv.getStateRepository().set("FontManager", fm, null);
	}
	
	private FontManager()
	{
	}

	public void _deallocate()
	{
		if (!deallocated)
		{
			deallocated = true;
		}
	}

	public String[] getFontNames()
	{
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
	}
	
	public Font createFont(String aName, int aStyle, int aSize)
	{
		if (temporaryFonts != null)
		{
			byte data[] = temporaryFonts.get(aName);
			if (data != null)
			{
				ByteArrayInputStream is = new ByteArrayInputStream(data);
				try
				{
					// TrueType is tried first and Type 1 second; bytes that fail both are logged
					// and dropped, so later calls for that name go straight to the system font.
					return Font.createFont(Font.TRUETYPE_FONT, is).deriveFont(aStyle, aSize);
				}
				catch (Throwable e)
				{
					try
					{
						// the first attempt consumed the stream, so read the data again
						return Font.createFont(Font.TYPE1_FONT, new ByteArrayInputStream(data)).deriveFont(aStyle, aSize);
					}
					catch (Throwable ex)
					{
						Logging.logWarning("Invalid temporary font family: " + aName);
						temporaryFonts.remove(aName);
						if (temporaryFonts.size() == 0) temporaryFonts = null;
					}
				}
			}
		}
		// Reached when no bytes are registered under the name or they could not be parsed.
		return new Font(aName, aStyle, aSize);
	}
	
	public void addTemporaryFont(String aName, byte[] aData)
	{
		if (temporaryFonts == null) temporaryFonts = new HashMap<>();
		// Adding the same name again replaces the earlier bytes.
		temporaryFonts.put(aName, aData);
	}
}
