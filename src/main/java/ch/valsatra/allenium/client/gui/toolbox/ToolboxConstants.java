/*
 * Shared colors, fonts, sizes, borders and cursors for the toolbox bar and its labels, buttons and
 * combo boxes. Toolbox uses the height and background, ToolboxButton uses the select background
 * and both cursors, and ToolboxComboBox uses the combo box values in its UI and renderer. Each
 * cursor, font and border object is created once and shared by every component that uses it.
 */
package ch.valsatra.allenium.client.gui.toolbox;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;

import javax.swing.border.Border;
import javax.swing.border.SoftBevelBorder;

/**
 * ToolboxConstants defines constants used to paint the toolbox.
 *
 */
public class ToolboxConstants 
{
    
    // -------------------------------------------------------------------------------
    // Toolbox
    // -------------------------------------------------------------------------------
    
    public static final int TOOLBOX_HEIGHT = 29;
    public static final int TOOLBOX_LEFT_GAP = 14;
    
    /**
     * Also used as the combo box popup background, so unselected rows match the bar.
     */
    public static final Color TOOLBOX_BACKGROUND = new Color(234, 237, 244);
    public static final Cursor TOOLBOX_DEFAULT_CURSOR = new Cursor(Cursor.DEFAULT_CURSOR);
    
    // -------------------------------------------------------------------------------
    // Label
    // -------------------------------------------------------------------------------
    
    public static final Color LABEL_BACKGROUND = Color.white;
    public static final Color LABEL_FOREGROUND = Color.black;
    public static final Font  LABEL_FONT = new Font("Verdana", Font.PLAIN, 12);
    public static final Border LABEL_BORDER = new SoftBevelBorder(SoftBevelBorder.LOWERED);
    public static final boolean LABEL_OPAQUE = true;
    
    /**
     * Labels and combo boxes both prefer 150 x 21 inside the 29-pixel toolbox height, which leaves
     * 8 pixels to spare vertically, since Toolbox gives each panel the full height.
     */
    public static final int  LABEL_PREFERRED_HEIGHT = 21;
    public static final int  LABEL_PREFERRED_WIDTH  = 150;
    
    // -------------------------------------------------------------------------------
    // Button
    // -------------------------------------------------------------------------------
    
    public static final Color BUTTON_SELECT_BACKGROUND = Color.orange;
    public static final Cursor BUTTON_HAND_CURSOR = new Cursor(Cursor.HAND_CURSOR);
     
    // -------------------------------------------------------------------------------
    // Combo box
    // -------------------------------------------------------------------------------
    
    public static final Color COMBOBOX_BACKGROUND = Color.white;
    public static final Color COMBOBOX_FOREGROUND = Color.black;
    public static final Color COMBOBOX_POPUP_BACKGROUND = ToolboxConstants.TOOLBOX_BACKGROUND;
    
    /**
     * Orange is the same color as BUTTON_SELECT_BACKGROUND, so a selected combo row and a pressed
     * button share one highlight color.
     */
    public static final Color COMBOBOX_SELECTED_BACKGROUND = Color.orange;
    public static final Color COMBOBOX_SELECTED_FOREGROUND = Color.black;
    public static final Cursor COMBOBOX_HAND_CURSOR = new Cursor(Cursor.HAND_CURSOR);
    
    public static final Color COMBOBOX_BUTTON_BACKGROUND = new Color(250, 250, 250);
    public static final Color COMBOBOX_BUTTON_FOREGROUND = Color.black;
    
    public static final Font  COMBOBOX_FONT = new Font("Verdana", Font.PLAIN, 12);
    
    public static final int COMBOBOX_PREFERRED_HEIGHT = 21;
    public static final int COMBOBOX_PREFERRED_WIDTH  = 150;
    
    /**
     * The same kind of lowered soft bevel as LABEL_BORDER, so labels and combo boxes have matching
     * frames.
     */
    public static final Border COMBOBOX_BORDER = new SoftBevelBorder(SoftBevelBorder.LOWERED);

}
