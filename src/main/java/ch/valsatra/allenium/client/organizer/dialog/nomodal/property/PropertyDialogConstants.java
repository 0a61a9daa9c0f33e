/*
 * Default window height, width and icon path that the property dialog model returns for its frame.
 */
package ch.valsatra.allenium.client.organizer.dialog.nomodal.property;

/**
 * Common setting
 * 
 *
 */
public class PropertyDialogConstants {


	/**
	 * The final constants
	 */
	public static final int HEIGHT = 400;
	public static final int WIDTH = 300;

	public static final String FRAME_IMAGE = "/resources/organizer/icon.jpg";

}
