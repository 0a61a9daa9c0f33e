package ch.valsatra.allenium.client.gui.brushed.button;

import ch.valsatra.util.ColorUtility;
import ch.valsatra.util.RenderingHintManager;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Push button UI in the colours of BevelCircleButtonUI: a rounded body, light grey in two bevel
 * halves, blue while pressed, with a grey edge. Text and icon are painted by BasicButtonUI on top.
 */
public class BrushedMetalButtonUI extends BasicButtonUI {
	private static final int ARC = 8;

	private Color borderColor = ColorUtility.parseHtmlColor("#7C7D7C");
	private Color borderHighlightColor = new Color(255, 255, 255, 240);
	private Color unselectedBevelTopStart = ColorUtility.parseHtmlColor("#E3E3E3");
	private Color unselectedBevelTopEnd = Color.WHITE;
	private Color unselectedBevelBottomStart = ColorUtility.parseHtmlColor("#B3B1B1");
	private Color unselectedBevelBottomEnd = Color.WHITE;

	private Color selectedBevelTopStart = ColorUtility.parseHtmlColor("#6A98E6");
	private Color selectedBevelTopEnd = ColorUtility.parseHtmlColor("#9FDBF9");
	private Color selectedBevelBottomStart = ColorUtility.parseHtmlColor("#3578D1");
	private Color selectedBevelBottomEnd = ColorUtility.parseHtmlColor("#8ED7F8");

	public BrushedMetalButtonUI() {}

	@Override
	protected void installDefaults(AbstractButton b) {
		super.installDefaults(b);
		// The body is painted by this UI; the border only keeps the text off the edge.
		b.setBorder(new EmptyBorder(3, 10, 3, 10));
	}

	@Override
	public void paint(Graphics g, JComponent c)
	{
		AbstractButton vButton = (AbstractButton)c;
		Graphics2D g2d = (Graphics2D)g.create();
		g2d.setRenderingHints(RenderingHintManager.getQualityRenderingHints());

		// One pixel is kept free on every side for the edge and its highlight.
		int x = 1;
		int y = 1;
		int w = c.getWidth() - 3;
		int h = c.getHeight() - 3;
		this.paintButtonBody(g2d, x, y, w, h, this.isPressed(vButton.getModel()));
		this.paintButtonBorder(g2d, c, x, y, w, h);
		g2d.dispose();

		super.paint(g, c);
	}

	/**
	 * Pressed look while the mouse holds the button down over it.
	 */
	protected boolean isPressed(ButtonModel aModel)
	{
		return aModel.isArmed() && aModel.isPressed();
	}

	/**
	 * Fills the upper half from its top colour down to white, and the lower half from a darker
	 * colour below the middle down to white, which gives the bevel its seam.
	 */
	private void paintButtonBody(Graphics2D g, int x, int y, int w, int h, boolean isPressed)
	{
		Color vTopStart = isPressed ? selectedBevelTopStart : unselectedBevelTopStart;
		Color vTopEnd = isPressed ? selectedBevelTopEnd : unselectedBevelTopEnd;
		Color vBottomStart = isPressed ? selectedBevelBottomStart : unselectedBevelBottomStart;
		Color vBottomEnd = isPressed ? selectedBevelBottomEnd : unselectedBevelBottomEnd;

		Shape vOldClip = g.getClip();
		g.clip(new RoundRectangle2D.Float(x, y, w, h, ARC, ARC));
		int middle = y + h / 2;
		g.setPaint(new GradientPaint(0, y, vTopStart, 0, middle, vTopEnd));
		g.fillRect(x, y, w, middle - y);
		g.setPaint(new GradientPaint(0, middle, vBottomStart, 0, y + h, vBottomEnd));
		g.fillRect(x, middle, w, y + h - middle + 1);
		g.setClip(vOldClip);
	}

	/**
	 * Draws a white highlight shifted down one pixel on the lower half, then the grey edge on top.
	 */
	private void paintButtonBorder(Graphics2D g, JComponent c, int x, int y, int w, int h)
	{
		Shape vOldClip = g.getClip();
		g.clipRect(0, c.getHeight() / 2, c.getWidth(), c.getHeight());
		g.setColor(borderHighlightColor);
		g.drawRoundRect(x, y + 1, w, h, ARC, ARC);
		g.setClip(vOldClip);
		g.setColor(borderColor);
		g.drawRoundRect(x, y, w, h, ARC, ARC);
	}
}
