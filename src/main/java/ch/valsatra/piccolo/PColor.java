/*
 * Describes a fill as transparent, solid, linear gradient or radial gradient, with up to three
 * colors and two interval stops. The gradient start (px, py) and extent (sx, sy) are fractions of
 * the shape's bounds. getPaint turns the description into an AWT Paint for given bounds and caches
 * gradient paints until the bounds change or a setter clears the cache. setColorFromString and
 * getColorAsString convert to and from a comma-separated text form with positions in whole
 * percents.
 */
package ch.valsatra.piccolo;

import ch.valsatra.util.HashCodeUtility;
import ch.valsatra.util.Logging;
import ch.valsatra.util.StringUtility;
import ch.valsatra.util.SystemUtility;
import ch.valsatra.util.graphics.GradientPaintExt;
import ch.valsatra.util.graphics.RadialGradientPaintExt;

import java.awt.Color;
import java.awt.Paint;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.StringTokenizer;

public class PColor implements Serializable, Cloneable
	{
	private static final long serialVersionUID = 3900685536269635167L;

	public PColor()
		{
		type = TRANSPARENT;
		}

	public PColor(Color aColor)
		{
		setSolid(aColor);
		}

	public PColor(PColor aColor)
		{
		setColor(aColor);
		}

	/**
	 * The cached paint and bounds are not compared, so two instances with different caches can
	 * still be equal.
	 */
	public boolean equals(Object obj)
		{
		if (obj == this)
			return true;
		else if (obj == null || obj.getClass() != getClass())
			return false;
		else
			{
			PColor other = (PColor)obj;
			if (type != other.type || repeat != other.repeat)
				return false;
			if (!SystemUtility.equalObject(color, other.color))
				return false;
			if (!SystemUtility.equalObject(interval, other.interval))
				return false;
			if (px != other.px || py != other.py)
				return false;
			if (sx != other.sx || sy != other.sy)
				return false;
			return true;
			}
		}

	/**
	 * repeat is left out; equal objects still hash alike because equals checks every field hashed
	 * here.
	 */
	public int hashCode()
		{
		int hash = 34;

		hash = HashCodeUtility.hash(hash, getClass().getName());
		hash = HashCodeUtility.hash(hash, type);
		hash = HashCodeUtility.hash(hash, color);
		hash = HashCodeUtility.hash(hash, interval);
		hash = HashCodeUtility.hash(hash, px);
		hash = HashCodeUtility.hash(hash, py);
		hash = HashCodeUtility.hash(hash, sx);
		hash = HashCodeUtility.hash(hash, sy);
		return hash;
		}

	public void setTransparent()
		{
		gradientPaint = null;
		type = TRANSPARENT;
		color = null;
		interval = null;
		repeat = false;
		}

	/**
	 * Returns the first color's alpha scaled to 0..1, so an alpha of 128 gives about 0.502; with
	 * no first color the result is 1.
	 */
	public float getOpacity()
		{
		if (type == TRANSPARENT)
			return 0;
		else
			return (color != null && color[0] != null) ? color[0].getAlpha() / 255f : 1;
		}

	/**
	 * Gradient arrays are rebuilt from three colors and two intervals. A radial copy always ends
	 * with repeat false, because setRadialGradient sets it.
	 */
	public void setColor(PColor aColor)
		{
		switch (aColor.type)
			{
			case TRANSPARENT:
				setTransparent();
				break;

			case SOLID:
				setSolid(aColor.getSolidColor());
				break;

			case LINEAR_GRADIENT:
				setLinearGradient(new Color[] { aColor.color[0], aColor.color[1], aColor.color[2] }, new Point2D.Double(
						aColor.px, aColor.py), new Point2D.Double(aColor.sx, aColor.sy), new float[] { aColor.interval[0],
						aColor.interval[1] }, aColor.repeat);
				break;

			case RADIAL_GRADIENT:
				setRadialGradient(new Color[] { aColor.color[0], aColor.color[1], aColor.color[2] }, new Point2D.Double(
						aColor.px, aColor.py), new Point2D.Double(aColor.sx, aColor.sy), new float[] { aColor.interval[0],
						aColor.interval[1] });
				break;
			}
		}

	public void swapGradientColors()
		{
		// Only a three-color array is changed: the first and third colors swap and the middle one
		// stays. A solid color's single entry is left as is.
		if (color.length == 3)
			{
			Color swap = color[0];

			color[0] = color[2];
			color[2] = swap;
			gradientPaint = null;
			}
		}

	public void setSolid(Color aColor)
		{
		gradientPaint = null;
		// A null color makes the fill transparent rather than storing null as a solid color.
		if (aColor == null)
			setTransparent();
		else
			{
			type = SOLID;
			color = new Color[1];
			color[0] = aColor;
			interval = null;
			repeat = false;
			}
		}

	public void setLinearGradient(Color[] aColors, Point2D aPoint, Point2D aSize, float[] aInterval, boolean aRepeat)
		{
		gradientPaint = null;
		type = LINEAR_GRADIENT;
		// Both arrays are copied, so later changes to the caller's arrays do not reach this color.
		color = aColors.clone();
		px = aPoint.getX();
		py = aPoint.getY();
		sx = aSize.getX();
		sy = aSize.getY();
		interval = aInterval.clone();
		repeat = aRepeat;
		}

	public void setRadialGradient(Color[] aColors, Point2D aPoint, Point2D aSize, float[] aInterval)
		{
		gradientPaint = null;
		type = RADIAL_GRADIENT;
		color = aColors.clone();
		px = aPoint.getX();
		py = aPoint.getY();
		sx = aSize.getX();
		sy = aSize.getY();
		interval = aInterval.clone();
		repeat = false;
		}

	public void setDefaultSolid()
		{
		setSolid(Color.white);
		}

	public void setDefaultLinearGradient()
		{
		Color yellowdark = Color.yellow.darker();

		setLinearGradient(new Color[] { Color.yellow, yellowdark, yellowdark.darker() }, new Point2D.Double(0.0, 0.0),
				new Point2D.Double(1.0, 1.0), new float[] { 1.0f, 1.0f }, false);
		}

	public void setDefaultRadialGradient()
		{
		Color yellowdark = Color.yellow.darker();

		setRadialGradient(new Color[] { Color.yellow, yellowdark, yellowdark.darker() }, new Point2D.Double(0.5, 0.5),
				new Point2D.Double(1.0, 1.0), new float[] { 1.0f, 1.0f });
		}

	/**
	 * The gradient runs from the center with a short extent along the shorter side. For width 200
	 * and height 100, sy becomes 0.5 and sx becomes 0.49 × 0.25 = 0.1225. For width 100 and height
	 * 200, sx becomes 0.5 and sy becomes 0.125.
	 */
	public void setDefaultBorderColor(Color aColor1, Color aColor2, Color aColor3, double aWidth, double aHeight)
		{
		double sx, sy;

		if (aHeight > aWidth)
			{
			sx = aWidth / aHeight;
			sy = 0.5 * sx * sx;
			sx = 0.5;
			}
		else
			{
			sy = aHeight / aWidth;
			sx = 0.49 * sy * sy;
			sy = 0.5;
			}
		setLinearGradient(new Color[] { aColor1, aColor2, aColor3 }, new Point2D.Double(0.5, 0.5), new Point2D.Double(sx,
				sy), new float[] { 0.01f, 0.99f }, false);
		}

	/**
	 * Object.clone copies only the fields, so the clone shares the color and interval arrays with
	 * this instance.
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

	public int getType()
		{
		return type;
		}

	/**
	 * With no colors this returns fully transparent black; for a gradient it returns the first
	 * color.
	 */
	public Color getSolidColor()
		{
		if (color != null)
			return color[0];
		else
			return new Color(0, 0, 0, 0);
		}

	/**
	 * Returns the stored array itself, unlike getGradientInterval, which returns a copy.
	 */
	public Color[] getGradientColor()
		{
		return color;
		}

	public float[] getGradientInterval()
		{
		return interval.clone();
		}

	public Point2D getGradientPoint1()
		{
		return new Point2D.Double(px, py);
		}

	public Point2D getGradientPoint2()
		{
		return new Point2D.Double(px + sx, py + sy);
		}

	public Color getGradientColor(int aIndex)
		{
		return color[aIndex];
		}

	public void setGradientColor(Color aColor1, Color aColor2, Color aColor3)
		{
		color[0] = aColor1;
		color[1] = aColor2;
		color[2] = aColor3;
		gradientPaint = null;
		}

	public double getGradientPointX(int aIndex)
		{
		// Index 0 gives the start coordinate; any other index gives the extent, not the end point.
		if (aIndex == 0)
			return px;
		else
			return sx;
		}

	public double getGradientPointY(int aIndex)
		{
		if (aIndex == 0)
			return py;
		else
			return sy;
		}

	public float getGradientInterval(int aIndex)
		{
		return interval[aIndex];
		}

	public boolean isCyclic()
		{
		return repeat;
		}

	public Paint getPaint(Rectangle2D bounds)
		{
		switch (type)
			{
			case LINEAR_GRADIENT:
				// The bounds are cloned before caching, so a caller who later changes the passed
				// rectangle cannot make the cache look current. With bounds (10, 20, 100, 50),
				// start (0, 0) and extent (1, 1), the gradient runs from (10, 20) to (110, 70).
				if (gradientPaint == null || gradientBounds == null || !gradientBounds.equals(bounds))
					{
					float x1, y1, x2, y2;

					gradientBounds = (Rectangle2D)bounds.clone();
					x1 = (float)(bounds.getX() + bounds.getWidth() * px);
					y1 = (float)(bounds.getY() + bounds.getHeight() * py);
					x2 = x1 + (float)(bounds.getWidth() * sx);
					y2 = y1 + (float)(bounds.getHeight() * sy);
					gradientPaint = new GradientPaintExt(x1, y1, x2, y2, interval.clone(), color.clone(), repeat);
					}
				return gradientPaint;

			case RADIAL_GRADIENT:
				if (gradientPaint == null || gradientBounds == null || !gradientBounds.equals(bounds))
					{
					double width, height, x1, y1;

					gradientBounds = (Rectangle2D)bounds.clone();
					width = bounds.getWidth() * sx;
					height = bounds.getHeight() * sy;
					// With the default radial start (0.5, 0.5), extent (1, 1) and bounds (0, 0,
					// 100, 50), the ellipse rectangle is (50, 25, 100, 50).
					x1 = bounds.getX() + bounds.getWidth() * px;
					y1 = bounds.getY() + bounds.getHeight() * py;
					gradientPaint = new RadialGradientPaintExt(new Rectangle2D.Double(x1, y1, width, height), color.clone(),
							interval.clone());
					}
				return gradientPaint;

			default:
				return getSolidColor();
			}
		}

	/**
	 * creates a color from a string
	 * <ul>
	 * <li>Solid: color</li>
	 * <li>Gradient: color1,type,count,color2,color3,px,py,sx,sy,indexA,indexB[,cyclic]</li>
	 * <li>Transparent: empty string</li>
	 * </ul>
	 * 
	 * @param aValue
	 *            the string
	 */
	public void setColorFromString(String aValue)
		{
		// A blank string, or one made only of commas, gives transparent; one token gives a solid
		// color.
		if (aValue == null || aValue.trim().length() == 0)
			{
			setTransparent();
			return;
			}
		StringTokenizer tokens = new StringTokenizer(aValue, ",");
		int n = tokens.countTokens();
		if (n == 0)
			setTransparent();
		else if (n == 1)
			setSolid(StringUtility.stringToColor(tokens.nextToken()));
		else
			{
			Color color1 = StringUtility.stringToColor(tokens.nextToken());
			int type = Integer.parseInt(tokens.nextToken());
			// The count field is read and ignored.
			tokens.nextToken();
			Color color2 = StringUtility.stringToColor(tokens.nextToken());
			Color color3 = StringUtility.stringToColor(tokens.nextToken());
			// Positions and intervals are whole percents: "c1,2,3,c2,c3,0,0,100,100,1,99" gives a
			// linear gradient from (0, 0) with extent (1, 1) and intervals 0.01 and 0.99. Fewer
			// than eleven tokens throw NoSuchElementException, and a non-integer number throws
			// NumberFormatException.
			double x = Integer.parseInt(tokens.nextToken()) / 100.0;
			double y = Integer.parseInt(tokens.nextToken()) / 100.0;
			double w = Integer.parseInt(tokens.nextToken()) / 100.0;
			double h = Integer.parseInt(tokens.nextToken()) / 100.0;
			float i1 = Integer.parseInt(tokens.nextToken()) / 100.0f;
			float i2 = Integer.parseInt(tokens.nextToken()) / 100.0f;
			boolean cyclic = false;
			if (tokens.hasMoreTokens())
				cyclic = StringUtility.stringToBoolean(tokens.nextToken());
			// Any type code other than LINEAR_GRADIENT, including 0 or 1, is read as radial.
			if (type == LINEAR_GRADIENT)
				setLinearGradient(new Color[] { color1, color2, color3 }, new Point2D.Double(x, y), new Point2D.Double(w, h),
						new float[] { i1, i2 }, cyclic);
			else
				setRadialGradient(new Color[] { color1, color2, color3 }, new Point2D.Double(x, y), new Point2D.Double(w, h),
						new float[] { i1, i2 });
			}
		}

	/**
	 * creates a string from a color
	 * <ul>
	 * <li>Solid: color</li>
	 * <li>Gradient: color1,type,count,color2,color3,px,py,sx,sy,indexA,indexB,cyclic</li>
	 * <li>Transparent: a single blank</li>
	 * </ul>
	 * 
	 * @return string representation of the color
	 */
	public String getColorAsString()
		{
		StringBuffer buffer = new StringBuffer();

		if (type != TRANSPARENT)
			{
			buffer.append(StringUtility.colorToString(color[0]));
			if (type != SOLID)
				{
				buffer.append(',');
				buffer.append(type);
				buffer.append(',');
				// The count field is always written as RADIAL_GRADIENT; setColorFromString skips
				// it.
				buffer.append(RADIAL_GRADIENT);
				buffer.append(',');
				buffer.append(StringUtility.colorToString(color[1]));
				buffer.append(',');
				buffer.append(StringUtility.colorToString(color[2]));
				buffer.append(',');
				// Rounded to whole percents, so 0.125 is written as 13 and read back as 0.13.
				buffer.append(Math.round(px * 100));
				buffer.append(',');
				buffer.append(Math.round(py * 100));
				buffer.append(',');
				buffer.append(Math.round(sx * 100));
				buffer.append(',');
				buffer.append(Math.round(sy * 100));
				buffer.append(',');
				buffer.append(Math.round(interval[0] * 100));
				buffer.append(',');
				buffer.append(Math.round(interval[1] * 100));
				buffer.append(',');
				buffer.append(StringUtility.booleanToString(repeat));
				}
			}
		else
			buffer.append(" ");
		return buffer.toString();
		}

	/**
	 * These codes are also the type numbers used in the string form.
	 */
	public static final int TRANSPARENT = 0;
	public static final int SOLID = 1;
	public static final int LINEAR_GRADIENT = 2;
	public static final int RADIAL_GRADIENT = 3;

	private int type;
	private Color[] color;
	private float[] interval;
	private double px, py;
	private double sx, sy;
	private boolean repeat;
	/**
	 * The cache is transient, so after deserialization it is null and getPaint rebuilds it on
	 * first use.
	 */
	private transient Paint gradientPaint;
	private transient Rectangle2D gradientBounds;
	}
