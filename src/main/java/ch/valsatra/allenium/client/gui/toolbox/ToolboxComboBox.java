/*
 * A non-editable combo box whose items and selection mirror a ModelToolboxComboboxInterface: each
 * validate refills the list from the model's items and selected index, and user selections are
 * written back through setSelected. A flag set while refilling stops the box's own programmatic
 * changes from echoing back to the model. A private UI and renderer apply the toolbox colors, font
 * and size, and show Color items as color swatches and Icon items as icons. Tooltips follow the
 * personal settings, and _deallocate removes the info-bus listener.
 */
package ch.valsatra.allenium.client.gui.toolbox;

import ch.valsatra.allenium.client.gui.dialog.DialogBehviorSettings;
import ch.valsatra.allenium.client.gui.events.TooltipsUpdateEvent;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.infobus.InfoBusEvent;
import ch.valsatra.runtime.infobus.InfoBusListener;
import ch.valsatra.util.Deallocate;
import ch.valsatra.util.Logging;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.ComboPopup;

public class ToolboxComboBox extends JComboBox 
    implements ToolboxComponent, Deallocate
{

  private static final long serialVersionUID = -2576811238076623271L;

  private ModelToolboxComboboxInterface model;
  
  private boolean deallocated;
  
  /**
   * True only while updateComboboxItems runs; during that time the action listener ignores the
   * events fired by removeAllItems, addItem and setSelectedIndex.
   */
  private boolean selfEvent;
  
  public ToolboxComboBox(ModelToolboxComboboxInterface aModel)
  {
    // The actionListener and tooltipListener fields are initialized after this call returns and
    // before the statements below, so they are non-null when they are registered.
    super();
    
    model = aModel; 

    try {
      
      setEditable(false);
    
      // Tooltips
      
      updateToolTips();
      
    }
    catch (Throwable ex) {
      Logging.logWarning(ex);
    }

    model.setComponent(this);
    
    updateComboboxItems();

    addActionListener(actionListener);
    
    // InfoBus
    
    AppEnv.infoBus.addInfoBusListener(TooltipsUpdateEvent.class, tooltipListener);
    
  } 

  public void _deallocate()
  {
    if (!deallocated) {
         
        deallocated = true;
      
        AppEnv.infoBus.removeInfoBusListener(TooltipsUpdateEvent.class, tooltipListener);
        
        removeActionListener(actionListener);
        
        if (model instanceof Deallocate) {
          ((Deallocate)model)._deallocate();
        }
      }
  }
  
  /**
   * Any exception thrown by the superclass finalizer is swallowed.
   */
  protected void finalize() 
  {    
    _deallocate();
    try {
      super.finalize();
    }
    catch (Throwable e) {}
  }

  public String getToolboxAction() 
  {    
    if (model != null) {
      return model.getAction();
    }
    return null;
  }

  // Render
  
  public void validate()
  {
    // Every validation rebuilds the items and selection from the model, so model changes appear
    // after the next validate.
    updateComboboxItems();
    super.validate();
  }
  
  public void updateUI() 
  { 
    // Always installs the toolbox UI regardless of the look and feel; getPopup relies on this.
    setUI(new ToolboxComboBoxUI());
  }
  
  public void updateToolTips() 
  {
    DialogBehviorSettings ps = (DialogBehviorSettings) AppEnv.getStateRepository().get("PersonalSettings");
    
    if (ps != null && ps.isTooltips()) {
    
      try {
        setToolTipText(model.getToolTipText());
      }
      catch (Throwable ex) {
        Logging.logWarning(ex);
      }
    }
    else {
      setToolTipText(null);
    }
    
  }
 
  private void updateComboboxItems()
  {
    try {
      
      selfEvent = true;
      
      // The box is emptied before refilling and stays empty when the model is null or returns null
      // or no items.
      removeAllItems();
      
      if (model != null ) {
        
        // Items
        
        String[] items = model.getItems();
        
        if (items != null && items.length > 0) {
        
          for (int i=0; i<items.length; i++) {
            addItem(items[i]);
          }
        
          // Selected
          
          if (items.length > model.getSelected()) {
            // An in-range model index is selected, and an index at or beyond the item count falls
            // back to 0; for example, 3 items with selected index 5 select item 0. An index of -1
            // clears the selection.
            setSelectedIndex(model.getSelected());
            return;
          }
          else {
            setSelectedIndex(0);
            return;
          }
        }
      }
    }
    finally {
      // Reset in finally, so both early returns and exceptions turn forwarding back on.
      selfEvent = false;
    }
   
  }
  
  ComboPopup getPopup() {
    return ((ToolboxComboBoxUI)getUI()).getPopup();
  }

  // ActionListener
  
  private ActionListener actionListener = new ActionListener() {
    
    public void actionPerformed(ActionEvent e)
    {        
      // Only changes made by the user reach the model.
      if (model != null && !selfEvent) {  
        model.setSelected(getSelectedIndex());    
      }
    } 
    
  };
  
 
  // UI
  
  private class ToolboxComboBoxUI extends BasicComboBoxUI
  {
    
    ComboPopup getPopup() {
      return popup;
    }
    
    public void installUI(JComponent c)
    {
      super.installUI(c);
      // These unqualified setters act on the enclosing combo box, which is the component whose UI
      // is being installed.
      setFont(ToolboxConstants.COMBOBOX_FONT);
      setPreferredSize(new Dimension(ToolboxConstants.COMBOBOX_PREFERRED_WIDTH, ToolboxConstants.COMBOBOX_PREFERRED_HEIGHT));
      setBackground(ToolboxConstants.COMBOBOX_BACKGROUND);
      setForeground(ToolboxConstants.COMBOBOX_FOREGROUND);
      setBorder(ToolboxConstants.COMBOBOX_BORDER);
      setRenderer(new ToolboxComboBoxRenderer());
      setCursor(ToolboxConstants.COMBOBOX_HAND_CURSOR);
      listBox.setBackground(ToolboxConstants.COMBOBOX_FOREGROUND);
      listBox.setSelectionBackground(ToolboxConstants.COMBOBOX_SELECTED_BACKGROUND);
      arrowButton.setBackground(ToolboxConstants.COMBOBOX_BUTTON_BACKGROUND);
      listBox.setSelectionForeground(ToolboxConstants.COMBOBOX_SELECTED_FOREGROUND);
      listBox.setForeground(ToolboxConstants.COMBOBOX_FOREGROUND);
      listBox.setSelectionForeground(ToolboxConstants.COMBOBOX_FOREGROUND);
      arrowButton.setForeground(ToolboxConstants.COMBOBOX_FOREGROUND);
      arrowButton.setForeground(ToolboxConstants.COMBOBOX_BUTTON_FOREGROUND);
    }
    
    /**
     * Only Color items get a background here: a fill in that color, 1 pixel short of the bounds on
     * the right and bottom. For other items nothing is painted.
     */
    public void paintCurrentValueBackground(Graphics g, Rectangle bounds, boolean hasFocus)
    {
      try {
        Object item = comboBox.getSelectedItem();
        if (item instanceof Color) {
          g.setColor((Color)item);
          g.fillRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
        }
      }
      catch (Throwable ex) {
        Logging.logWarning(ex);
      }
    }
    
    public void paintCurrentValue(Graphics g, Rectangle bounds, boolean hasFocus)
    {
      try {
        Object item = comboBox.getSelectedItem();
        // Color items show only the swatch, so no text is drawn for them.
        if (item instanceof Color) {
          return;
        }
        super.paintCurrentValue(g, bounds, hasFocus);
      }
      catch (Throwable ex) {
        Logging.logWarning(ex);
      }
    } 
    
  }
  
  // InfoBus
  
  private InfoBusListener tooltipListener = new InfoBusListener() {
   public void processInfoBusEvent(InfoBusEvent evt) {
     updateToolTips();
    }
  };
  
  private class ToolboxComboBoxRenderer extends BasicComboBoxRenderer 
  { 
    private Color paintForegroundColor;
    
    public ToolboxComboBoxRenderer() 
    {
      super();
      setOpaque(false);
      setBorder(noFocusBorder);
    }
    
    public Component getListCellRendererComponent(JList list, Object value, 
        int index, boolean isSelected, boolean cellHasFocus)
    {
      try {
        
        // Selection colors apply only to the selected row while the popup is open; every other
        // case, including the closed box's current value, uses the list foreground on the popup
        // background.
        ComboPopup popup = getPopup();
        
        if (popup != null && popup.isVisible() && isSelected) {    
          paintForegroundColor = list.getSelectionForeground();
          setOpaque(true);
          setForeground(paintForegroundColor);
          setBackground(list.getSelectionBackground());
        } 
        else {    
          paintForegroundColor = list.getForeground();
          setOpaque(true);
          setForeground(paintForegroundColor);
          setBackground(ToolboxConstants.COMBOBOX_POPUP_BACKGROUND);
        }
  
        setFont(list.getFont());
        // The same renderer instance draws every cell, so the text and icon from the previous
        // value are cleared first.
        setText("");
        setIcon(null); 
        
        if (value instanceof Icon) {
          setIcon((Icon)value);
        } 
        else if (value instanceof Color) {
          // A Color value paints its row in that color and also becomes the list's selection
          // background.
          setBackground((Color)value);
          list.setSelectionBackground((Color)value);
          setOpaque(true);
        } 
        else if (value != null) {
          setText(value.toString());
        }
  
      }
      catch (Throwable ex) {
        Logging.logWarning(ex);
      }
        
      return this;
      
    }
    
    protected void paintComponent(Graphics g) 
    { 
      // Reapplies the foreground chosen in getListCellRendererComponent just before painting.
      if (paintForegroundColor != null) {
        setForeground(paintForegroundColor);
      }
      super.paintComponent(g);
    }

  }  

}
