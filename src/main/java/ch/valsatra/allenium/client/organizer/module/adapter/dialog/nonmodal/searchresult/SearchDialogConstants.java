/*
 * Fixed size and icon resource path for the search result dialog, read by that dialog's model.
 */
package ch.valsatra.allenium.client.organizer.module.adapter.dialog.nonmodal.searchresult;

/**
 * Defined constants for dialogs.
 */
public class SearchDialogConstants
{
	public static final int		HEIGHT							= 400;
	

	public static final int		WIDTH							= 500;
	
	
	public static final String	FRAME_IMAGE						= "/resources/organizer/icon.jpg";
		
	
}
