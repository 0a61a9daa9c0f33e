/*
 * Default frame width and height in pixels, and the icon resource path, for the object insert
 * dialog.
 */
package ch.valsatra.allenium.client.organizer.module.archive.dialog.nonmodal.objectinsert;

public class ObjectInsertDialogConstants 
{

	public static final int HEIGHT = 400;
	
	public static final int WIDTH = 300;
	
	public static final String FRAME_IMAGE = "/resources/organizer/icon.jpg";
	
}
