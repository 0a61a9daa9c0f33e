package ch.valsatra.util.graphics;

import java.awt.Color;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * <p>Paint of a linear gradient from a start to an end point through n colours. The n-1 interval
 * weights give the share of the line each pair of neighbouring colours takes, relative to their
 * sum; a pair of zero weight takes none. Before the start the first value is painted and after
 * the end the last, or, when cyclic, the gradient runs back and forth.</p>
 */
public class GradientPaintExt
    implements Paint
{
    private final double x1, y1, x2, y2;

    private final float[] interval;

    private final Color[] color;

    private final boolean cyclic;

    public GradientPaintExt(float x1, float y1, float x2, float y2, float[] aInterval, Color[] aColor,
        boolean aCyclic)
    {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        interval = aInterval;
        color = aColor;
        cyclic = aCyclic;
    }

    public GradientPaintExt(Point2D aStart, Point2D aEnd, float[] aInterval, Color[] aColor)
    {
        this(aStart, aEnd, aInterval, aColor, false);
    }

    public GradientPaintExt(Point2D aStart, Point2D aEnd, float[] aInterval, Color[] aColor, boolean aCyclic)
    {
        x1 = aStart.getX();
        y1 = aStart.getY();
        x2 = aEnd.getX();
        y2 = aEnd.getY();
        interval = aInterval;
        color = aColor;
        cyclic = aCyclic;
    }

    @Override
    public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds,
        AffineTransform xform, RenderingHints hints)
    {
        return new Context(xform);
    }

    @Override
    public int getTransparency()
    {
        return getTransparency(color);
    }

    /** getTransparency<br> OPAQUE if all colours are opaque, else TRANSLUCENT */
    static int getTransparency(Color[] aColor)
    {
        for (Color c : aColor)
        {
            if (c.getAlpha() != 0xff)
            {
                return Transparency.TRANSLUCENT;
            }
        }
        return Transparency.OPAQUE;
    }

    /**
     * createGradient<br> the 256 ARGB values from the first to the last colour, each pair of
     * neighbouring colours taking its weight's share. A pair of zero weight takes no room, so with
     * all weights zero the last colour fills the table.
     */
    static int[] createGradient(Color[] aColor, float[] aInterval)
    {
        int pairs = aColor.length - 1;
        float total = 0;
        for (int i = 0; i < pairs; i++)
        {
            total += aInterval[i];
        }
        // where each pair ends, 0 to 1
        float[] end = new float[pairs];
        float sum = 0;
        for (int i = 0; i < pairs; i++)
        {
            sum += aInterval[i];
            end[i] = total > 0 ? sum / total : 0;
        }

        int[] gradient = new int[256];
        int pair = 0;
        for (int i = 0; i < gradient.length; i++)
        {
            float t = i / 255f;
            while (pair < pairs - 1 && t >= end[pair])
            {
                pair++;
            }
            float start = pair == 0 ? 0 : end[pair - 1];
            float length = end[pair] - start;
            float rel = length > 0 ? Math.min(1, (t - start) / length) : 1;

            int rgb1 = aColor[pair].getRGB();
            int rgb2 = aColor[pair + 1].getRGB();
            int rgb = 0;
            for (int shift = 0; shift < 32; shift += 8)
            {
                int c1 = (rgb1 >> shift) & 0xff;
                int c2 = (rgb2 >> shift) & 0xff;
                rgb |= ((int) (c1 + (c2 - c1) * rel)) << shift;
            }
            gradient[i] = rgb;
        }
        return gradient;
    }

    /**
     * The context: the gradient position of a device pixel is an affine function of x and y, 0 at
     * the start and 1 at the end point.
     */
    private class Context
        implements PaintContext
    {
        private final double a, b, c;

        private final int[] gradient = createGradient(color, interval);

        private final ColorModel model = getTransparency() == Transparency.OPAQUE
            ? RadialGradientPaintContext.xrgbmodel : ColorModel.getRGBdefault();

        Context(AffineTransform aTransform)
        {
            double dx = x2 - x1;
            double dy = y2 - y1;
            double lengthSq = dx * dx + dy * dy;
            double ux = lengthSq == 0 ? 0 : dx / lengthSq;
            double uy = lengthSq == 0 ? 0 : dy / lengthSq;

            // device to user space
            double[] m = new double[6];
            try
            {
                aTransform.createInverse().getMatrix(m);
            }
            catch (NoninvertibleTransformException e)
            {
                // a transform without inverse, as a zero scale, covers no pixels: paint unscaled
                new AffineTransform().getMatrix(m);
            }
            a = ux * m[0] + uy * m[1];
            b = ux * m[2] + uy * m[3];
            c = ux * (m[4] - x1) + uy * (m[5] - y1);
        }

        @Override
        public void dispose()
        {
        }

        @Override
        public ColorModel getColorModel()
        {
            return model;
        }

        @Override
        public Raster getRaster(int x, int y, int w, int h)
        {
            WritableRaster raster = model.createCompatibleWritableRaster(w, h);
            int[] pixels = ((DataBufferInt) raster.getDataBuffer()).getData();
            int off = 0;
            for (int j = 0; j < h; j++)
            {
                // at the pixel centres
                double t = a * (x + 0.5) + b * (y + j + 0.5) + c;
                for (int i = 0; i < w; i++)
                {
                    pixels[off++] = gradient[index(t)];
                    t += a;
                }
            }
            return raster;
        }

        private int index(double t)
        {
            if (cyclic)
            {
                t = t % 2;
                if (t < 0)
                {
                    t += 2;
                }
                if (t > 1)
                {
                    t = 2 - t;
                }
            }
            else
            {
                t = Math.max(0, Math.min(1, t));
            }
            return (int) (t * 255 + 0.5);
        }
    }
}
