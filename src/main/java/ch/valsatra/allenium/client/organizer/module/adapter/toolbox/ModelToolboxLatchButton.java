package ch.valsatra.allenium.client.organizer.module.adapter.toolbox;

import ch.valsatra.allenium.client.gui.toolbox.ModelToolboxButtonInterface;
import ch.valsatra.allenium.client.gui.toolbox.handler.LatchHandlerInterface;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.StateRepositoryListener;
import ch.valsatra.util.Deallocate;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

//##################################################
// Toolbox latch button model.
public class ModelToolboxLatchButton implements ModelToolboxButtonInterface, StateRepositoryListener, Deallocate 
{
  //##################################################
  // Members.
  //**************************************************
  //! Action name.
  private String actionName;
  //**************************************************
  //! Button peer component.
  private JComponent component;
  //**************************************************
  //! Temporary press state.
  private boolean tempPressed = false;
  
  //**************************************************
  //! deallocated.
  private boolean deallocated = false;
  

  //##################################################
  // Constructor.
  //**************************************************
  //! Constructor.
  /** This method registers this model as listener
   * for the action in the state repository.
   * @param aAction Action.
   */
  public ModelToolboxLatchButton( String aAction)
  { actionName = aAction;
    // Registration ties this model to actionName until _deallocate runs. repositoryChanged then
    // repaints the peer component once one has been set.
    AppEnv.getStateRepository().addRepositoryListener( actionName, this);
  }
  
  
  //##################################################
  // Interface.
  //**************************************************
  //! Interface: Deallocatable.
  /** This method deallocates this adapter from
   * the state repository.
   */
  public void _deallocate()
  { if( !deallocated)
    { deallocated = true;
      // Guarded by the deallocated flag, so the listener is removed once, whether _deallocate is
      // called explicitly, by finalize, or both.
      AppEnv.getStateRepository().removeRepositoryListener( actionName, this);
    }
  }
  
  //**************************************************
  //! Finalize.
  /** This method deallocates this adapter from
   * the state repository when it is garbage collected.<p>
   * <b>Note:</b> this method is called by the garbage collector.
   */
  protected void finalize() throws Throwable
  { _deallocate();
    // Unlike the combobox model, this finalize lets exceptions from the superclass finalizer
    // propagate, as its throws clause declares.
    super.finalize();
  }
  
  
  //##################################################
  // Interface implementations.
  //**************************************************
  //! Get action.
  /** This method gets the action name for this entry.
   * @return Action name.
   */
  public String getAction()
  { return actionName;
  }

  //= = = = = = = = = = = = = = = = = = = = = = = = = = =
  //! Get icon.
  /** This method gets the actually matching icon
   * for the current state.
   * @return Icon.
   */
  public ImageIcon getIcon()
  { LatchHandlerInterface handler = (LatchHandlerInterface)AppEnv.getStateRepository().get( actionName);
    // An empty ImageIcon is returned when no handler is registered, so callers always get an icon
    // object. Otherwise disabled takes precedence over pressed, and pressed over idle, so a
    // latched but disabled button shows the disabled icon.
    if( handler == null) { return new ImageIcon();}
    else
    { if( isDisabled()) { return handler.getDisabledIcon();}
      else if( isPressed()) { return handler.getPressedIcon();}
      else { return handler.getIdleIcon();}
    }
  }

  //= = = = = = = = = = = = = = = = = = = = = = = = = = =
  //! Is pressed.
  /** This method gets the pressed state.
   * @return State.
   */
  public boolean isPressed()
  { LatchHandlerInterface handler = (LatchHandlerInterface)AppEnv.getStateRepository().get( actionName);
    // The button shows as pressed while the mouse is held or while the handler is latched.
    // Example: unlatched, press gives true; release toggles the latch to true and clears
    // tempPressed, so it still reads true; the next press and release give false.
    return( (tempPressed || (handler != null && handler.isLatched())) ? true : false);
  }

  //**************************************************
  //! Disable state.
  /** This method gets the disabled state.
   * @return State.
   */
  public boolean isDisabled()
  { LatchHandlerInterface handler = (LatchHandlerInterface)AppEnv.getStateRepository().get( actionName);
    // A missing handler counts as disabled, which also makes getIcon pick the disabled icon path
    // only when a handler exists.
    return( (handler == null || handler.isDisabled()) ? true : false);
  }

  //**************************************************
  //! Pressed.
  /** This method gets invoked when the button is pressed.
   * It sets the temporary press state.
   */
  public void pressed()
  { tempPressed = true;
  }

  //**************************************************
  //! Released.
  /** This method gets invoked when the button is released.
   * It clears the temporary press state and toggles the latch state.
   */
  public void released()
  { tempPressed = false;
    // The handler is looked up at release time, not at press time, so the toggle goes to whatever
    // handler is registered when the button is let go.
    LatchHandlerInterface handler = (LatchHandlerInterface)AppEnv.getStateRepository().get( actionName);
    // The toggle reads the current latch and writes its negation. A canceled press never reaches
    // this, so canceling leaves the latch as it was. For the fit-to-page handler, setLatched also
    // updates the page panel and repaints the toolbox.
    if( handler != null) { handler.setLatched( !handler.isLatched());}
  }

  //**************************************************
  //! Released canceled or selected another tool.
  /** This method gets invoked when the button press has been canceled.
   * It clears the temporary press state.
   * @param forced Forced cancel.
   */
  public void canceled( boolean forced)
  { tempPressed = false;
  }

  //**************************************************
  //! Popup menu.
  /** This method gets the popup menu for the current
   * state.
   * @return Popup menu.
   */
  public JPopupMenu getPopupMenu(){ return null;}

  //**************************************************
  //! Tooltip text.
  /** This method gets the tool tip text.
   * @return Tool tip text.
   */
  public String getToolTipText()
  { LatchHandlerInterface handler = (LatchHandlerInterface)AppEnv.getStateRepository().get( actionName);
    // The tooltip is null only when no handler is registered. Unlike the combobox, no names check
    // applies.
    return (handler != null) ? handler.getStatusText() : null;
  }
  

  //**************************************************
  //! Set component.
  /** This method sets the visible button peer
   * component.
   * @param aComponent Component.
   */
  public void setComponent( JComponent aComponent) { component = aComponent;}
  
  //**************************************************
  //! Repository fired an update.
  /** This method gets fired when the local state of some
   * extension points have changed inside the state repository of the client environment.
   * @param key State properties key.
   */
  public void repositoryChanged( String key) { if( component != null) { component.repaint();}}
}
