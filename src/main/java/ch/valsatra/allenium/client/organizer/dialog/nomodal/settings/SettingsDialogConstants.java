/*
 * Default window height, width and icon path that the settings dialog model returns for its frame.
 */
package ch.valsatra.allenium.client.organizer.dialog.nomodal.settings;

/**
 * Common setting
 * 
 *
 */
public class SettingsDialogConstants {


	/**
	 * The final constants
	 */
	public static final int HEIGHT = 400;
	public static final int WIDTH = 300;

	public static final String FRAME_IMAGE = "/resources/organizer/icon.jpg";

}
