package ch.valsatra.allenium.client.gui.toolbox;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * Model behind ToolboxButton. The button calls pressed() only when getPopupMenu() returns null;
 * with a menu, the press opens the menu instead. released() is called only while isPressed() is
 * still true. Leaving the button while pressed calls canceled(false).
 */
public interface ModelToolboxButtonInterface {
  
     
  
    /**
     * Returns the action of this button.
     */
    public abstract String getAction();
  
    /**
     * Returns the icon which is painted on button.
     */
    public abstract ImageIcon getIcon();
  
    /**
     * Return true, if button is pressed.
     */
     public abstract boolean isPressed();
  
    /**
     * Return true, if button is disabled.
     */
     public abstract boolean isDisabled();
  
    /**
     * Called, if button has been pressed and drawn as pressed.
     */
     public abstract void pressed();
  
    /**
     * Called, if button has been released (mouse button), without a canceled
     * event received further until.
     */
     public abstract void released();
  
    /**
     * Called to cancel the button action (independent if the button has been
     * pressed before of not). If cancel is set to "true" the caller has
     * canceled the button caused by itself and therefore does not have to repaint,
     * because the caller must have done this himself.
     */
     public abstract void canceled(boolean isSelf);
  
    /**
     * If the button should show a popup menu, on top of the button.
     */
     public abstract JPopupMenu getPopupMenu();
  
    /**
     * Returns the tool tip text.
     */
     public abstract String getToolTipText();
    
    /**
     * Sets the component
     */
    public abstract void setComponent(JComponent component);  
 
}
