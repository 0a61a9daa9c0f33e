/*
 * Holds fixed numbers for the organizer, login and player window sizes, the resizer thickness, the
 * organizer title and icon path, and the title-bar button layout. It also holds the resource paths
 * that the decorator buttons pass to SystemUtility.loadImageFromResource. Each button image has a
 * normal and a pressed path.
 */
package ch.valsatra.allenium.client.gui.brushed.frame;

/**
 * Definiert standartisierte 
 * Konstanten fuer die einzelnen 
 * Layer
 *  
 */
public class FrameConstants {

	/**
	 * Organizer
	 */
	public static final int ORGANIZER_WIDTH 	= 1024;
	public static final int ORGANIZER_HEIGHT 	= 748;	
		
	/**
	 * Login
	 */
	public static final int LOGIN_WIDTH 	= 575;
	public static final int LOGIN_HEIGHT	= 380;
	
	
	/**
	 * Player
 	 */
	public static final int PLAYER_WIDTH 	= 480;
	public static final int PLAYER_HEIGHT	= 320;	
	
	
	/**
	 * Resizer-Thickness
	 */
	public static final int ORGANIZER_RESIZER = 5;
	
	/**
	 * Titlebar
	 */
	
	public static final String ORGANIZER_TITLE	= "Example Suite";
	public static final String ORGANIZER_IMAGE  = "/resources/organizer/icon.jpg";
	
	/**
	 * Buttons fuer die Decorations
	 */
	public static final String BUTTON_CLOSE 			= "/resources/ui/frame/close.gif";
	public static final String BUTTON_CLOSE_PRESSED 	= "/resources/ui/frame/close_pressed.gif";
	public static final String BUTTON_MAXIMIZE 			= "/resources/ui/frame/maximize.gif";
	public static final String BUTTON_MAXIMIZE_PRESSED	= "/resources/ui/frame/maximize_pressed.gif";
	/**
	 * The maximize button alone loads the restore pair and swaps it in while the frame reports
	 * itself maximized, so no separate restore button exists.
	 */
	public static final String BUTTON_RESTORE			= "/resources/ui/frame/restore.gif";
	public static final String BUTTON_RESTORE_PRESSED 	= "/resources/ui/frame/restore_pressed.gif";
	public static final String BUTTON_MINIMIZE			= "/resources/ui/frame/minimize.gif";
	public static final String BUTTON_MINIMIZE_PRESSED	= "/resources/ui/frame/minimize_pressed.gif";
	public static final String BUTTON_LOGOUT			= "/resources/ui/frame/logout.gif";
	public static final String BUTTON_LOGOUT_PRESSED	= "/resources/ui/frame/logout_pressed.gif";
	
	/**
	 * Plain ints with no unit attached here; nothing in this package reads these three values.
	 */
	public static final int    BUTTON_DECORATOR_SIZE			= 15;
	public static final int	   BUTTON_DECORATOR_GAP				= 6;
	public static final int	   BUTTON_DECORATOR_INDENT			= 20;
	
}
