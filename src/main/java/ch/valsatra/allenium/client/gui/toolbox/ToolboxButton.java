/*
 * A toolbar button that draws an icon and keeps all of its state in a ModelToolboxButtonInterface:
 * the model reports whether it is pressed or disabled, supplies the icon, tooltip and an optional
 * popup menu, and is told about press, release and cancel. Mouse events reach processMouseEvent,
 * which moves the model through these calls and repaints. When the model supplies a popup menu,
 * the menu is shown below the button instead of calling pressed. Tooltips follow the personal
 * settings and are refreshed on each TooltipsUpdateEvent from the info bus until _deallocate
 * detaches the listener.
 */
package ch.valsatra.allenium.client.gui.toolbox;

import ch.valsatra.allenium.client.gui.dialog.DialogBehviorSettings;
import ch.valsatra.allenium.client.gui.events.TooltipsUpdateEvent;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.infobus.InfoBusEvent;
import ch.valsatra.runtime.infobus.InfoBusListener;
import ch.valsatra.util.Deallocate;
import ch.valsatra.util.GraphicsUtility;
import ch.valsatra.util.Logging;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * ToolboxButton
 *
 */
public class ToolboxButton extends JComponent implements ToolboxComponent,
		Deallocate {
	
	
	  private static final long serialVersionUID = 5109450066096268996L;
	  
	  protected transient ModelToolboxButtonInterface model;
	
	  protected transient JPopupMenu menu;
	
	  /**
	   * True while the popup menu is visible; it draws the pressed highlight even though the model
	   * was never told it was pressed.
	   */
	  private transient boolean popupMenuActive;
	
	  private transient boolean deallocated;
	
	  private transient InfoBusListener tooltipListener;

	
	  public ToolboxButton(final ModelToolboxButtonInterface aModel) {
	
	    super();
	
	    model = aModel;
	    
	
	    // Gives the model a reference back to this component.
	    model.setComponent(this);
	    
	    // Enabling the mask sends mouse events to processMouseEvent without any listener being
	    // registered.
	    enableEvents(AWTEvent.MOUSE_EVENT_MASK);
	    
	    // Tooltips
	    
	    updateToolTips();
	    
	    // Registered on the application-wide info bus, so it stays referenced until _deallocate
	    // removes it.
	    tooltipListener = new InfoBusListener() {
	      public void processInfoBusEvent(InfoBusEvent evt) {
	        updateToolTips();
	       }
	     };
	     
	    AppEnv.infoBus.addInfoBusListener(TooltipsUpdateEvent.class, tooltipListener);
	
	    
	  }
	
	  public void _deallocate() {
	
	    if (!deallocated) {
	
	      deallocated = true;
	     
	      AppEnv.infoBus.removeInfoBusListener(TooltipsUpdateEvent.class, tooltipListener);
	      
	      disableEvents(AWTEvent.MOUSE_EVENT_MASK);  
	      
	      // The model is deallocated along with the button when it supports that.
	      if (model != null && model instanceof Deallocate) {
	        ((Deallocate) model)._deallocate();
	      }  
	    }
	  }
	  
	  protected void finalize() throws Throwable {    
	      _deallocate();
	      super.finalize();
	  }
	
	  public String getToolboxAction() {
	    
	    if (model != null) {
	      return model.getAction();
	    }
	    return null;
	    
	  }
	
	  public Dimension getMinimumSize() {
	
	    // Without a model or an icon the size falls back to 14 x 14; otherwise it is the icon's
	    // size, which getPreferredSize also returns.
	    int w = 14;
	
	    int h = 14;
	
	    if (model != null) {
	
	      ImageIcon icon = model.getIcon();
	
	      if (icon != null) {
	        w = icon.getIconWidth();
	        h = icon.getIconHeight();
	      }
	    }
	
	    return new Dimension(w, h);
	
	  }
	
	  public Dimension getPreferredSize() {
	
	    return getMinimumSize();
	
	  }
	
	  protected void paintComponent(Graphics g) {

	    try {

	      Dimension size = getSize();

	      if (model != null) { 

	        // The highlight is inset by 2 pixels on every side so the border drawn afterwards
	        // stays visible.
	        if (popupMenuActive || model.isPressed()) {
	          g.setColor(ToolboxConstants.BUTTON_SELECT_BACKGROUND);
	          g.fillRect(2, 2, size.width - 4, size.height - 4);
	        }

	        if (model.getIcon() != null) {
	          // The icon is scaled to fill the button's whole current size.
	          g.drawImage(model.getIcon().getImage(), 0, 0, size.width,
	              size.height, this);
	        }

	        g.setColor(Color.white);
	        // The border call receives true exactly when the model is not pressed.
	        GraphicsUtility.draw3DBorder(g, 0, 0, size.width, size.height,
	            !model.isPressed());
	        
	      }
	      
	    } catch (Throwable ex) {
	      Logging.logWarning(ex);
	    }
	
	  }
	
	  public void processMouseEvent(MouseEvent e) {
	
	    // These early returns skip super.processMouseEvent, so registered mouse listeners get no
	    // events after deallocation, without a model, or while the model is disabled.
	    if (deallocated) {
	      return;
	    }
	
	    if (model == null) {
	      
	      // No model
	      
	      setCursor(ToolboxConstants.TOOLBOX_DEFAULT_CURSOR);
	      
	      return;
	      
	    }
	    
	    if (model.isDisabled()) {
	      
	      // Disabled
	      
	      setCursor(ToolboxConstants.TOOLBOX_DEFAULT_CURSOR);
	      
	      return;
	      
	    }
	    
	  
	    switch (e.getID()) {
	    
	    case MouseEvent.MOUSE_PRESSED:
	      requestFocus();
	      setRepaintedPressed(true, e.getX(), e.getY());
	      break;
	
	    case MouseEvent.MOUSE_RELEASED:
	      // A release only counts while the model still reports pressed, so a release that follows
	      // a cancel on exit is ignored.
	      if (model.isPressed()) {
	        setRepaintedPressed(false, e.getX(), e.getY());
	      }
	      break;
	
	    case MouseEvent.MOUSE_ENTERED:
	      setCursor(ToolboxConstants.BUTTON_HAND_CURSOR);
	      break;
	
	    case MouseEvent.MOUSE_EXITED:
	      setCursor(ToolboxConstants.TOOLBOX_DEFAULT_CURSOR);
	      // Leaving while pressed cancels with isSelf false, so the button repaints itself on the
	      // next line.
	      if (model.isPressed()) {
	        model.canceled(false);
	        repaint();
	      }
	      break;
	    }
	
	    super.processMouseEvent(e);
	
	  }
	
	  private void setRepaintedPressed(boolean pressed, int x, int y) {
	
	    if (model != null) {
	
	      boolean oldValue = model.isPressed();
	
	      // Nothing happens unless the requested state differs from the model's current pressed
	      // state.
	      if (oldValue != pressed) {
	
	        if (pressed) {
	
	          menu = model.getPopupMenu();
	
	          // With no popup, the model is pressed and the button is repainted at once; with a
	          // popup, pressed is never called and the menu is shown instead.
	          if (menu == null) {
	
	            model.pressed();
	
	            paintImmediately(0, 0, getWidth(), getHeight());
	
	          } else {
	
	            // A new listener is attached on every press that returns a menu; it keeps
	            // popupMenuActive in step with whether the menu is visible.
	            menu.addPopupMenuListener(new PopupMenuListener() {
	
	              public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
	                popupMenuActive = true;
	                repaint();
	              }
	
	              public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
	                popupMenuActive = false;
	                repaint();
	              }
	
	              public void popupMenuCanceled(PopupMenuEvent e) {
	                popupMenuActive = false;
	                repaint();
	              }
	            });
	
	            // Showing the menu is deferred to the event queue, and it opens with its top-left
	            // corner at the button's bottom-left.
	            SwingUtilities.invokeLater(new Runnable() {
	              public void run() {
	                menu.show(ToolboxButton.this, 0, getHeight());
	              }
	            });
	
	          }
	
	        } else {
	
	          model.released();
	
	          paintImmediately(0, 0, getWidth(), getHeight());
	
	        }
	      }
	    }
	
	  }
	  
	  /**
	   * Updates tooltips, if necessary.
	   */
	  
	  public void updateToolTips() 
	  {
	    // Tooltips are set only when a PersonalSettings entry exists and enables them; otherwise
	    // any tooltip is cleared, and errors from the model are logged.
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
	
	}
