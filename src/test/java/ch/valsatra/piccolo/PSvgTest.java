package ch.valsatra.piccolo;

import static org.junit.Assert.assertEquals;

import ch.valsatra.svg.SVGDiagram;
import ch.valsatra.svg.SVGRepository;

import edu.umd.cs.piccolo.util.PPaintContext;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.net.URI;

import org.junit.Test;

public class PSvgTest
{
	/** A 40x20 shape whose view box is 4x2, a green square on its left half. */
	private static final String SHAPE = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"40\" height=\"20\" viewBox=\"0 0 4 2\">"
			+ "<rect x=\"0\" y=\"0\" width=\"2\" height=\"2\" fill=\"#00ff00\"/></svg>";

	/** The shape reports its size; a foreground paints it in that colour, none in its own. */
	@Test
	public void shapeRendersInSingleFillColor() throws Exception
	{
		SVGRepository repository = new SVGRepository();
		URI uri = new URI("file:42");
		repository.loadSVG(uri, "<svg xmlns=\"http://www.w3.org/2000/svg\"/>");
		// a second load under the same URI replaces the first
		repository.loadSVG(uri, SHAPE);
		SVGDiagram diagram = repository.getDiagram(uri);
		assertEquals(40f, diagram.getWidth(), 0f);
		assertEquals(20f, diagram.getHeight(), 0f);

		PSvg node = new PSvg(diagram);
		node.setBounds(0, 0, 40, 20);
		node.setForeground(new PColor(Color.red));
		BufferedImage image = paint(node);
		assertEquals(0xffff0000, image.getRGB(10, 10));
		assertEquals(0, image.getRGB(30, 10) >>> 24);

		node.setForeground(new PColor());
		image = paint(node);
		assertEquals(0xff00ff00, image.getRGB(10, 10));
		assertEquals(0, image.getRGB(30, 10) >>> 24);
		repository._deallocate();
	}

	private static BufferedImage paint(PSvg aNode)
	{
		BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setClip(0, 0, 40, 20);
		aNode.fullPaint(new PPaintContext(g));
		g.dispose();
		return image;
	}
}
