/*
 * Paints a round bevelled button. paint shrinks the area by a 2-pixel inset, then draws the body
 * and then the border. The body is rendered into an offscreen image: a top gradient above a curved
 * dividing path and a bottom gradient below it, with colours taken from either the pressed or the
 * unpressed set. That image is blurred and copied onto the button, clipped to an ellipse. The
 * button's shapes, or else its icon, are drawn over it. The border pass adds a light lower rim and
 * a dark upper rim before the grey outline.
 */
package ch.valsatra.allenium.client.gui.brushed.button;

import ch.valsatra.util.ColorUtility;
import ch.valsatra.util.RenderingHintManager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;

public class BevelCircleButtonUI extends BasicButtonUI {
	/**
	 * The weights sum to 1.1, so the blur also lightens each channel by about 10% before clamping.
	 */
	private static final float[] BLUR = {0.1f, 0.1f, 0.1f,
										 0.1f, 0.3f, 0.1f,
										 0.1f, 0.1f, 0.1f};
	
	/**
	 * Shared by all instances. filter with a null destination creates a new image on each call,
	 * and the default edge mode zero-fills the outermost pixel ring.
	 */
	public static final ConvolveOp blurOp = new ConvolveOp(new Kernel(3, 3, BLUR));
	
	private Color borderColor = ColorUtility.parseHtmlColor("#7C7D7C");
	private Stroke borderStroke = new BasicStroke(1.5f);
	private Color borderHighlightColor = new Color(255, 255, 255, 240);
	private Stroke borderHighlightStroke = new BasicStroke(1.25f);
	private Color unselectedBevelTopStart = ColorUtility.parseHtmlColor("#E3E3E3");
	private Color unselectedBevelTopEnd = Color.WHITE;
	private Color unselectedBevelBottomStart = ColorUtility.parseHtmlColor("#B3B1B1");
	private Color unselectedBevelBottomEnd = Color.WHITE;
	
	private Color selectedBevelTopStart = ColorUtility.parseHtmlColor("#6A98E6");
	private Color selectedBevelTopEnd = ColorUtility.parseHtmlColor("#9FDBF9");
	private Color selectedBevelBottomStart = ColorUtility.parseHtmlColor("#3578D1");
	private Color selectedBevelBottomEnd = ColorUtility.parseHtmlColor("#8ED7F8");
	
	private Color enabledShapeColor = new Color(30, 30, 30, 200);
	private Color disabledShapeColor = new Color(125, 125, 125, 200);
	
	public BevelCircleButtonUI() {}
	
	@Override
	protected void installDefaults(AbstractButton b) {
		super.installDefaults(b);
		// Replaces the look-and-feel border, so no border is painted and the border insets are
		// zero.
		b.setBorder(new EmptyBorder(0, 0, 0, 0));
	}
	
	public static ComponentUI createUI(JComponent c) 
	{
		// BevelCircleButton's constructor calls this directly, and any other component is rejected
		// with a RuntimeException.
		if (c instanceof BevelCircleButton)
			return new BevelCircleButtonUI();
		else
		  throw new RuntimeException("BevelCircleButtonUI can only be used with an instance of BevelCircleButton.");
	}
	
	@Override
	public void paint(Graphics g, JComponent c) 
	{
		AbstractButton vButton = (AbstractButton)c;
		ButtonModel vButtonModel = vButton.getModel();
		Graphics2D g2d = (Graphics2D)g;
		g2d.setRenderingHints(RenderingHintManager.getQualityRenderingHints());
		
		// Example: a 24x24 button gives x = y = 2 and w = h = 20, so the circle and its border are
		// drawn in the 20x20 square starting at (2,2).
		int insets = 2;
		int w = c.getWidth() - (insets * 2);
		int h = c.getHeight() - (insets * 2);
		int x = insets;
		int y = insets;
		
		// Counts as pressed only while the mouse is held and still over the button; dragging off
		// disarms the model and brings back the unpressed colours.
		boolean isPressed = vButtonModel.isArmed() && vButtonModel.isPressed();
		this.paintButtonBody(g2d, vButton, x, y, w, h, isPressed);
		this.paintButtomBorder(g2d, vButton, x, y, w, h);
	}
	
	private void paintButtonBody(Graphics2D g, AbstractButton b, int x, int y, int w, int h, boolean isPressed)
	{
		// In buffer coordinates the path climbs a curve from the bottom-left corner to (h/2, h/2),
		// runs along mid-height to (w-h/2, h/2), climbs a second curve to the top-right corner and
		// then drops down the right edge; filling closes it along the bottom. For a 20x20 square,
		// h2 = 10 and h4 = 5, so the straight part has zero length and the two curves meet at the
		// centre (10,10).
		float h2 = h/2.0f;
		float h4 = h/4.0f;
		GeneralPath path = new GeneralPath();
		path.moveTo(0, h);
		path.curveTo(0, h-h4, h4, h2, h2, h2);
		path.lineTo(w-h2, h2);
		path.curveTo(w-h4, h2, w, h4, w, 0);
		path.lineTo(w, h);
		
		// TYPE_INT_RGB has no alpha, so unfilled pixels stay black; only the part inside the
		// ellipse clip reaches the screen.
		BufferedImage vBuffer = new BufferedImage(b.getWidth(), b.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D bg2d = vBuffer.createGraphics();
		bg2d.setRenderingHints(RenderingHintManager.getQualityRenderingHints());
		
		/* background */
		Area area = new Area(new Rectangle(0, 0, w, h+1));
		// The top region is everything above the path. The rectangle reaches y = h + 1, so the
		// one-pixel row below the path's bottom edge also gets the top gradient.
		area.subtract(new Area(path));
		
		/* body */
		Color vStartColor = null;
		Color vEndColor = null;
		if (isPressed)
		{
			vStartColor = selectedBevelTopStart;
			vEndColor = selectedBevelTopEnd;
		}
		else
		{
			vStartColor = unselectedBevelTopStart;
			vEndColor = unselectedBevelTopEnd;
		}
		// The top gradient runs vertically across the buffer from y = 0 to y = h.
		Paint p = new GradientPaint(0, 0, vStartColor, 0, h, vEndColor);
		bg2d.setPaint(p);
		bg2d.fill(area);
		
		/* bottom half */
		if (isPressed)
		{
			vStartColor = selectedBevelBottomStart;
			vEndColor = selectedBevelBottomEnd;
		}
		else
		{
			vStartColor = unselectedBevelBottomStart;
			vEndColor = unselectedBevelBottomEnd;
		}
		// The bottom gradient spans y to y + h, which is 2 to h + 2 with the fixed inset, while
		// the path itself lies within 0..h of the buffer.
		p = new GradientPaint(0, y, vStartColor, 0, y+h, vEndColor);
		
		bg2d.setPaint(p);
		bg2d.fill(path);
		
		// The dividing curve and the path edges are stroked with the bottom gradient, which is
		// still the current paint.
		bg2d.setStroke(borderStroke);
		bg2d.draw(path);
		
		/* subtle blur */
		vBuffer = blurOp.filter(vBuffer, null);
		
		/* paint buffer onto ui, clipped to the circle */
		Shape vOldClip = g.getClip();
		// setClip replaces the clip rather than intersecting it, so the previous clip is saved and
		// restored straight after the image is drawn.
		Ellipse2D vNewClip = new Ellipse2D.Double(x, y, w, h);
		g.setClip(vNewClip);
		g.drawImage(vBuffer, x, y, null);
		g.setClip(vOldClip);
		
		// The cast holds because createUI accepts only BevelCircleButton. Shapes are filled in
		// component coordinates without the ellipse clip: dark when the button is enabled, grey
		// when it is disabled.
		Shape[] vShapes = ((BevelCircleButton)b).getShapes();
		if (vShapes != null)
		{
			Color vShapeColor = null;
			if (b.isEnabled())
				vShapeColor = enabledShapeColor;
			else
				vShapeColor = disabledShapeColor;
			
			g.setColor(vShapeColor);
			for (int i = 0; i < vShapes.length; i++)
			{
				Shape vShape = vShapes[i];
				g.fill(vShape);
			}
		}
		else
		{
			Icon vIcon = b.getIcon();
			if (vIcon != null)
			{
				// Centres the icon and shifts it one pixel right and down: a 16-pixel icon on a
				// 24-pixel button lands at (24 - 16) / 2 + 1 = 5.
				x = (b.getWidth() - vIcon.getIconWidth()) / 2 + 1;
				y = (b.getHeight() - vIcon.getIconHeight()) / 2 + 1;
				vIcon.paintIcon(b, g, x, y);
			}
		}
	}
	
	private void paintButtomBorder(Graphics2D g, AbstractButton c, int x, int y, int w, int h)
	{
		// Stroke and clip are saved so the caller gets its graphics back unchanged.
		Stroke vOldStroke = g.getStroke();
		Shape vOldClip = g.getClip();
		
		//Draw a white highlight on the lower half and a gray shade on the upper half of the button.
		g.setStroke(borderHighlightStroke);
		// With the lower half clipped in, a white oval moved down one pixel is drawn; with the
		// upper half clipped in, a grey oval moved up one pixel follows. The result is a light rim
		// at the bottom and a dark rim at the top.
		g.setClip(0, c.getHeight()/2, c.getWidth(), c.getHeight());
		g.setColor(borderHighlightColor);
		g.drawOval(x, y + 1, w, h);
		g.setClip(0, 0, c.getWidth(), c.getHeight()/2);
		g.setColor(borderColor);
		g.drawOval(x, y - 1, w, h);
		g.setStroke(borderStroke);
		
		//Draw the edge of the button in gray
		g.setClip(vOldClip);
		g.setColor(borderColor);
		g.drawOval(x, y, w, h);
		
		g.setStroke(vOldStroke);
	}
}
