/*
 * Shared fonts and pixel sizes for the modal dialog panels. RESIZER is the width of the edge strip
 * that starts a window resize, HEIGHT is the minimum height MessageDialog enforces, and the top
 * and bottom panel heights feed the preferred sizes of TopPanel and BottomPanel.
 */
package ch.valsatra.allenium.client.gui.dialog.modal.core;

import ch.valsatra.allenium.gui.GuiConstants;

import java.awt.Font;

public class DialogConstants
{
	public static final Font	TITLE_FONT				= GuiConstants.BOLD_FONT;
	public static final Font	TEXT_FONT				= GuiConstants.PLAIN_FONT;

	public static final int		RESIZER					= 4;

	public static final int		HEIGHT					= 200;
	public static final int		WIDTH					= 200;

	public static final int		PANEL_TOP_HEIGHT		= 59;
	public static final int		PANEL_MIDDLE_HEIGHT		= 270;
	public static final boolean	PANEL_TOP_GRADIENT		= true;
	public static final boolean	PANEL_TOP_SHADOW		= true;

	public static final int		PANEL_BOTTOM_HEIGHT		= 59;
	public static final boolean	PANEL_BOTTOM_GRADIENT	= true;
	public static final boolean	PANEL_BOTTOM_SHADOW		= true;

}
