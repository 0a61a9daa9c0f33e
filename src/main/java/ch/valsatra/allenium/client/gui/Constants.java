package ch.valsatra.allenium.client.gui;

import java.awt.Color;

import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * Pixel sizes, paint flags, colours and resource paths shared by the client panels.
 */
public final class Constants {

// ------------------------------------------------------------------------------------------------
// Constants: Top Panel (Navigator)
// ------------------------------------------------------------------------------------------------

	public final static int PANEL_TOP_HEIGHT					= 52;		// height of top
	public final static int PANEL_TOP_NAVIGATOR_TEXT_GAP 		= 15;		// gap between list of buttons and text label under mouse
	public final static boolean PANEL_TOP_GRADIENT 				= true;		// draw gradient
	public final static boolean PANEL_TOP_SHADOW 				= true;		// draw shadow

// ------------------------------------------------------------------------------------------------
// Constants: Bottom Panel (Copyright, ...)
// ------------------------------------------------------------------------------------------------

	public final static int PANEL_BOTTOM_HEIGHT					= 90; // height of bottom
	public final static int PANEL_BOTTOM_STATUS_DX 			= 20; // gap between label information and progress bar
	/**
	 * The vertical counterpart of PANEL_BOTTOM_STATUS_DX.
	 */
	public final static int PANEL_BOTTOM_STATUS_DY 			= 14; // gap between label information and progress bar
	public final static int PANEL_BOTTOM_COPYRIGHT_WIDTH		= 160;
	public final static boolean PANEL_BOTTOM_GRADIENT 			= true;	// draw gradient
	public final static boolean PANEL_BOTTOM_SHADOW 			= true;	// draw shadow

// ------------------------------------------------------------------------------------------------
// Constants: Middle Panel (Content)
// ------------------------------------------------------------------------------------------------

	public final static boolean PANEL_MIDDLE_GRADIENT			= true;		// draw gradient

	public final static int PANEL_MIDDLE_COPYRIGHT_HEIGHT		= 36;
	/**
	 * Divider positions in pixels.
	 */
	public final static int PANEL_MIDDLE_SPLITTER_HORIZONTAL_LOCATION = 212;
	public final static int PANEL_MIDDLE_SPLITTER_VERTICAL_LOCATION = 340;

// ------------------------------------------------------------------------------------------------
// Constants: Application Panel
// ------------------------------------------------------------------------------------------------

	public final static int PANEL_APPLICATION_HEIGHT			= 29;		// height
	/**
	 * The leading slash makes the path classpath-absolute, so it does not depend on the loading
	 * class's package.
	 */
	public final static String PANEL_APPLICATION_IMAGE			= "/resources/organizer/logo.png";		// application image
	/**
	 * Gradient start and end colours of the application bar.
	 */
	public final static Color PANEL_APPLICATION_START_COLOR		= Color.black;
	public final static Color PANEL_APPLICATION_END_COLOR		= Color.lightGray;

// ------------------------------------------------------------------------------------------------
// Constants: Logon Panel
// ------------------------------------------------------------------------------------------------

	// size of panel
	public final static int PANEL_LOGON_WIDTH					= 575;
	/**
	 * With the 35-pixel border gap on both sides, 575x445 leaves 505x375 for content.
	 */
	public final static int PANEL_LOGON_HEIGHT					= 445;

	// gaps between border components
	public final static int PANEL_LOGON_GAP_BORDER				= 35;
	public final static int PANEL_LOGON_GAP_LABEL				= 10;

	// gaps between components
	public final static int PANEL_LOGON_COMPONENT_HEIGHT		= 24;
	public final static int PANEL_LOGON_COMPONENT_GAP			= 20;

	// image
	public final static int PANEL_LOGON_IMAGE_HEIGHT			= 180;
	/**
	 * Classpath-absolute like PANEL_APPLICATION_IMAGE.
	 */
	public final static String PANEL_LOGON_IMAGE				= "/resources/organizer/images/logonlogo.gif";

	public final static boolean PANEL_LOGON_GRADIENT			= true;	// draw gradient
	public final static boolean PANEL_LOGON_SHADOW				= true;	// draw shadow

// ------------------------------------------------------------------------------------------------
// Constants: Page Object
// ------------------------------------------------------------------------------------------------

	/** Hintergrund */
	public final static Color PAGE_OBJECT_EDITOR_BACKGROUND = Color.white;

	/** Vordergrund */
	public final static Color PAGE_OBJECT_EDITOR_FOREGROUND = Color.black;

	/** Rand */
	public final static Border PAGE_OBJECT_EDITOR_BORDER = new CompoundBorder(new LineBorder(Color.black), new EmptyBorder(3, 3, 3, 3));
}
