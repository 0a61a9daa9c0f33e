/*
 * Applies the common component attributes, then reads the points attribute: a count followed by
 * that many x y pairs, each shifted by the polygon's position.
 */
package ch.valsatra.allenium.media.pslide.util.reader.setter;

import ch.valsatra.allenium.media.pslide.SlideInterface;
import ch.valsatra.allenium.media.pslide.component.PSlidePolygon;

import java.util.StringTokenizer;

import org.xml.sax.Attributes;

/**
 * Parse and set the attributes of an polygon.
 * 
 */
public class CompSetterPolygon
    extends CompSetterAdapter
{
    /**
     * Constructor.
     */
    public CompSetterPolygon()
    {
    }

    // Parse ----------------------------------------------	

    /**
     * Parse and set the attributes of the <b>aComponent</b>
     * of the given version <b>aVersion</b>.
     */
    public void setAttributes(SlideInterface aComponent, Attributes aAttributes,
        int aVersion) 
    {
        // Runs first, so getX and getY below are read after setBounds has been applied.
        super.setAttributes(aComponent, aAttributes, aVersion);

        String points = aAttributes.getValue("points");
        if (points != null)
        {
            PSlidePolygon polygon = (PSlidePolygon)aComponent;

            // Adjust offset to bounds and set points
            int x = (int)polygon.getX();
            int y = (int)polygon.getY();
            StringTokenizer st = new StringTokenizer(points, " ");
            // After the count is consumed, countTokens covers only the coordinate tokens. So "3 0
            // 0 10 0 10 10" gives length 3 against 6 / 2 = 3 and passes, while a count of 4 there
            // is rejected.
            int length = Integer.parseInt(st.nextToken());
            if (length < 0 || length > st.countTokens() / 2)
                throw new IllegalArgumentException("Invalid polygon point count: " + length);
            int[] xpoints = new int[length];
            int[] ypoints = new int[length];
            for (int i = 0; i < length; ++i)
            {
                // With the polygon at x 50 and y 20, the pair 10 0 becomes 60 and 20, so the
                // stored points include the polygon's offset.
                xpoints[i] = x + Integer.parseInt(st.nextToken());
                ypoints[i] = y + Integer.parseInt(st.nextToken());
            }
            polygon.setXPoints(xpoints);
            polygon.setYPoints(ypoints);
        }
    }
}
