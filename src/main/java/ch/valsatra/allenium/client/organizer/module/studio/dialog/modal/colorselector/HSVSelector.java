package ch.valsatra.allenium.client.organizer.module.studio.dialog.modal.colorselector;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Implements the HSV color selector.
 */
public class HSVSelector extends javax.swing.JComponent {
	/**
	 * Hue, saturation and brightness, each in the range 0 to 1.
	 */
	private static final long serialVersionUID = 15866761251941086L;
	private java.util.ArrayList<ColorSelectorListener> listener;
	private java.awt.image.BufferedImage colorPanel = null;
	private java.awt.image.BufferedImage valueSelector = null;
	private static final int IMAGE_SIZE = 120;
	private java.awt.geom.AffineTransform transformation;
	private final Dimension minimumSize;
	private final Dimension maximumSize;
	/**
	 * Hue, saturation and brightness, each in the range 0 to 1.
	 */
	private float h;
	private float s;
	private float v;
	private java.awt.Polygon arrowHead;

	private boolean updateOnlyOnChange = true;
	/**
	 * Which region the current press started in: -1 none, 1 the brightness strip, 2 the
	 * hue/saturation square. It is held during a drag and reset on release.
	 */
	private int selectionState = -1;
	private int currentAlpha;

	public HSVSelector() {
		this(null);
	}

	/**
	 * The default constructor.
	 * 
	 * @param aColor
	 *            The initial color to show.
	 */
	public HSVSelector(java.awt.Color aColor) {
		this.listener = new ArrayList<ColorSelectorListener>();

		// Without a color the selector starts at opaque white (no saturation, full brightness).
		if (aColor == null) {
			this.h = 0.0f;
			this.s = 0.0f;
			this.v = 1.0f;
			this.currentAlpha = 255;
		} else {
			// RGBtoHSB ignores alpha, so alpha is kept separately in currentAlpha.
			float[] hsv = Color.RGBtoHSB(aColor.getRed(), aColor.getGreen(),
					aColor.getBlue(), null);
			this.h = hsv[0];
			this.s = hsv[1];
			this.v = hsv[2];
			this.currentAlpha = aColor.getAlpha();
		}
		this.minimumSize = new java.awt.Dimension(IMAGE_SIZE, IMAGE_SIZE);
		this.maximumSize = new java.awt.Dimension(Integer.MAX_VALUE,
				Integer.MAX_VALUE);

		this.addMouseListener(new java.awt.event.MouseListener() {
			public void mouseClicked(java.awt.event.MouseEvent e) {
			}

			public void mouseEntered(java.awt.event.MouseEvent e) {
			}

			public void mouseExited(java.awt.event.MouseEvent e) {
			}

			public void mousePressed(java.awt.event.MouseEvent e) {
				handleMouseEvent(e, false);
			}

			public void mouseReleased(java.awt.event.MouseEvent e) {
				handleMouseEvent(e, true);
			}
		});

		this.addMouseMotionListener(new java.awt.event.MouseMotionListener() {
			public void mouseDragged(java.awt.event.MouseEvent e) {
				handleMouseEvent(e, false);
			}

			public void mouseMoved(java.awt.event.MouseEvent e) {
			}
		});
	}

	/**
	 * Get the minimum size of the panel.
	 * 
	 * @return Allways 120x120.
	 */
	public Dimension getMinimumSize() {
		return this.minimumSize;
	}

	/**
	 * Get the maximum size of the panel.
	 * 
	 * @return Allways Integer.MAX_VALUE x Integer.MAX_VALUE.
	 */
	public Dimension getMaximumSize() {
		return this.maximumSize;
	}

	public Dimension getPreferredSize() {
		return this.minimumSize;
	}

	/**
	 * Updates the selector with the given color.
	 * 
	 * @param aColor
	 *            The new selected color.
	 */
	public void setColor(java.awt.Color aColor) {
		float[] hsv = Color.RGBtoHSB(aColor.getRed(), aColor.getGreen(),
				aColor.getBlue(), null);
		this.h = hsv[0];
		this.s = hsv[1];
		this.v = hsv[2];
		this.currentAlpha = aColor.getAlpha();

		// The brightness strip depends on hue and saturation, so dropping the cached image forces
		// paint to rebuild it.
		this.valueSelector = null;
		this.repaint();
		signalColorSelectorListener(getColor());
	}

	/**
	 * @see javax.swing.JComponent#paint(java.awt.Graphics)
	 */
	public void paint(java.awt.Graphics g) {
		// Built once: the square does not depend on the selection and is always drawn at
		// brightness 0.77.
		if (this.colorPanel == null) {
			this.transformation = new java.awt.geom.AffineTransform();

			this.colorPanel = new java.awt.image.BufferedImage(IMAGE_SIZE,
					IMAGE_SIZE, java.awt.image.BufferedImage.TYPE_INT_RGB);

			java.awt.Graphics2D biG = this.colorPanel.createGraphics();
			biG.setColor(java.awt.Color.white);

			for (int x = 0; x < IMAGE_SIZE; x++) {
				float h = x / (float) IMAGE_SIZE;

				for (int y = 0; y < IMAGE_SIZE; y++) {
					// Saturation falls from 1 at the top row to 1/120 at the bottom row, matching
					// the 1 - s used for the marker and for clicks.
					float s = (IMAGE_SIZE - y) / (float) IMAGE_SIZE;
					biG.setColor(new java.awt.Color(java.awt.Color
							.HSBtoRGB(h, s, 0.77f)));
					biG.drawLine(x, y, x, y);
				}
			}
		}

		java.awt.Graphics2D g2 = (java.awt.Graphics2D) g;

		// The rightmost 35 pixels hold the brightness strip and arrow. For example, a width of 155
		// gives a horizontal scale of 1.0.
		this.transformation.setToScale((getWidth() - 35) / (double) IMAGE_SIZE,
				getHeight() / (double) IMAGE_SIZE);
		g2.drawImage(this.colorPanel, transformation, null);

		float x = (getWidth() - 35) * this.h;
		float y = getHeight() * (1 - this.s);

		g2.translate(x, y);
		g2.setColor(Color.white);
		g2.drawLine(-6, -6, 6, 6);
		g2.drawLine(6, -6, -6, 6);
		// The translation is undone so the strip below is placed from the component origin.
		g2.translate(-x, -y);

		x = getWidth() - 30;
		g2.translate(x, 3);
		// Gradient from the current hue and saturation at full brightness down to black, cached
		// until h or s change.
		if (this.valueSelector == null) {
			this.valueSelector = new java.awt.image.BufferedImage(20, 50,
					java.awt.image.BufferedImage.TYPE_INT_RGB);

			java.awt.Graphics2D biG = this.valueSelector.createGraphics();
			java.awt.Color topColor = new java.awt.Color(java.awt.Color.HSBtoRGB(
					this.h, this.s, 1));
			biG.setPaint(new java.awt.GradientPaint(0, 0, topColor, 1, 50,
					java.awt.Color.BLACK));
			biG.fillRect(0, 0, 20, 50);
		}

		// The 50 pixel high strip is stretched to the height less a 3 pixel margin top and bottom.
		this.transformation.setToScale(1, (getHeight() - 6) / (double) 50);
		g2.drawImage(this.valueSelector, this.transformation, null);

		// Full brightness puts the arrow at the top. For example, a height of 106 and v = 0.5 give
		// an offset of 50.
		float offset = (getHeight() - 6) * (1 - this.v);
		g2.translate(21, offset - 3);
		if (this.arrowHead == null) {
			this.arrowHead = new java.awt.Polygon();
			this.arrowHead.addPoint(0, 4);
			this.arrowHead.addPoint(8, 0);
			this.arrowHead.addPoint(8, 9);
		}
		g2.setColor(MetalLookAndFeel.getControlInfo());
		g2.fillPolygon(this.arrowHead);
	}

	/**
	 * Allows to override the processing of an click on the HS color panel.
	 * 
	 * @param x
	 *            The normalized x position where the mouse was clicked.
	 * @param y
	 *            The normalized y position where the mouse was clicked.
	 */
	protected void hsColorClicked(float x, float y) {
		// Picking a new hue/saturation resets brightness to full and invalidates the strip image.
		this.h = x;
		this.s = 1 - y;

		this.valueSelector = null;
		this.v = 1;
	}

	/**
	 * Allows to override the processing of the value selection.
	 * 
	 * @param y
	 *            The normalized y position where the mouse was clicked.
	 */
	protected void valueSelected(float y) {
		// The top of the strip is full brightness.
		this.v = 1 - y;
	}

	/**
	 * Returns the selected color.
	 * 
	 * @return The new selected color.
	 */
	public java.awt.Color getColor() {
		java.awt.Color c = new java.awt.Color(java.awt.Color.HSBtoRGB(this.h,
				this.s, this.v));

		// HSBtoRGB yields an opaque color, so the stored alpha is reapplied here.
		return new java.awt.Color(c.getRed(), c.getGreen(), c.getBlue(),
				currentAlpha);
	}

	/**
	 * Returns the current selected color in HSV.
	 * 
	 * @return The current selected color.
	 */
	public int[] getHSVColor() {
		// Hue is scaled to 0..320, matching setHSVColor, and truncated. For example, h = 0.5 gives
		// 160.
		return new int[] { (int) (this.h * 320), (int) (this.s * 255),
				(int) (this.v * 255) };
	}

	/**
	 * Updates the selector with the given color - in HSV.
	 * 
	 * @param h
	 *            The hue part.
	 * @param s
	 *            The saturation part (0-255).
	 * @param v
	 *            The brightness part (0-255).
	 */
	public void setHSVColor(int h, int s, int v) {
		this.h = h / 320.0f;
		this.s = s / 255.0f;
		this.v = v / 255.0f;
		// Unlike setColor, this always makes the color opaque.
		this.currentAlpha = 255;

		this.valueSelector = null;
		this.repaint();
		signalColorSelectorListener(getColor());
	}

	/**
	 * Handles the mouse events.
	 * 
	 * @param e
	 *            The event.
	 * @param lastEvent
	 *            TRUE if this represents a mouse release.
	 */
	public void handleMouseEvent(java.awt.event.MouseEvent e, boolean lastEvent) {
		int x = e.getX();
		int y = e.getY();
		int seperator = getWidth() - 35;

		// During a drag, x is held on the side where the press started. State 1 moves x to
		// seperator + 6 (xoffset -6, still a strip hit). State 2 moves it to seperator - 2
		// (xoffset 2, still in the square).
		if (this.selectionState == 1) {
			if (x < seperator)
				x = seperator + 6;
			if (x > getWidth())
				x = getWidth();
		} else if (this.selectionState == 2) {
			if (x < 0)
				x = 0;
			if (x > seperator)
				x = seperator - 2;
		}
		// Clamping keeps the normalized y within 0..1.
		if (y < 0)
			y = 0;
		if (y > getHeight())
			y = getHeight();

		// Determine if we are in the valid stuff
		int xoffset = seperator - x;
		// An xoffset from -5 to 0 is a dead band. Nothing is selected there, but the repaint and
		// the release notification still happen.
		if (xoffset <= 0) {
			// In arrows
			if (xoffset < -5) {
				// Arrow hit
				this.selectionState = 1;
				this.valueSelected(y / (float) getHeight());
			}
		} else {
			// In rgb square
			this.selectionState = 2;
			this.hsColorClicked(x / (float) (getWidth() - 35), y
					/ (float) getHeight());
		}

		this.repaint();
		if (lastEvent)
			this.selectionState = -1;
		// Listeners hear only the release unless updateOnlyOnChange is false, in which case every
		// press and drag notifies them.
		if (lastEvent || !this.updateOnlyOnChange)
			signalColorSelectorListener(getColor());
	}

	/**
	 * Returns TRUE when the listners will be signaled only on mouse up.
	 * 
	 * @return TRUE when the listners will be signaled only on mouse up.
	 */
	public boolean getUpdateOnlyOnChange() {
		return this.updateOnlyOnChange;
	}

	/**
	 * Defines if the listner will be signaled on all mouse events (move and up)
	 * or only on mouse up.
	 * 
	 * @param updateOnlyOnChange
	 *            TRUE when the listners will be signaled only on mouse up.
	 *            Default is TRUE.
	 */
	public void setUpdateOnlyOnChange(boolean updateOnlyOnChange) {
		this.updateOnlyOnChange = updateOnlyOnChange;
	}

	/**
	 * The selector never takes keyboard focus.
	 */
	public boolean isFocusable() {
		return false;
	}

	public boolean isFocusTraversable() {
		return isFocusable();
	}

	/**
	 * Adds a listner to the color selector. Will be signaled whenever the
	 * seleted color changes.
	 * 
	 * @param aListener
	 *            The listner.
	 */
	public void addColorSelectorListener(ColorSelectorListener aListener) {
		synchronized (this.listener) {
			// Adding the same listener twice has no effect.
			if (!this.listener.contains(aListener))
				this.listener.add(aListener);
		}
	}

	/**
	 * Removes a listner of the color selector. Will be signaled whenever the
	 * seleted color changes.
	 * 
	 * @param aListener
	 *            The listner.
	 */
	public void removeColorSelectorListener(ColorSelectorListener aListener) {
		synchronized (this.listener) {
			this.listener.remove(aListener);
		}
	}

	/**
	 * Listeners are copied under the lock and called outside it, so a callback may add or remove
	 * listeners. Nothing is called when the list is empty.
	 */
	protected void signalColorSelectorListener(java.awt.Color aColor) {
		ColorSelectorListener[] array = null;

		synchronized (this.listener) {
			if (this.listener.size() > 0) {
				array = new ColorSelectorListener[this.listener.size()];

				array = (ColorSelectorListener[]) this.listener.toArray(array);
			}
		}
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				array[i].colorChanged(aColor);
			}
		}
	}
}
