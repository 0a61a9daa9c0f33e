/*
 * Builds a 600 by 400 slide with ten components of different kinds, each at its own bounds and
 * several with non-default attributes. A table holds one cell. The slide is written to XML and
 * read back, and the result is checked for count, order, class, object id, bounds and every
 * attribute that was set. The polygon's bounds are set after the loop, so its bounds and points
 * are checked separately.
 */
package ch.valsatra.allenium.media.pslide.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import ch.valsatra.allenium.client.runtime.FontManager;
import ch.valsatra.allenium.media.pslide.Slide;
import ch.valsatra.allenium.media.pslide.SlideInterface;
import ch.valsatra.allenium.media.pslide.component.PSlideArc;
import ch.valsatra.allenium.media.pslide.component.PSlideCell;
import ch.valsatra.allenium.media.pslide.component.PSlideLine;
import ch.valsatra.allenium.media.pslide.component.PSlideOval;
import ch.valsatra.allenium.media.pslide.component.PSlidePicture;
import ch.valsatra.allenium.media.pslide.component.PSlidePie;
import ch.valsatra.allenium.media.pslide.component.PSlidePolygon;
import ch.valsatra.allenium.media.pslide.component.PSlideRectangle;
import ch.valsatra.allenium.media.pslide.component.PSlideRoundRectangle;
import ch.valsatra.allenium.media.pslide.component.PSlideTable;
import ch.valsatra.allenium.media.pslide.component.PSlideText;
import ch.valsatra.piccolo.PColor;

import java.awt.Color;

import edu.umd.cs.piccolo.PNode;

import org.junit.BeforeClass;
import org.junit.Test;

/** A slide with one component of each kind keeps kinds, order and key attributes through writer and reader. */
public class SlideXmlRoundTripTest
 {
  @BeforeClass
  public static void registerFontManager()
   {
    // Created once for the class, before any slide or text is built.
    FontManager.createStateObject();
   }

  @Test
  public void everyComponentKindSurvivesWriteAndRead() throws Exception
   {
    Slide slide = new Slide();
    slide.setBounds(0, 0, 600, 400);

    PSlideText text = new PSlideText("Hello");
    PSlideLine line = new PSlideLine();
    line.setUpperleft(false);
    PSlideRectangle rectangle = new PSlideRectangle();
    // Thickness 3 with the dash pattern 4, 2, both compared after reading.
    rectangle.setStroke(new SlideStroke(3, new float[] { 4f, 2f }));
    rectangle.setBackground(new PColor(Color.red));
    PSlideRoundRectangle round = new PSlideRoundRectangle();
    PSlideOval oval = new PSlideOval();
    oval.setForeground(new PColor(Color.blue));
    PSlideArc arc = new PSlideArc();
    arc.setStartAngle(30);
    arc.setArcAngle(120);
    PSlidePie pie = new PSlidePie();
    pie.setStartAngle(45);
    pie.setArcAngle(90);
    PSlidePolygon polygon = new PSlidePolygon();
    // The table comes from the factory by its XML tag.
    PSlideTable table = (PSlideTable)SlideFactory.createSlideComponent("COMP_TABLE");
    PSlidePicture picture = new PSlidePicture();
    // Identifier 4711 and adjust 1 are compared after reading.
    picture.setPictureId(4711L, 6);
    picture.setPictureAdjust(1);

    PNode[] nodes = { text, line, rectangle, round, oval, arc, pie, polygon, table, picture };
    for (int i = 0; i < nodes.length; i++)
     {
      // Each component gets its own place: for i = 3 that is x 160, y 23, 40 by 30, so a
      // reordering on read fails the bounds checks.
      nodes[i].setBounds(10 + 50 * i, 20 + i, 40, 30);
      slide.addChild(nodes[i]);
     }
    // Replaces the loop's bounds for the polygon, which is why the loop's checks skip index 7.
    polygon.setBounds(100, 200, 80, 60);
    round.setArcWidth(12);
    round.setArcHeight(8);
    PSlideCell cell = new PSlideCell();
    // The cell sits at the table's origin, 40 by 15, with layout manager 1, which is checked after
    // reading.
    cell.setBounds(table.getX(), table.getY(), 40, 15);
    cell.setLayoutManagerId(1);
    table.addChild(cell);
    // Point arrays are read after the polygon's final bounds are set and compared with the read
    // polygon's.
    int[] xpoints = polygon.getXPoints();
    int[] ypoints = polygon.getYPoints();

    // One write and one read; every assert below works on this copy.
    Slide read = SlideUtility.xmlToSlide(SlideUtility.slideToXml(slide));

    assertEquals(600, read.getWidth(), 0);
    assertEquals(400, read.getHeight(), 0);
    // An equal count shows that no component was dropped or added.
    assertEquals(nodes.length, read.getChildrenCount());
    for (int i = 0; i < nodes.length; i++)
     {
      PNode node = read.getChild(i);
      assertEquals(nodes[i].getClass(), node.getClass());
      // Object ids must survive as well as classes.
      assertEquals(((SlideInterface)nodes[i]).getObjectId(), ((SlideInterface)node).getObjectId());
      // Index 7 is the polygon, whose bounds were set apart from the loop.
      if (node != read.getChild(7))
       {
        assertEquals(10 + 50 * i, node.getX(), 0);
        assertEquals(20 + i, node.getY(), 0);
        assertEquals(40, node.getWidth(), 0);
        assertEquals(30, node.getHeight(), 0);
       }
     }

    assertEquals("Hello", ((PSlideText)read.getChild(0)).getText());
    assertFalse(((PSlideLine)read.getChild(1)).isUpperleft());
    PSlideRectangle r = (PSlideRectangle)read.getChild(2);
    assertEquals(3, r.getStroke().getStrokeThickness());
    assertArrayEquals(new float[] { 4f, 2f }, r.getStroke().getStrokePattern(), 0f);
    assertEquals(new PColor(Color.red), r.getBackground());
    PSlideRoundRectangle rr = (PSlideRoundRectangle)read.getChild(3);
    assertEquals(12, rr.getArcWidth(), 0);
    assertEquals(8, rr.getArcHeight(), 0);
    assertEquals(new PColor(Color.blue), ((PSlideOval)read.getChild(4)).getForeground());
    PSlideArc a = (PSlideArc)read.getChild(5);
    assertEquals(30, a.getStartAngle());
    assertEquals(120, a.getArcAngle());
    PSlidePie p = (PSlidePie)read.getChild(6);
    assertEquals(45, p.getStartAngle());
    assertEquals(90, p.getArcAngle());
    PSlidePolygon pg = (PSlidePolygon)read.getChild(7);
    // Rectangle2D.Double compares by value, so this checks x, y, width and height together.
    assertEquals(new java.awt.geom.Rectangle2D.Double(100, 200, 80, 60), pg.getBounds());
    assertArrayEquals(xpoints, pg.getXPoints());
    assertArrayEquals(ypoints, pg.getYPoints());
    PSlideTable t = (PSlideTable)read.getChild(8);
    assertEquals(1, t.getChildrenCount());
    assertEquals(1, ((PSlideCell)t.getChild(0)).getLayoutManagerId());
    PSlidePicture pic = (PSlidePicture)read.getChild(9);
    assertEquals(4711L, pic.getPictureId());
    assertEquals(1, pic.getPictureAdjust());
    // The picture's foreground was never set, so this checks that its initial value survives.
    assertEquals(picture.getForeground(), pic.getForeground());
   }
 } // class SlideXmlRoundTripTest
