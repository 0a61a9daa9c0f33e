/*
 * Shared pixel sizes, colors, flags and the logo resource path read by the dialog's frame and
 * panels.
 */
package ch.valsatra.allenium.client.gui.dialog.nonmodal.core;

import java.awt.Color;

public class DialogConstants {

	public final static int HEIGHT = 300;

	public final static int WIDTH = 200;

	/**
	 * Width in pixels of the edge zones that BottomPanel turns into resize grips.
	 */
	public final static int RESIZER = 4;

	public static final int PANEL_WIDTH = 300;

	public static final int PANEL_TOP_HEIGHT = 81;

	public static final int PANEL_MIDDLE_HEIGHT = 270;

	public static final boolean PANEL_TOP_GRADIENT = true;

	public static final boolean PANEL_TOP_SHADOW = true;

	public static final int PANEL_APPLICATION_HEIGHT = 29;

	/**
	 * Classpath resource that DialogIdentifierBar loads when it gets no name; the extension of
	 * this path selects the image format.
	 */
	public static final String PANEL_APPLICATION_IMAGE = "/resources/organizer/logo.png";

	public static final Color PANEL_APPLICATION_START_COLOR = Color.lightGray;

	public static final Color PANEL_APPLICATION_END_COLOR = Color.black;

	public static final int PANEL_BOTTOM_HEIGHT = 59;

	public static final boolean PANEL_BOTTOM_GRADIENT = true;

	public static final boolean PANEL_BOTTOM_SHADOW = true;

}
