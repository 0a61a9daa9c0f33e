package ch.valsatra.piccolo;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class PColorTest
{
	private static final Color[] COLORS = { Color.red, Color.green, Color.blue };

	/** Zero weights, as stored data holds them, paint: a pair of zero weight takes no room. */
	@Test
	public void gradientWithZeroWeightsPaints()
	{
		PColor linear = new PColor();
		linear.setLinearGradient(COLORS, new Point2D.Double(0, 0), new Point2D.Double(1, 0), new float[] { 0, 1 }, false);
		BufferedImage image = paint(linear);
		// red has no room: green at the start fading to blue at the end
		assertNear(Color.green, image.getRGB(0, 5));
		assertNear(Color.blue, image.getRGB(99, 5));

		PColor radial = new PColor();
		radial.setRadialGradient(COLORS, new Point2D.Double(0.5, 0.5), new Point2D.Double(0.4, 0.4), new float[] { 0, 0 });
		image = paint(radial);
		// every pair has no room: blue all over
		assertEquals(0xff0000ff, image.getRGB(50, 5));
		assertEquals(0xff0000ff, image.getRGB(0, 0));
	}

	/** A gradient read from a saved slide is written back the same, so saving again moves nothing. */
	@Test
	public void gradientStringRoundTrips()
	{
		String stored = "0:0:0:255,2,3,255:255:255:255,255:0:0:255,57,57,29,29,53,59,false";
		PColor color = new PColor();
		color.setColorFromString(stored);
		assertEquals(stored, color.getColorAsString());
	}

	private static void assertNear(Color aExpected, int aRgb)
	{
		Color actual = new Color(aRgb, true);
		assertEquals(aExpected.getAlpha(), actual.getAlpha());
		assertEquals(aExpected.getRed(), actual.getRed(), 8);
		assertEquals(aExpected.getGreen(), actual.getGreen(), 8);
		assertEquals(aExpected.getBlue(), actual.getBlue(), 8);
	}

	private static BufferedImage paint(PColor aColor)
	{
		BufferedImage image = new BufferedImage(100, 10, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		Rectangle bounds = new Rectangle(0, 0, 100, 10);
		g.setPaint(aColor.getPaint(bounds));
		g.fill(bounds);
		g.dispose();
		return image;
	}
}
