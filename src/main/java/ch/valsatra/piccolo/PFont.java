/*
 * Holds a font as family, style and size. The AWT Font is created lazily through the FontManager
 * kept in the application's state repository. The created font is cached until a setter clears it.
 * Equality and hashing use only family, style and size.
 */
package ch.valsatra.piccolo;

import ch.valsatra.allenium.client.runtime.FontManager;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.HashCodeUtility;
import ch.valsatra.util.Logging;
import ch.valsatra.util.SystemUtility;

import java.awt.Font;
import java.io.Serializable;

public class PFont implements Serializable, Cloneable
	{
	private static final long serialVersionUID = -7461656459069734847L;

	/**
	 * The default is Arial, plain, size 30.
	 */
	public PFont()
		{
		name = "Arial";
		style = Font.PLAIN;
		size = 30;
		font = null;
		}

	public PFont(String aName, int aStyle, int aSize)
		{
		name = aName;
		style = aStyle;
		size = aSize;
		font = null;
		}

	/**
	 * The cached font is not copied, so it stays null and is created on the first getFont.
	 */
	public PFont(PFont aFont)
		{
		name = aFont.name;
		style = aFont.style;
		size = aFont.size;
		}

	public PFont(Font aFont)
		{
		setFont(aFont);
		}

	public boolean equals(Object obj)
		{
		if (obj == this)
			return true;
		else if (obj == null || obj.getClass() != getClass())
			return false;
		else
			{
			PFont other = (PFont)obj;
			if (style != other.style || size != other.size)
				return false;
			if (!SystemUtility.equalObject(name, other.name))
				return false;
			return true;
			}
		}

	public int hashCode()
		{
		int hash = 34;

		hash = HashCodeUtility.hash(hash, getClass().getName());
		hash = HashCodeUtility.hash(hash, name);
		hash = HashCodeUtility.hash(hash, style);
		hash = HashCodeUtility.hash(hash, size);
		return hash;
		}

	public void setFont(Font aFont)
		{
		// Stores the family rather than the face name, so a bold face is kept as its family plus
		// the bold style bit.
		name = aFont.getFamily();
		style = aFont.getStyle();
		size = aFont.getSize();
		font = null;
		}

	public void setFont(String aFamily, int aStyle, int aSize)
		{
		name = aFamily;
		style = aStyle;
		size = aSize;
		font = null;
		}

	public String getName()
		{
		return name;
		}

	public int getStyle()
		{
		return style;
		}

	public int getSize()
		{
		return size;
		}

	public Font getFont()
		{
		if (font == null)
			{
			// The FontManager is looked up under the key "FontManager" on each cache miss; the
			// result is reused until a setter resets font.
			FontManager fm = (FontManager) AppEnv.getStateRepository().get("FontManager");
			font = fm.createFont(name, style, size);
			}
		return font;
		}

	/**
	 * Object.clone also copies the cached Font reference.
	 */
	public Object clone()
		{
		try
			{
			return super.clone();
			}
		catch (Throwable ex)
			{
			Logging.logWarning(ex);
			throw new AssertionError();
			}
		}

	private String name;
	private int style;
	private int size;
	private transient Font font;
	}
