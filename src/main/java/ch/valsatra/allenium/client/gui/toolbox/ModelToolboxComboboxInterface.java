package ch.valsatra.allenium.client.gui.toolbox;

/**
 * Model behind ToolboxComboBox. setSelected is called only for user changes, not during reloads. A
 * getSelected() index past the item list makes the box select index 0.
 */
public interface ModelToolboxComboboxInterface {
      
    /**
     * Returns the action of this combobox.
     */
    public abstract String getAction();
  
    /**
     * Return true, if combobox is disabled.
     */
     public abstract boolean isDisabled();
    
    /**
     * Sets the selected item. <br>
     */
     public abstract void setSelected(int selectedIndex);
  
    /**
     * Returns the selected item. <br>
     */
     public abstract int getSelected();
  
    /**
     * Returns all items. <br>
     */
     public abstract String[] getItems();
    
 
    /**
     * Returns the tool tip text.
     */
     public abstract String getToolTipText();
    
    /**
     * Sets the component
     */
    public abstract void setComponent(ToolboxComboBox toolboxComboBox);
  
}
