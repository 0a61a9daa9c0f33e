package ch.valsatra.allenium.client.gui.toolbox;

import java.util.Date;

/**
 * Defines the model interface of ToolboxDateSpinner.
 *
 */
public interface ModelToolboxDateSpinnerInterface {
   
    /**
     * Returns the action of this date spinner.
     */
    public abstract String getAction();
  
      
    /**
     * The date has been changed by ToolboxDateSpinner,
     */
     public abstract void dateChanged(Date date);
  
    /**
     * Returns the tool tip text.
     */
     public abstract String getToolTipText();
    
    /**
     * Sets the component
     */
    public abstract void setComponent(ToolboxDateSpinner toolboxDateSpinner);
    
    
}
