package ch.valsatra.allenium.client.organizer.module.adapter.toolbox;

import ch.valsatra.allenium.client.gui.toolbox.ModelToolboxComboboxInterface;
import ch.valsatra.allenium.client.gui.toolbox.ToolboxComboBox;
import ch.valsatra.allenium.client.gui.toolbox.handler.ComboboxHandlerInterface;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.StateRepositoryListener;
import ch.valsatra.util.Deallocate;
import ch.valsatra.util.Logging;

//##################################################
// Toolbox combobox model.
public class ModelToolboxCombobox implements ModelToolboxComboboxInterface, StateRepositoryListener, Deallocate
{
  //##################################################
  // Members.
  //**************************************************
  //! Combobox peer component.
  private ToolboxComboBox combobox;
  //**************************************************
  //! Action name.
  private String actionName;
  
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
  public ModelToolboxCombobox( String aAction)
  { actionName = aAction;
    // The model is registered under actionName from construction on. _deallocate is the only place
    // that removes it, either when called directly or through finalize.
    AppEnv.getStateRepository().addRepositoryListener( actionName, this);
  }


  //##################################################
  // Interface.
  //**************************************************
  //! Deallocate.
  /** This method deallocates this adapter from
   * the state repository.
   */
  public void _deallocate()
  { if( !deallocated)
    { deallocated = true;
      // The deallocated flag makes this removal happen once, even when _deallocate is called
      // directly and again by finalize.
      AppEnv.getStateRepository().removeRepositoryListener( actionName, this);
    }
  }
  
  //**************************************************
  //! Finalize.
  /** This method deallocates this adapter from
   * the state repository when it is garbage collected.<p>
   * <b>Note:</b> this method is called by the garbage collector.
   */
  protected void finalize()
  { _deallocate();
    // Exceptions from the superclass finalizer are swallowed, so a failure there cannot interrupt
    // finalization after the listener has been removed.
    try{ super.finalize();} catch( Throwable e) {}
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
  //! Disable state.
  /** This method gets the disabled state.
   * @return State.
   */
  public boolean isDisabled()
  { ComboboxHandlerInterface st = (ComboboxHandlerInterface)AppEnv.getStateRepository().get( actionName);
    // A missing handler counts as disabled, so the combobox stays unusable while nothing is
    // registered under the action name.
    return( (st == null || st.isDisabled()) ? true : false);
  }

  //= = = = = = = = = = = = = = = = = = = = = = = = = = =
  //! Selected item.
  /** This method sets the selected state.
   * @param aIndex State.
   */
  public void setSelected( int aIndex)
  { ComboboxHandlerInterface st = (ComboboxHandlerInterface)AppEnv.getStateRepository().get( actionName);
    // The index is passed to the handler unchecked. The call is skipped entirely when there is no
    // handler or no names array.
    if( st != null && st.getNames() != null) { st.setSelected( aIndex);}
  }
  
  //**************************************************
  //! Selected item.
  /** This method gets the selected state.
   * @return State.
   */
  public int getSelected()
  { ComboboxHandlerInterface st = (ComboboxHandlerInterface)AppEnv.getStateRepository().get( actionName);
    // -1 stands for no selection and is returned under the same guard as setSelected.
    return (st != null && st.getNames() != null) ? st.getSelected() : -1;
  }
  
  //**************************************************
  //! Combobox items.
  /** This method gets the list items.
   * @return Items.
   */
  public String[] getItems()
  { ComboboxHandlerInterface st = (ComboboxHandlerInterface)AppEnv.getStateRepository().get( actionName);
    // Without a handler or names array, the else branch returns a one-element array holding null
    // rather than an empty array, so callers always get at least one entry.
    if( st != null && st.getNames() != null)
    { String[] items = new String[ st.getNames().length];
      // The names are copied so that localizing below writes only into items and never into the
      // array the handler returned. The length comes from the first getNames call.
      System.arraycopy( st.getNames(), 0, items, 0, items.length);
      // Each entry is translated on its own. A failure logs a warning and leaves that entry as its
      // untranslated name, so one bad key does not drop the other items.
      if( st.isLocalized())
      { for( int i=0; i<items.length; i++)
        { try { items[i] = AppEnv.getLocalizedString( items[i]);} catch( Throwable ex) { Logging.logWarning( ex);}
        }
      }
      return items;
    }
    else
    { return new String[1];
    }
  }

  //**************************************************
  //! Tooltip text.
  /** This method gets the tool tip text.
   * @return Tool tip text.
   */
  public String getToolTipText()
  { ComboboxHandlerInterface st = (ComboboxHandlerInterface)AppEnv.getStateRepository().get( actionName);
    // This uses the same guard as getItems, so a tooltip is only given when the handler also
    // supplies names.
    return (st != null && st.getNames() != null) ? st.getStatusText() : null;
  }
  

  //**************************************************
  //! Set component.
  /** This method sets the visible combobox peer
   * component.
   * @param aComponent Component.
   */
  public void setComponent( ToolboxComboBox aComponent)
  { combobox = aComponent; combobox.validate();
  }
  
  //**************************************************
  //! Repository fired an update.
  /** This method gets fired when the local state of some
   * extension points have changed inside the state repository of the client environment.
   * @param key State properties key.
   */
  public void repositoryChanged( String key)
  { if( combobox != null)
    { combobox.validate(); combobox.repaint();
    }
  }
}
