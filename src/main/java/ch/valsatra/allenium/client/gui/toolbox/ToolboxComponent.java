package ch.valsatra.allenium.client.gui.toolbox;

import java.awt.Dimension;

/**
 * Represents a generic component in a Toolbox
 */
public interface ToolboxComponent
{
    
    /**
     * Returns the action of this component.
     */
    public String getToolboxAction();
    
    /**
     * Returns the preferred size.
     */
    
    public Dimension getPreferredSize();
    
    /**
     * Sets the bounds.
     */
    
    public void setBounds(int x, int y, int width, int height);
  
}
