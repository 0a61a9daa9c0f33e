/*
 * Package-private size and frame icon resource path for the error dialog window.
 */
package ch.valsatra.allenium.client.gui.dialog.error;

class ErrorDialogConstants
{
	public static final int		HEIGHT			= 200;
	public static final int		WIDTH			= 400;
	public static final String	FRAME_IMAGE		= "/resources/organizer/icon.jpg";
}
