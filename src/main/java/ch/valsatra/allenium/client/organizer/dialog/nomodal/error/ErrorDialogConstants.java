/*
 * Default size in pixels and icon resource path for the error window.
 */
package ch.valsatra.allenium.client.organizer.dialog.nomodal.error;

class ErrorDialogConstants {

	public final static int HEIGHT = 200;

	public final static int WIDTH = 400;

	public final static String FRAME_IMAGE = "/resources/organizer/icon.jpg";
}
