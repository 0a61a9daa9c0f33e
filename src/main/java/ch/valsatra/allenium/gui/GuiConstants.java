/*
 * Holds shared, static look-and-feel settings: fonts, text and combo box colors, scroll bar steps,
 * the selection color, two brush image resource paths, and gradient and shadow settings for each
 * brush. Other classes read these fields directly; for example TreeConstants reuses
 * SELECTED_BACKGROUND, so a change here reaches every reader. Only one value is derived from
 * another.
 */
package ch.valsatra.allenium.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;

public class GuiConstants {

	/**
	 * Both fonts are Verdana at 12 points and differ only in style.
	 */
	public final static Font PLAIN_FONT = new Font("Verdana", Font.PLAIN, 12);
	public final static Font BOLD_FONT = new Font("Verdana", Font.BOLD, 12);
	
	public static final Color FOREGROUND_BLACK = new Color(0, 0, 0);
	public static final Color FOREGROUND_GRAY = new Color(63, 63, 63);
	public static final Color FOREGROUND_LIGHTGRAY = new Color(143, 143, 143);
	
	public final static Color COMBOBOX_BACKGROUND = new Color(192, 192, 192);
	public final static Color COMBOBOX_FOREGROUND = Color.black;
	

	public static final int SCROLLBAR_ARROW_SIZE = 14;
	public static final int SCROLLBAR_UNIT_INCREMENT = 14;
	/**
	 * Derived from the unit step: 14 * 5 = 70 per block scroll, so changing
	 * SCROLLBAR_UNIT_INCREMENT changes this too.
	 */
	public static final int SCROLLBAR_BLOCK_INCREMENT = SCROLLBAR_UNIT_INCREMENT * 5;

	public static final Color SELECTED_BACKGROUND = Color.orange;
	
	/**
	 * Absolute resource paths; the black brush points to a JPEG image and the gray brush to a GIF.
	 */
	public static final String VERTICAL_BRUSH_BLACK_IMAGE				= "/resources/ui/panel/verticalbrush.jpg";	
	public static final String VERTICAL_BRUSH_GRAY_IMAGE					= "/resources/ui/panel/verticalbrush.gif";

	/**
	 * All four gradient groups hold identical values: blue to red, SRC_OVER, alpha 0.02 (2 percent
	 * opacity), so the gradient is barely visible over the brush image.
	 */
	public static final Color VERTICAL_BRUSH_BLACK_GRADIENT_START_COLOR		= Color.blue;
	public static final Color VERTICAL_BRUSH_BLACK_GRADIENT_END_COLOR			= Color.red;
	/**
	 * Holds the int rule constant AlphaComposite.SRC_OVER, not an AlphaComposite object; pair it
	 * with the matching ALPHA field through AlphaComposite.getInstance(rule, alpha) to get a
	 * usable composite.
	 */
	public static final int VERTICAL_BRUSH_BLACK_GRADIENT_ALPHACOMPOSITE	= AlphaComposite.SRC_OVER;
	public static final float VERTICAL_BRUSH_BLACK_GRADIENT_ALPHA				= 0.02f;

	public static final Color HORIZONTAL_BRUSH_BLACK_GRADIENT_START_COLOR	= Color.blue;
	public static final Color HORIZONTAL_BRUSH_BLACK_GRADIENT_END_COLOR		= Color.red;
	public static final int HORIZONTAL_BRUSH_BLACK_GRADIENT_ALPHACOMPOSITE	= AlphaComposite.SRC_OVER;
	public static final float HORIZONTAL_BRUSH_BLACK_GRADIENT_ALPHA			= 0.02f;
	
	public static final Color VERTICAL_BRUSH_GRAY_GRADIENT_START_COLOR		= Color.blue;	
	public static final Color VERTICAL_BRUSH_GRAY_GRADIENT_END_COLOR			= Color.red;
	public static final int VERTICAL_BRUSH_GRAY_GRADIENT_ALPHACOMPOSITE		= AlphaComposite.SRC_OVER;
	public static final float VERTICAL_BRUSH_GRAY_GRADIENT_ALPHA				= 0.02f;
	
	public static final Color HORIZONTAL_BRUSH_GRAY_GRADIENT_START_COLOR	= Color.blue;
	public static final Color HORIZONTAL_BRUSH_GRAY_GRADIENT_END_COLOR		= Color.red;
	public static final int HORIZONTAL_BRUSH_GRAY_GRADIENT_ALPHACOMPOSITE	= AlphaComposite.SRC_OVER;
	public static final float HORIZONTAL_BRUSH_GRAY_GRADIENT_ALPHA			= 0.02f; 
	
	/**
	 * The top shadow runs black, light gray, then RGB (58, 59, 54); the bottom shadow below lists
	 * the same three colors in reverse, so the two edges mirror each other.
	 */
	public static final Color VERTICAL_BRUSH_BLACK_TOP_SHADOW_START_COLOR			= Color.black;
	public static final Color VERTICAL_BRUSH_BLACK_TOP_SHADOW_MIDDLE_COLOR		= Color.lightGray;
	public static final Color VERTICAL_BRUSH_BLACK_TOP_SHADOW_END_COLOR			= new Color(58, 59, 54);
	public static final int VERTICAL_BRUSH_BLACK_TOP_SHADOW_ALPHACOMPOSITE		= AlphaComposite.SRC_OVER;
	public static final float VERTICAL_BRUSH_BLACK_TOP_SHADOW_ALPHA				= 0.3f;
	public static final float VERTICAL_BRUSH_BLACK_TOP_SHADOW_HEIGHT				= 0.3f;
	public static final float VERTICAL_BRUSH_BLACK_TOP_SHADOW_MIDDLE				= 0.5f; 
	
	public static final Color VERTICAL_BRUSH_BLACK_BOTTOM_SHADOW_START_COLOR	=	new Color(58,59,54);
	public static final Color VERTICAL_BRUSH_BLACK_BOTTOM_SHADOW_MIDDLE_COLOR	= Color.lightGray;
	public static final Color VERTICAL_BRUSH_BLACK_BOTTOM_SHADOW_END_COLOR		= Color.black;
	public static final int VERTICAL_BRUSH_BLACK_BOTTOM_SHADOW_ALPHACOMPOSITE	= AlphaComposite.SRC_OVER;
	public static final float VERTICAL_BRUSH_BLACK_BOTTOM_SHADOW_ALPHA			= 0.3f;
	/**
	 * The bottom height is 0.22 against 0.3 for the top, so the black brush's shadows differ in
	 * size, while the gray brush uses 0.4 for both.
	 */
	public static final float VERTICAL_BRUSH_BLACK_BOTTOM_SHADOW_HEIGHT			= 0.22f;
	public static final float VERTICAL_BRUSH_BLACK_BOTTOM_SHADOW_MIDDLE			= 0.5f;

	/**
	 * Gray brush shadows mirror the same way: dark gray, white, light gray on top and light gray,
	 * white, dark gray on the bottom.
	 */
	public static final Color VERTICAL_BRUSH_GRAY_TOP_SHADOW_START_COLOR		= Color.darkGray;
	public static final Color VERTICAL_BRUSH_GRAY_TOP_SHADOW_MIDDLE_COLOR		= Color.white;
	public static final Color VERTICAL_BRUSH_GRAY_TOP_SHADOW_END_COLOR			= Color.lightGray;
	public static final int VERTICAL_BRUSH_GRAY_TOP_SHADOW_ALPHACOMPOSITE		= AlphaComposite.SRC_OVER;
	public static final float VERTICAL_BRUSH_GRAY_TOP_SHADOW_ALPHA				= 0.3f;
	public static final float VERTICAL_BRUSH_GRAY_TOP_SHADOW_HEIGHT				= 0.4f;
	public static final float VERTICAL_BRUSH_GRAY_TOP_SHADOW_MIDDLE				= 0.5f; 
	
	public static final Color VERTICAL_BRUSH_GRAY_BOTTOM_SHADOW_START_COLOR		= Color.lightGray;
	public static final Color VERTICAL_BRUSH_GRAY_BOTTOM_SHADOW_MIDDLE_COLOR	= Color.white;
	public static final Color VERTICAL_BRUSH_GRAY_BOTTOM_SHADOW_END_COLOR		= Color.darkGray;
	public static final int VERTICAL_BRUSH_GRAY_BOTTOM_SHADOW_ALPHACOMPOSITE		= AlphaComposite.SRC_OVER;
	public static final float VERTICAL_BRUSH_GRAY_BOTTOM_SHADOW_ALPHA			= 0.3f;
	public static final float VERTICAL_BRUSH_GRAY_BOTTOM_SHADOW_HEIGHT			= 0.4f;
	public static final float VERTICAL_BRUSH_GRAY_BOTTOM_SHADOW_MIDDLE			= 0.5f; 
}
