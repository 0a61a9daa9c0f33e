package ch.valsatra.allenium.client.gui.toolbox;

/**
 * Model behind ToolboxLabel. setComponent receives the label that is using this model.
 */
public interface ModelToolboxLabelInterface {
      
    /**
     * Returns the action of this label.
     */
    public abstract String getAction();
  
    /**
     * Return true, if label is disabled.
     */
     public abstract boolean isDisabled();
    
 
    /**
     * Returns the tool tip text.
     */
     public abstract String getToolTipText();
    
    /**
     * Sets the component
     */
    public abstract void setComponent(ToolboxLabel toolboxComboBox);
  
}
