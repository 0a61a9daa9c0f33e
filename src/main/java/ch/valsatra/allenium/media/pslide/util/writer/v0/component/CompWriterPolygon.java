/*
 * Writes the polygon's vertices as a single points attribute after the common attributes, with
 * each vertex stored relative to the component's position.
 */
package ch.valsatra.allenium.media.pslide.util.writer.v0.component;

import ch.valsatra.allenium.media.pslide.component.PSlideComponent;
import ch.valsatra.allenium.media.pslide.component.PSlidePolygon;

import java.io.IOException;

public class CompWriterPolygon
    extends CompWriterAdapter
{
    protected void writeAttribute(PSlideComponent aComp)
        throws IOException
    {
        super.writeAttribute(aComp);
        PSlidePolygon s = (PSlidePolygon)aComp;
        
        int x = (int)s.getX();
        int y = (int)s.getY();

        int[] xpoints = s.getXPoints();
        int[] ypoints = s.getYPoints();

        // write point coord relative to component bound
        writer.write(" points=\"");
        // The value starts with the point count, followed by x y pairs offset by the component
        // position. For position (10,20) and points (15,25),(30,40) it reads "2 5 5 20 20".
        // ypoints must be at least as long as xpoints.
        writer.write(String.valueOf(xpoints.length));
        for (int i=0; i<xpoints.length; i++)
        {
            writer.write(" ");
            writer.write(String.valueOf(xpoints[i] - x));
            writer.write(" ");
            writer.write(String.valueOf(ypoints[i] - y));
        }
        writer.write("\"");
    }

}
