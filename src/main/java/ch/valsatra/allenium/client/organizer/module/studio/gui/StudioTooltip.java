package ch.valsatra.allenium.client.organizer.module.studio.gui;

import ch.valsatra.piccolo.PTextEx;

import edu.umd.cs.piccolo.PCamera;
import edu.umd.cs.piccolo.util.PBounds;
import edu.umd.cs.piccolo.util.PPaintContext;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;

import javax.swing.Timer;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Represents a tooltip and is used by Studio.
 */
public class StudioTooltip extends PTextEx {

	private static final long serialVersionUID = -5827348332506849767L;
	private PCamera camera;
	
	// background of tooltip
	private Color backgroundColor;
	
	// border color of tooltip
	private Color frameColor;
	
	// the tooltip will be shown for 4 seconds
	private Timer hideTimer;
	
	public StudioTooltip() {
		super();
	
		// Not pickable, so mouse picking passes through the tooltip to the nodes underneath it.
		this.setPickable(false);
		this.setVisible(false);

		this.setWidth(100);
		this.setHeight(100);
		// With both constraints on, the bounds follow the text size, so the 100 by 100 only holds
		// until text is set.
		this.setConstrainHeightToTextHeight(true);
		this.setConstrainWidthToTextWidth(true);
		
		UIDefaults defaults = UIManager.getDefaults();
		
		backgroundColor = (Color) defaults.get("ToolTip.background");
		// The tooltip background is required to be a Color in the current UI defaults. Alpha 158
		// of 255 keeps the tooltip partly see-through.
		backgroundColor = new Color(
			backgroundColor.getRed(), 
			backgroundColor.getGreen(), 
			backgroundColor.getBlue(),
			158);
		frameColor = MetalLookAndFeel.getPrimaryControlDarkShadow();

		hideTimer = new Timer(4000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				StudioTooltip.this.setVisible(false);
			}
		});
		// Fires once: the tooltip hides 4000 ms after it is shown.
		hideTimer.setRepeats(false);
	}

	/**
	 * Registers a camera to the tooltip.
	 * 
	 * @param aCamera
	 */
	public void setTooltipCamera(PCamera aCamera) {
		camera = aCamera;
	}
	
	/**
	 * Make this tooltip visible, set the tooltips position
	 * to the current mouse position (camera coordinates).
	 * An empty or null text hides the tooltip.
	 * 
	 * @param aPoint
	 * @param aText
	 */
	public void setTooltipText(Point2D aPoint, String aText) {
		// Without a camera the call is ignored entirely, even a hide request.
		if (camera == null) return;
		
		if (aText != null && aText.length() > 0) {
			this.setText(aText);
			
			// adjust position
			double x = aPoint.getX();
			// The tooltip sits 20 units below the pointer. aPoint must be non-null here.
			double y = aPoint.getY() + 20;

			// Keep it inside the camera's right edge. For example, with camera x 0, width 800,
			// pointer x 700 and tooltip width 150, x becomes 650.
			double cameraMaxX = camera.getX() + camera.getWidth();
			if (cameraMaxX < (x + this.getWidth())) {
				x = cameraMaxX - this.getWidth();
			}
			double cameraMaxY = camera.getY() + camera.getHeight();
			if (cameraMaxY < (y + this.getHeight())) {
				y = cameraMaxY - this.getHeight();
			}
			
			// show
			this.setOffset(x, y);
			this.setVisible(true);
			
			// restart
			hideTimer.restart();
		} else {
			// Empty or null text hides at once and cancels the pending timed hide.
			hideTimer.stop();
			this.setVisible(false);
			this.setText("");
		}
	}
	
	protected void paint(PPaintContext paintContext) {
		// Background and frame are drawn first, so that super.paint draws the text over them.
		if (this.getVisible()) {
			PBounds bounds = this.getBoundsReference();
			Graphics2D g2d = paintContext.getGraphics();
			if (backgroundColor != null) {
				g2d.setColor(backgroundColor);
				g2d.fill(bounds);
			}
			if (frameColor != null) {
				g2d.setColor(frameColor);
				g2d.draw(bounds);
			}			
		}

		super.paint(paintContext);
	}	
}
