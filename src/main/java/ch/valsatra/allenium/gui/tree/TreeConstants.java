/*
 * Collects the look of tree views: cursors, font, colors for normal, selected and disabled rows,
 * row height, panel padding and the expand and collapse icons. The selected background comes from
 * GuiConstants, so trees follow the shared selection color. The two icons are fetched through
 * Icon14Resource.getIcon while this class initializes.
 */
package ch.valsatra.allenium.gui.tree;

import ch.valsatra.allenium.client.organizer.resource.Icon14Resource;
import ch.valsatra.allenium.gui.GuiConstants;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;

import javax.swing.ImageIcon;

public class TreeConstants {
	
	public final static Cursor HAND_CURSOR		= new Cursor(Cursor.HAND_CURSOR);
	public final static Cursor DEFAULT_CURSOR	= new Cursor(Cursor.DEFAULT_CURSOR);

	public final static Font FONT = new Font("Verdana", Font.PLAIN, 12);
	
	public final static boolean OPAQUE = true;
	
	public final static Color BACKGROUND = Color.WHITE;	
	public final static Color FOREGROUND = Color.BLACK;	
	public final static Color SELECTED_FOREGROUND = Color.BLACK;
	public final static Color SELECTED_BACKGROUND = GuiConstants.SELECTED_BACKGROUND;
	public final static Color DISABLED_FOREGROUND = Color.GRAY;
	public final static Color DISABLED_BACKGROUND = Color.WHITE;
	
	public final static boolean TREE_OPAQUE = true;
	
	public final static boolean TREE_ROW_HANDLES	= true;
	public final static int TREE_ROW_HEIGHT = 16;
	
	/**
	 * Indents listed in top, left, bottom, right order, matching the argument order of
	 * java.awt.Insets.
	 */
	public final static int PANEL_TOP_INDENT    = 5;
	public final static int PANEL_LEFT_INDENT   = 15;
	public final static int PANEL_BOTTOM_INDENT = 1;
	public final static int PANEL_RIGHT_INDENT  = 15;	

	public static final ImageIcon COLLAPSED_ICON = Icon14Resource.getIcon("/resources/organizer/images/icon14/icon_collapsed_14.gif");
	public static final ImageIcon EXPANDED_ICON = Icon14Resource.getIcon("/resources/organizer/images/icon14/icon_expanded_14.gif");
}
