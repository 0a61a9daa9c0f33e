package ch.valsatra.allenium.client.organizer.module.studio.dialog.modal.gradientselector;

import ch.valsatra.piccolo.PColor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

/**
 * GradientArea deals with gradient definition. This is where
 * the gradient line can be defined.
 * 
 * It supports both linear and radial gradient.
 * 
 */
public class GradientArea extends JComponent {
	
	private static final long serialVersionUID = 6559850146219477533L;
	private Rectangle2D componentBounds;
	private GradientLine gradient;
	private double gradientX, gradientY, gradientWidth, gradientHeight;
	private double old_x, old_y;
	
	public GradientArea(PColor aColor, Rectangle2D aComponentBounds) {
		super();
		componentBounds = aComponentBounds;
		setPreferredSize(new Dimension(100,100));
		setBackground(Color.white);
		setColor(aColor);
		
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// Mouse coordinates are made relative to the gradient origin, the same space
				// GradientLine uses after paintComponent translates.
				double x = e.getX() - gradientX;
				double y = e.getY() - gradientY;
				gradient.select(x, y);
				repaint();
				old_x = x;
				old_y = y;
			}
			public void mouseReleased(MouseEvent e) {
				double x = e.getX() - gradientX;
				double y = e.getY() - gradientY;
				gradient.move(x - old_x, y - old_y);
				repaint();
				old_y = y;
			}
			
		});
		
		addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent e) {
				double x = e.getX() - gradientX;
				double y = e.getY() - gradientY;
				// Moves by the delta since the last event, so old_x and old_y must be updated
				// after every drag.
				gradient.move(x - old_x, y - old_y);
				repaint();
				old_x = x;
				old_y = y;
			}
		});
		
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				// Fit the component bounds into 80% of the area, keeping the aspect ratio, and
				// center it. For example, bounds 200x100 in a 300x300 area give zoom min(1.5, 3) *
				// 0.8 = 1.2, so the gradient is 240x120 at (30, 90).
				double zoomX = getWidth() / componentBounds.getWidth();
				double zoomY = getHeight() / componentBounds.getHeight();
				double zoom = Math.min(zoomX, zoomY) * 0.8;
				gradientWidth = componentBounds.getWidth() * zoom;
				gradientHeight = componentBounds.getHeight() * zoom;
				gradientX = (getWidth() - gradientWidth) / 2;
				gradientY = (getHeight() - gradientHeight) / 2;
				// The line stays null until this runs, so until the first resize nothing is
				// painted and only white is shown.
				gradient.setGradientBounds(gradientWidth, gradientHeight);
			}
		});
	}
	
	/**
	 * Set the gradient to be cyclic or acyclic
	 * @param aFlag
	 */
	public void setGradientCyclic(boolean aFlag) {
		gradient.setGradientCyclic(aFlag);
		repaint();
	}
	
	/**
	 * set a color interpolation for the gradient
	 * @param aColor1 color at beginning
	 * @param aColor2 color at the middle
	 * @param aColor3 color at the end
	 */
	public void setGradientColors(Color aColor1, Color aColor2, Color aColor3) {
		gradient.setGradientColors(aColor1, aColor2, aColor3);
		repaint();
	}
	
	/**
	 * Set to default color
	 */
	public void setDefault() {
		gradient.setDefault(componentBounds.getWidth(), componentBounds.getHeight());
		repaint();
	}
	
	protected void paintComponent(Graphics g) {
		if (gradient != null) {
			Graphics2D g2d = (Graphics2D)g;
			g2d.setPaint(gradient.getPaint());
			// Draw in gradient coordinates so the line and anchors match the translated mouse
			// positions.
			g2d.translate(gradientX, gradientY);
			g2d.fillRect(0, 0, (int)gradientWidth, (int)gradientHeight);
			gradient.paint(g);
			// Undo the translation so later painting on this Graphics is not offset.
			g2d.translate(-gradientX, -gradientY);
		}
	}
	
	public void setColor(PColor aColor) {
		// Replaces the whole GradientLine. Its line is not set until setGradientBounds or
		// setDefault runs again, so until then getPaint returns white and no line is drawn.
		gradient = new GradientLine(aColor);
		repaint();
	}
	
	/**
	 * Linear or radial gradient
	 * @return the gradient point
	 */
	public Point2D getGradientPoint() {
		return gradient.getGradientPoint();
	}
	
	/**
	 * Linear or radial gradient
	 * @return the gradient size
	 */
	public Point2D getGradientSize() {
		return gradient.getGradientSize();
	}
	
	/**
	 * Linear or radial gradient
	 * @return the gradient interval
	 */
	public float[] getGradientInterval() {
		return gradient.getGradientInterval();
	}
	
	public void addActionListener(ActionListener aListener) {
		listenerList.add(ActionListener.class, aListener);
	}
	
	public void removeActionListener(ActionListener aListener) {
		listenerList.remove(ActionListener.class, aListener);
	}

}
