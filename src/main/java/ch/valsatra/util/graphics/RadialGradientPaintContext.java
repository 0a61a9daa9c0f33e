/*
 * Fills device-space rasters with a two-colour gradient that runs from the centre of an ellipse or
 * circle inscribed in the given bounds out to its edge. The constructor precomputes the foci, the
 * inverse transform, a 256-entry colour table and a distance scale. getRaster reuses one working
 * raster and hands it to fillRasterEllipse or fillRasterDisc. These map each device pixel back to
 * user space, measure its distance to the foci and pick a table entry. Pixels outside the
 * transformed bounds, and values past the edge, get the last entry (the outside colour).
 */
package ch.valsatra.util.graphics;

import java.awt.Color;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;

/**
 * <p>PaintContext that paints a radial gradient between two colours over an
 * ellipse (with two focal points) or a circle.</p>
 */
class RadialGradientPaintContext
    implements PaintContext
{
    /**
     * First focus in user space; for a circle e is 0, so it is the centre and the only focus
     * fillRasterDisc uses.
     */
    Point2D.Float f1;

    /** Inverted magnitude of this gradient. */
    float maInv;

    /**
     * True only when width and height are exactly equal; selects fillRasterDisc over
     * fillRasterEllipse.
     */
    boolean isCircular = false;

    /**
     * Inverse paint transform in AffineTransform.getMatrix order {m00, m10, m01, m11, m02, m12},
     * used to map device pixels to user space.
     */
    double m[];

    /**
     * ARGB colours interpolated linearly: index 0 is color1, index 255 is color2.
     */
    int[] gradient;

    /**
     * Reused by getRaster while it is at least as large as the requested area; dispose clears it.
     */
    WritableRaster working;

    /**
     * The 24-bit model without alpha when both colours are fully opaque, otherwise the default
     * ARGB model.
     */
    ColorModel model;

    /** Simple reference for the RadialGradientPaintExt bounds*/
    Rectangle bounds;

    static final int MAX_PRECISION = 256;

    /**
     * Squared distance from f1 to the top-left corner of the user-space bounds; squared distances
     * are divided by it before the table lookup.
     */
    float maxDistanceSq;

    /**
     * Second focus, mirrored from f1 across the centre along the major axis.
     */
    Point2D.Float f2;

    /**
     * Eccentricity sqrt(1 - b²/a²); 0 for a circle.
     */
    float e;

    /**
     * Spacing of the squared values sampled in sqrtLut.
     */
    static final float sqStep = 0.003937008F;

    static final float[] sqrtLut = new float[MAX_PRECISION];

    static ColorModel xrgbmodel;

    static {
        int i;
        for (i = 0; i < MAX_PRECISION-1; i++) {
            sqrtLut[i] = (float)Math.sqrt(i * sqStep);
        }
        // The top entry repeats its neighbour, so interpolation that reads index and index+1 has a
        // value at the upper end.
        sqrtLut[i] = sqrtLut[i-1];

        // The DirectColorModel is immutable, so a single instance
        // can be shared among all colour contexts
        xrgbmodel = new DirectColorModel(24, 0xff0000, 0xff00, 0xff);
    }

    /**
     * Constructor Creates the PaintContext
     * @param bounds Bounding rectangle for the shape
     * @param color1 Inside color
     * @param color2 Outside color
     * @param t The affine transform
     * @throws NoninvertibleTransformException Exception
     */
    public RadialGradientPaintContext(Rectangle2D.Float bounds, Color color1,
        Color color2, AffineTransform t)
        throws NoninvertibleTransformException
    {
        float w = bounds.width;
        float h = bounds.height;
        float x = bounds.x;
        float y = bounds.y;

        // a is the semi-major and b the semi-minor axis, whichever of width or height is larger.
        float a = 0;
        float b = 0;
        if(w > h) {
            a = w / 2;
            b = h / 2;
        } else {
            a = h / 2;
            b = w / 2;
        }

        // Example: bounds 100 by 60 at (0,0) give a=50, b=30, e=sqrt(1-0.36)=0.8.
        e = (float)Math.sqrt(1-(b*b/(a*a)));
        f1 = new Point2D.Float();
        f2 = new Point2D.Float();
        // The foci lie a*e either side of the centre on the major axis; in the example, (90,30)
        // and (10,30).
        if(w > h) {
            f1.x = x + a * (1+e);
            f1.y = y + b;
            f2.x = x + a * (1-e);
            f2.y = y + b;
        } else {
            f1.x = x + b;
            f1.y = y + a * (1+e);
            f2.x = x + b;
            f2.y = y + a * (1-e);
        }

        // 1/(2a) because the two focal distances sum to 2a on the ellipse; a circle uses one
        // distance, whose edge value is a.
        maInv = 1 / (2 * a);
        this.isCircular = (bounds.width == bounds.height);
        if(this.isCircular) {
            maInv = 1 / a;
        }

        // Device-space bounds the fill loops compare raster coordinates against.
        this.bounds = t.createTransformedShape(bounds).getBounds();
        this.m = new double[6];
        AffineTransform tInv = t.createInverse();
        tInv.getMatrix(m);

        int rgb1 = color1.getRGB();
        int rgb2 = color2.getRGB();
        int a1 = (rgb1 >> 24) & 0xff;
        int r1 = (rgb1 >> 16) & 0xff;
        int g1 = (rgb1 >> 8)  & 0xff;
        int b1 = (rgb1)       & 0xff;
        int da = ((rgb2 >> 24) & 0xff) - a1;
        int dr = ((rgb2 >> 16) & 0xff) - r1;
        int dg = ((rgb2 >> 8)  & 0xff) - g1;
        int db = ((rgb2)       & 0xff) - b1;
        // The AND of both alpha bytes is 0xff only when both colours are fully opaque.
        if (((rgb1 & rgb2) >>> 24) == 0xff) {
            model = xrgbmodel;
        } else {
            model = ColorModel.getRGBdefault();
        }

        gradient = new int[256];
        int rgb = 0;
        for (int i = 0; i <= 0xff; i++)
        {
            // rel runs from 0 to 1 exactly, so the end entries equal the two input colours.
            float rel = (float) i / 0xff;
            rgb = (((int) (a1 + da * rel)) << 24) |
                  (((int) (r1 + dr * rel)) << 16) |
                  (((int) (g1 + dg * rel)) << 8 ) |
                  (((int) (b1 + db * rel)));
            gradient[i] = rgb;
        }

        int gradientMaxIndex = gradient.length-1;
        maInv = maInv * gradientMaxIndex;

        // The device bounds are mapped back to user space, and their corner fixes the normalising
        // distance.
        Rectangle2D maxBounds = tInv.createTransformedShape(
            t.createTransformedShape(bounds).getBounds()).getBounds2D();

        maxDistanceSq = (float)f1.distanceSq(
            maxBounds.getX(), maxBounds.getY());

        float maxDistance = (float)Math.sqrt(maxDistanceSq);
        // maInv absorbs maxDistance and the 255 table scale, since the fill loops take square
        // roots of normalised squared distances; multiplying restores 255*d/(2a) or 255*d/a.
        maInv = maInv * maxDistance;
    }

    @Override
    public void dispose() {
        // The next getRaster then allocates a fresh raster.
        working = null;
    }

    @Override
    public ColorModel getColorModel() {
        return model;
    }

    /**
     * Return the Raster containing the colour data
     * @param x The x coordinate of the rectangle
     * @param y The y coordinate of the rectangle
     * @param w The width of the rectangle
     * @param h The height of the rectangle
     * @return the Raster corresponding to the rectangle containing colour data
     */
    @Override
    public Raster getRaster(int x, int y, int w, int h)
    {
        if (working == null || working.getWidth() < w || working.getHeight() < h)
        {
            working = getColorModel().createCompatibleWritableRaster(w, h);
        }

        WritableRaster raster = working;

        // Access the data buffer directly
        DataBufferInt rasterDB = (DataBufferInt)raster.getDataBuffer();
        // Pixels are written straight into the int bank; the casts here require a DataBufferInt
        // with a SinglePixelPackedSampleModel.
        int[] pixels = rasterDB.getBankData()[0];

        int off = rasterDB.getOffset();
        int scanlineStride = ((SinglePixelPackedSampleModel)raster.getSampleModel()).
            getScanlineStride();
        // adjust skips the rest of each scanline when the raster is wider than w.
        int adjust = scanlineStride- w;

        if (!isCircular) {
            fillRasterEllipse(pixels, off, adjust, x, y, w, h);
        } else {
            fillRasterDisc(pixels, off, adjust, x, y, w, h);
        }

        return raster;
    }

    void fillRasterEllipse(int[] pixels, int off, int adjust, int x, int y,
                           int w, int h)
    {
        int rgb = 0;
        int x2 = bounds.x + bounds.width;
        int y2 = bounds.y + bounds.height;
        int rowLimit = x + w;
        int lLimit = 0;
        int rLimit = 0;
        int jFix = 0;
        float g = 0;
        int j = 0;
        float X = 0;
        float Y = 0;
        float a00 = (float)m[0];
        float a10 = (float)m[1];
        float a01 = (float)m[2];
        float a11 = (float)m[3];
        float a02 = (float)m[4];
        float a12 = (float)m[5];
        float dX1 = 0;
        float dY1 = 0;
        float dX2 = 0;
        float dY2 = 0;

        float eComp = 1 - e;
        float maxGradientIndex = gradient.length - 1;
        float eMaxGradientIndex = e * maxGradientIndex;
        float sqrt1 = 0;
        float sqrt2 = 0;
        float d1Sq = 0;
        float d2Sq = 0;
        float iSq1 = 0;
        float iSq2 = 0;
        int iSq1Int = 0;
        int iSq2Int = 0;
        float p = 0;

        // Iterate over each raster line and pre-filter out any portion of the
        // line which lies outside the bounds of the filled region. Such parts
        // of the raster will be filled with the last colour of the gradient.
        for (int i = 0; i < h; i++)
        {
            // Buffer index just past this row's w pixels.
            rowLimit = off + w;

            // Check if this line intercepts the bounds of the filled region
            if (i+y >= bounds.y && i+y <= y2 && x+w >= bounds.x && x <= x2) {
                rgb = gradient[0xff];
                jFix = off;

                // Check points along this line
                lLimit = off + bounds.x - x;
                // lLimit is the shape's left edge as a buffer index; if bounds.x < x it lies
                // before off and the left fill is skipped.
                rLimit = lLimit + bounds.width;
                rLimit = rLimit > rowLimit ? rowLimit : rLimit;

                // ..from line start to left bound
                while (off < lLimit) {
                    pixels[off++] = rgb;
                }

                // ..from left to right bound
                j = x + (off-jFix);

                // The first in-bounds pixel (j, y+i) is mapped back to user space with the inverse
                // matrix.
                X = a00*j + a01*(y+i) + a02;
                Y = a10*j + a11*(y+i) + a12;
                dX1 = f1.x - X;
                dY1 = f1.y - Y;
                dX2 = f2.x - X;
                dY2 = f2.y - Y;
                while (off < rLimit) {
                    d1Sq = (dX1*dX1 + dY1*dY1)/maxDistanceSq;
                    d2Sq = (dX2*dX2 + dY2*dY2)/maxDistanceSq;

                    // Below one table step sqrt is computed directly, since linear interpolation
                    // is coarse near zero where sqrt is steep.
                    if (d1Sq < sqStep) {
                        sqrt1 = (float)Math.sqrt(d1Sq);
                    } else {
                        iSq1 = d1Sq/sqStep;
                        iSq1Int = (int)iSq1;
                        p = iSq1 - iSq1Int;
                        // Example: d1Sq = 2.5*sqStep gives index 2 and p=0.5, the average of
                        // sqrtLut[2] and sqrtLut[3].
                        sqrt1 = p * sqrtLut[iSq1Int+1] + (1-p) * sqrtLut[iSq1Int];
                    }

                    if (d2Sq < sqStep) {
                        sqrt2 = (float)Math.sqrt(d2Sq);
                    } else {
                        iSq2 = d2Sq/sqStep;
                        iSq2Int = (int)iSq2;
                        p = iSq2 - iSq2Int;
                        sqrt2 = p * sqrtLut[iSq2Int+1] + (1-p) * sqrtLut[iSq2Int];
                    }

                    // maInv*(sqrt1+sqrt2) is 255*(d1+d2)/(2a): 255*e on the segment between the
                    // foci and 255 on the ellipse. Subtracting 255*e and dividing by 1-e stretches
                    // this to 0..255; with e=0.8 an edge point gives (255-204)/0.2 = 255.
                    g = (maInv * (sqrt1+sqrt2) - eMaxGradientIndex) / eComp;
                    // Points beyond the ellipse exceed 255 and are clamped to the outside colour.
                    g = g > maxGradientIndex ? maxGradientIndex : g;
                    g = g < 0f ? 0f : g;
                    pixels[off++] = gradient[(int)g];
                    // One device pixel to the right moves the user point by (a00, a10), so the
                    // offsets are updated incrementally instead of transforming every pixel.
                    dX1 -= a00;
                    dX2 -= a00;
                    dY1 -= a10;
                    dY2 -= a10;
                }

                // ..from right bound to end
                rgb = gradient[0xff];
                while (off < rowLimit) {
                    pixels[off++] = rgb;
                }
            } else {
                rgb = gradient[0xff];
                while (off < rowLimit) {
                    pixels[off++] = rgb;
                }
            }
            // Skips the scanline padding before the next row.
            off += adjust;
        }
    }

    void fillRasterDisc(int[] pixels, int off, int adjust, int x, int y, int w, int h)
    {
        int rgb = 0;
        int x2 = bounds.x + bounds.width;
        int y2 = bounds.y + bounds.height;
        int rowLimit = x + w;
        int lLimit = 0;
        int rLimit = 0;
        int jFix = 0;
        float g = 0;
        int j = 0;
        float X = 0;
        float Y = 0;
        float a00 = (float)m[0];
        float a10 = (float)m[1];
        float a01 = (float)m[2];
        float a11 = (float)m[3];
        float a02 = (float)m[4];
        float a12 = (float)m[5];
        float dX = 0;
        float dY = 0;
        float maxGradientIndex = gradient.length - 1;
        float sqrt = 0;
        float dSq = 0;
        float iSq = 0;
        int iSqInt = 0;
        float p = 0;

        for (int i = 0; i < h; i++)
        {
            rowLimit = off + w;
            if (i+y >= bounds.y && i+y <= y2 && x+w >= bounds.x && x <= x2) {
                // Outside colour for the parts of the row left and right of the bounds.
                rgb = gradient[(int)maxGradientIndex];
                jFix = off;

                lLimit = off + bounds.x - x;
                rLimit = lLimit + bounds.width;
                rLimit = rLimit > rowLimit ? rowLimit : rLimit;

                while (off < lLimit) {
                    pixels[off++] = rgb;
                }

                j = x + (off-jFix);

                X = a00*j + a01*(y+i) + a02;
                Y = a10*j + a11*(y+i) + a12;

                dX = f1.x - X;
                dY = f1.y - Y;

                while (off < rLimit) {
                    // Single distance to the centre, normalised like the ellipse case.
                    dSq = (dX*dX + dY*dY)/maxDistanceSq;
                    if (dSq < sqStep) {
                        sqrt = (float)Math.sqrt(dSq);
                    } else {
                        iSq = dSq/sqStep;
                        iSqInt = (int)iSq;
                        p = iSq - iSqInt;
                        sqrt = p * sqrtLut[iSqInt+1] + (1-p) * sqrtLut[iSqInt];
                    }

                    // g = 255*d/a: 0 at the centre f1 and 255 at radius a, clamped to 0..255.
                    g = maInv * sqrt;
                    g = g > maxGradientIndex ? maxGradientIndex : g;
                    g = g < 0f ? 0f : g;

                    pixels[off++] = gradient[(int)g];
                    // Incremental step along the row, as in fillRasterEllipse.
                    dX -= a00;
                    dY -= a10;
                }

                rgb = gradient[(int)maxGradientIndex];
                while (off < rowLimit) {
                    pixels[off++] = rgb;
                }
            } else {
                rgb = gradient[(int)maxGradientIndex];
                while (off < rowLimit) {
                    pixels[off++] = rgb;
                }
            }
            off += adjust;
        }
    }
}
