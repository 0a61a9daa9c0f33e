/*
 * Shows a gradient bar that identifies the dialog either by a right-aligned text label or, when no
 * name is given, by a logo image read from the classpath. Only one of label and image is ever
 * created. setTitle affects only the label variant, and _deallocate releases only the image
 * variant. A failure while loading the logo is logged as a warning and leaves the bar empty.
 */
package ch.valsatra.allenium.client.gui.dialog.nonmodal.core;

import talnora.image.ImageFactory;

import ch.valsatra.allenium.client.gui.brushed.border.BrushedMetalNotchBorder;
import ch.valsatra.allenium.client.gui.brushed.panel.GradientFillPanel;
import ch.valsatra.allenium.gui.layout.AlleniumResizeLayout;
import ch.valsatra.image.component.ImageComponent;
import ch.valsatra.util.Deallocate;
import ch.valsatra.util.Logging;
import ch.valsatra.util.SystemUtility;
import ch.valsatra.util.file.FileUtility;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class DialogIdentifierBar extends GradientFillPanel implements Deallocate {

	private static final long serialVersionUID = -674978399547989559L;
	private boolean deallocated;
	private JLabel label;
	private ImageComponent image;

	public DialogIdentifierBar(String aName) {
		super(DialogConstants.PANEL_APPLICATION_START_COLOR,
				DialogConstants.PANEL_APPLICATION_END_COLOR,
				1);
		setLayout(new AlleniumResizeLayout());
		BrushedMetalNotchBorder border = new BrushedMetalNotchBorder();
		border.setBorderLine(2, Color.black,
				Color.white);
		setBorder(border);

		// Only null selects the logo; any other name, even an empty one, gives the text label.
		if (aName != null) {
			label = new JLabel(aName);
			label.setFont(new Font("Verdana", Font.PLAIN, 19));
			label.setForeground(Color.lightGray);
			label.setHorizontalAlignment(SwingConstants.RIGHT);
			label.setVerticalAlignment(SwingConstants.CENTER);
			add(label);
		} else {

			try {
				// The bytes come from the classpath. The path's extension without its dot ("png"
				// for this path) tells ImageFactory which format to decode.
				byte[] imagebytes = SystemUtility
						.getResourceAsByteArray(DialogConstants.PANEL_APPLICATION_IMAGE);
				ImageIcon icon = ImageFactory.createImageIcon(imagebytes,
						FileUtility
								.getExtensionWithoutPoint(DialogConstants.PANEL_APPLICATION_IMAGE));
				image = new ImageComponent(icon);
				image.setStretch(true);
				image.setMaintainAspectRatio(true);
				image.setHorizontalAlignment(SwingConstants.RIGHT);
				image.setVerticalAlignment(SwingConstants.CENTER);
				add(image);

			} catch (Throwable ex) {
				Logging.logWarning(ex);
			}
		}

	}

	/**
	 * 200 by 29 pixels.
	 */
	public Dimension getPreferredSize() {
		return new Dimension(DialogConstants.WIDTH,
				DialogConstants.PANEL_APPLICATION_HEIGHT);
	}

	/**
	 * Repeated calls, including the one from finalize, release the image only once.
	 */
	public void _deallocate() {
		if (!deallocated) {
			deallocated = true;
			if (image != null) {
				image._deallocate();
			}
		}
	}

	protected void finalize() throws Throwable {
		_deallocate();
		super.finalize();
	}

	/**
	 * Has no effect on a bar built with the logo, because label is null there.
	 */
	public void setTitle(String aTitle) {
		if (label != null) {
			label.setText(aTitle);
			label.repaint();
		}
	}

}
