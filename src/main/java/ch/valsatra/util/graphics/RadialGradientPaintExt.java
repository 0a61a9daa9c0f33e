package ch.valsatra.util.graphics;

import java.awt.Color;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

/**
 * <p>Paint of a radial gradient through n colours over an ellipse, from the first colour at the
 * centre to the last on the ellipse and beyond. The n-1 interval weights give the share of the
 * radius each pair of neighbouring colours takes, as in GradientPaintExt.</p>
 */
public class RadialGradientPaintExt
    implements Paint
{
    /** Bounds of the ellipse. */
    private final Rectangle2D.Float bounds;

    private final Color[] color;

    private final float[] interval;

    /**
     * Creates the paint.
     * @param aRect centre at x/y, radii width and height (their absolute values)
     * @param aColor the colours from the centre outwards
     * @param aInterval the weights of the colour pairs
     */
    public RadialGradientPaintExt(Rectangle2D aRect, Color[] aColor, float[] aInterval)
    {
        float rx = (float) Math.abs(aRect.getWidth());
        float ry = (float) Math.abs(aRect.getHeight());
        bounds = new Rectangle2D.Float((float) aRect.getX() - rx, (float) aRect.getY() - ry, 2 * rx, 2 * ry);
        color = aColor;
        interval = aInterval;
    }

    @Override
    public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds,
        AffineTransform xform, RenderingHints hints)
    {
        RadialGradientPaintContext context;
        try
        {
            context = new RadialGradientPaintContext(bounds, color[0], color[color.length - 1], xform);
        }
        catch (NoninvertibleTransformException e)
        {
            // a transform without inverse, as a zero scale, covers no pixels: paint unscaled
            return createContext(cm, deviceBounds, userBounds, new AffineTransform(), hints);
        }
        // the context's two colour table is replaced by the one of all colours
        context.gradient = GradientPaintExt.createGradient(color, interval);
        if (getTransparency() != Transparency.OPAQUE)
        {
            context.model = ColorModel.getRGBdefault();
        }
        return context;
    }

    @Override
    public int getTransparency()
    {
        return GradientPaintExt.getTransparency(color);
    }
}
