package ch.valsatra.allenium.client.organizer.module.adapter.toolbox;

import ch.valsatra.allenium.client.gui.toolbox.ModelToolboxButtonInterface;
import ch.valsatra.allenium.client.gui.toolbox.handler.PushHandlerInterface;
import ch.valsatra.runtime.AppEnv;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

//##################################################
// Toolbox push button model.
public class ModelToolboxPushButton implements ModelToolboxButtonInterface 
{
  //##################################################
  // Members.
  //**************************************************
  //! Action name.
  private String actionName;
  //**************************************************
  //! Pressed state.
  private boolean pressed;
  //**************************************************
  //! Popup availability state.
  private boolean hasPopup;
  

  //##################################################
  // Constructor.
  //**************************************************
  //! Constructor.
  /** This method stores the action name.
   * @param aAction Action.
   */
  public ModelToolboxPushButton( String aAction) { actionName = aAction;}



  //##################################################
  // Interface implementations.
  //**************************************************
  //! Get action.
  /** This method gets the action name for this entry.
   * @return Action name.
   */
  public String getAction(){ return actionName;}

  //= = = = = = = = = = = = = = = = = = = = = = = = = = =
  //! Get icon.
  /** This method gets the actually matching icon
   * for the current state.
   * @return Icon.
   */
  public ImageIcon getIcon()
  { PushHandlerInterface handler = (PushHandlerInterface)AppEnv.getStateRepository().get( actionName);
    // The icon state is read from the repository on every call. This model registers no listener
    // and keeps no component, so nothing here triggers a repaint when the handler changes.
    if( handler == null) { return new ImageIcon();}
    else
    { if( isDisabled()) { return handler.getDisabledIcon();}
      else if( pressed) { return handler.getPressedIcon();}
      else { return handler.getIdleIcon();}
    }
  }

  //= = = = = = = = = = = = = = = = = = = = = = = = = = =
  //! Is pressed.
  /** This method gets the pressed state.
   * @return State.
   */
  public boolean isPressed(){ return pressed;}

  //**************************************************
  //! Disable state.
  /** This method gets the disabled state.
   * @return State.
   */
  public boolean isDisabled()
  { PushHandlerInterface handler = (PushHandlerInterface)AppEnv.getStateRepository().get( actionName);
    // A missing handler counts as disabled, matching the other toolbox models.
    if( handler == null) { return true;}
    else { return handler.isDisabled();}
  }

  //**************************************************
  //! Pressed.
  /** This method gets invoked when the button is pressed.
   * It sets the pressed state and notifies the handler.
   */
  public void pressed()
  { pressed = true;
    PushHandlerInterface handler = (PushHandlerInterface)AppEnv.getStateRepository().get( actionName);
    // The handler's pressed is called on every press, even when the matching release is later held
    // back because of a popup menu.
    if( handler != null) { handler.pressed();}
  }

  //**************************************************
  //! Released.
  /** This method gets invoked when the button is released.
   * It clears the pressed state and notifies the handler
   * unless a popup menu is provided.
   */
  public void released()
  { pressed = false;
    PushHandlerInterface handler = (PushHandlerInterface)AppEnv.getStateRepository().get( actionName);
    // released is forwarded only when the most recent getPopupMenu call found no menu. Before any
    // such call, hasPopup is false and the release is forwarded.
    if( handler != null && !hasPopup) { handler.released();}
  }

  //**************************************************
  //! Released canceled or selected another tool.
  /** This method gets invoked when the button press has been canceled.
   * It clears the pressed state.
   * @param forced Forced cancel.
   */
  public void canceled( boolean forced){ pressed = false;}

  //**************************************************
  //! Popup menu.
  /** This method gets the popup menu for the current
   * state.
   * @return Popup menu.
   */
  public JPopupMenu getPopupMenu()
  { JPopupMenu menu = null;
    PushHandlerInterface handler = (PushHandlerInterface)AppEnv.getStateRepository().get( actionName);
    if( handler != null) { menu = handler.getToolboxMenu();}
    // This is the only place hasPopup is set, so whether released reaches the handler depends on
    // getPopupMenu having been called before the release.
    hasPopup = (menu != null) ? true : false;
    return menu;
  }

  //**************************************************
  //! Tooltip text.
  /** This method gets the tool tip text.
   * @return Tool tip text.
   */
  public String getToolTipText()
  { PushHandlerInterface handler = (PushHandlerInterface)AppEnv.getStateRepository().get( actionName);
    // The tooltip is null when no handler is registered under the action name.
    return (handler != null) ? handler.getStatusText() : null;
  }

  //**************************************************
  //! Set component.
  /** This method ignores the visible button peer
   * component.
   * @param aComponent Component.
   */
  public void setComponent( JComponent aComponent){}
}
