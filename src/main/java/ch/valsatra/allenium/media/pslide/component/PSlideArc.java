/*
 * Draws an open elliptical arc inscribed in the component bounds, with angles in degrees measured
 * counterclockwise from the right-hand side as Arc2D does. The arc's two ends are exposed as
 * anchors: the getAnchor methods turn the start and end angles into points on the ellipse, and
 * modifyAnchor turns a dragged point back into an angle, updating the start or the extent.
 * Painting strokes the arc with the foreground paint, inset so the stroke stays inside the bounds.
 */
package ch.valsatra.allenium.media.pslide.component;

import ch.valsatra.allenium.media.pslide.SlideAnchorInterface;
import ch.valsatra.allenium.media.pslide.SlideArcInterface;
import ch.valsatra.allenium.media.pslide.SlideStrokeInterface;
import ch.valsatra.allenium.media.pslide.util.SlideStroke;
import ch.valsatra.util.Logging;
import ch.valsatra.util.SystemUtility;

import edu.umd.cs.piccolo.util.PPaintContext;

import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Arc.
 * 
 */
public class PSlideArc extends PSlideComponent implements Cloneable, SlideAnchorInterface,
        SlideArcInterface, SlideStrokeInterface
{
    private static final long serialVersionUID = -6750835225639186185L;

    /**
     * Start angle of the arc in degrees.
     */
    private int startAngle;

    /**
     * Angle of the arc in degrees.
     */
    private int arcAngle;

    /**
     * Stroke.
     */
    private SlideStroke stroke = new SlideStroke();

    /**
     * Constructor.
     */
    public PSlideArc()
    {
        // A new arc starts at 0 degrees and sweeps 270, leaving a quarter open.
        arcAngle = 270;
    }

    /** {@inheritDoc} */
    public String getComponentName()
    {
        return "COMP_ARC";
    }

    /** {@inheritDoc} */
    public Point2D getAnchorPoint(int aIndex)
    {
        Rectangle2D rc = getBoundsReference();
        double x = rc.getX() + rc.getWidth() / 2;
        double y = rc.getY() + rc.getHeight() / 2;
        // Anchor 0 is the start angle and any other index is the end angle. For example, with
        // bounds (0,0,100,50), start 0 and extent 270, the end is at 270 degrees, giving cos 0 and
        // sin -1, so the point is (50, 25 + 25) = (50, 50), the bottom centre.
        double a =
                (aIndex == 0 ? getStartAngle() : getStartAngle() + getArcAngle()) / 180.0
                        * java.lang.Math.PI;
        return new Point2D.Double(x + rc.getWidth() / 2 * java.lang.Math.cos(a), y
                - (rc.getHeight() / 2 * java.lang.Math.sin(a)));
    }

    /** {@inheritDoc} */
    public double getAnchorX(int aIndex)
    {
        Rectangle2D rc = getBoundsReference();
        double x = rc.getX() + rc.getWidth() / 2;
        double a =
                (aIndex == 0 ? getStartAngle() : getStartAngle() + getArcAngle()) / 180.0
                        * java.lang.Math.PI;
        return x + rc.getWidth() / 2 * java.lang.Math.cos(a);
    }

    /** {@inheritDoc} */
    public double getAnchorY(int aIndex)
    {
        Rectangle2D rc = getBoundsReference();
        double y = rc.getY() + rc.getHeight() / 2;
        double a =
                (aIndex == 0 ? getStartAngle() : getStartAngle() + getArcAngle()) / 180.0
                        * java.lang.Math.PI;
        // The sine is subtracted because screen y grows downward while the angles run
        // counterclockwise.
        return y - (rc.getHeight() / 2 * java.lang.Math.sin(a));
    }

    /** {@inheritDoc} */
    public int getAnchorCount()
    {
        return 2;
    }

    /** {@inheritDoc} */
    public void modifyAnchor(int i, double x, double y)
    {
        int a;
        Rectangle2D r = getBounds();
        // The point is made relative to the bounds origin, so ptx and pty are the centre of the
        // ellipse in those coordinates.
        x -= r.getX();
        y -= r.getY();
        double ptx = r.getWidth() / 2;
        double pty = r.getHeight() / 2;

        // On the vertical line through the centre the slope is undefined, so the angle is set
        // directly to 90 above the centre or 270 below it.
        if (SystemUtility.equalFloat(x, ptx))
        {
            a = y < pty ? 90 : 270;
        }
        else
        {
            // Scaling by width/height maps the ellipse to a circle before atan. For bounds 100x50,
            // the point (25,12.5) gives 12.5/-25*2 = -1, so atan gives -45; because x < ptx, 180
            // is added, giving 135.
            a =
                    (int) Math.round(java.lang.Math.atan((pty - y) / (x - ptx) * r.getWidth()
                            / r.getHeight())
                            * 180.0 / java.lang.Math.PI);
        }

        if (x < ptx)
        {
            a += 180;
        }
        if (a < 0)
        {
            a += 360;
        }

        int startAngle = getStartAngle();
        int arcAngle = getArcAngle();

        if (i == 0)
        {
            // Moving the start keeps the end fixed. For start 0 and extent 270, a = 90 gives
            // extent 180. For start 0 and extent 90, a = 180 lies past the end, so 360 is added,
            // giving extent 270.
            if (startAngle + arcAngle >= a)
            {
                setStartAngle(a);
                setArcAngle((startAngle + arcAngle - a) % 360);
            }
            else
            {
                setStartAngle(a);
                setArcAngle(startAngle + arcAngle - a + 360);
            }
        }
        else
        {
            // For the end anchor, an angle below the start is unwrapped. For example, start 90 and
            // a = 45 gives (405 - 90) % 360 = 315.
            if (a < startAngle)
            {
                a += 360;
            }
            setArcAngle((a - startAngle) % 360);
        }
    }

    /** {@inheritDoc} */
    public void removeAnchor(int i)
    {
        // The anchor count is fixed at two, so this only logs a warning.
        if (Logging.isLogLevelWarning())
        {
            Logging.logWarning("SlideArc::removeAnchor() not supported");
        }
    }

    /** {@inheritDoc} */
    public void insertAnchor(int i, double x, double y)
    {
        if (Logging.isLogLevelWarning())
        {
            Logging.logWarning("SlideArc::insertWorldAnchor() not supported");
        }
    }

    /** {@inheritDoc} */
    public int getArcAngle()
    {
        return arcAngle;
    }

    /** {@inheritDoc} */
    public int getStartAngle()
    {
        return startAngle;
    }

    /** {@inheritDoc} */
    public void setArcAngle(int angle)
    {
        arcAngle = angle;
    }

    /** {@inheritDoc} */
    public void setStartAngle(int angle)
    {
        startAngle = angle;
    }

    /** {@inheritDoc} */
    public void setStroke(SlideStroke aStroke)
    {
        stroke = aStroke;
    }

    /** {@inheritDoc} */
    public SlideStroke getStroke()
    {
        return stroke;
    }

    /** {@inheritDoc} */
    public boolean canHaveNoStroke()
    {
        return false;
    }

    /**
     * Paint object.
     * 
     * @param paintContext
     * 
     * {@inheritDoc}
     */
    protected void paint(final PPaintContext paintContext)
    {
        // Nothing is painted while the model has painting disabled.
        if (model != null)
        {
            if (!model.isPaintingEnabled())
            {
                return;
            }
        }

        try
        {
            Graphics2D g2d = paintContext.getGraphics();

            if (stroke != null && stroke.getStrokeThickness() > 0)
            {
                // The arc is drawn only when there is a stroke with positive thickness and the
                // foreground type is not 0.
                if (foreground.getType() != 0)
                {
                    Rectangle2D rc = new Rectangle2D.Double(getX(), getY(), getWidth(), getHeight());

                    g2d.setPaint(foreground.getPaint(rc));
                    g2d.setStroke(stroke.createStroke());

                    int thickness = stroke.getStrokeThickness();
                    double thickness2 = thickness / 2.0;

                    // The arc is inset by half the stroke width on each side. With thickness 4, it
                    // is shifted by 2 and shrunk by 4, so the stroke stays inside the bounds.
                    Arc2D a2d =
                            new Arc2D.Double(rc.getX() + thickness2, rc.getY() + thickness2,
                                    rc.getWidth() - thickness, rc.getHeight()
                                            - thickness, startAngle, arcAngle, Arc2D.OPEN);
                    g2d.draw(a2d);
                }
            }
        }
        catch (Throwable ex)
        {
            // Any failure while painting is logged and swallowed, so it does not propagate to the
            // caller.
            Logging.logWarning(ex);
        }
    }
}
