/*
 * Fixed size values and the icon resource path for the preview dialog window.
 */
package ch.valsatra.allenium.client.organizer.dialog.nomodal.preview;

/**
 * Constants definition
 *
 */
public class PreviewDialogConstants {


    /**
     * The final constants
     */
    public static final int HEIGHT = 400;
    public static final int WIDTH = 300;
		
	/**
	 * Classpath resource that the preview model's getFrameIcon loads.
	 */
	public static final String FRAME_IMAGE = "/resources/organizer/icon.jpg";
}
