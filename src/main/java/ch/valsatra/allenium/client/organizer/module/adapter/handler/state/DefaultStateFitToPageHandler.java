package ch.valsatra.allenium.client.organizer.module.adapter.handler.state;

import ch.valsatra.allenium.client.gui.pane.page.PagePanel;
import ch.valsatra.allenium.client.gui.toolbox.Toolbox;
import ch.valsatra.allenium.client.gui.toolbox.handler.LatchHandlerInterface;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.HandlerAdapter;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.runtime.AppEnv;

import javax.swing.ImageIcon;

//##################################################
// Default state fit to page handler.
/** This is the fit to page handler. It is a latching push button action
 * tool box entry. Changing the latch state updates the fit to page size
 * of the page panel and repaints the toolbox.
 */
public class DefaultStateFitToPageHandler extends HandlerAdapter
                                          implements LatchHandlerInterface
{
  //##################################################
  // Constants.
  //**************************************************
  //! Action id.
  protected int getActionId()
  { return 1;
  }
  //**************************************************
  //! Action id string.
  protected String getActionAsStr()
  { return "ACTION_FIT_TO_PAGE";
  }



  //##################################################
  // Members.
  //**************************************************
  //! Latch state.
  private boolean latched = true;
  //**************************************************
  //! deallocated.
  private boolean deallocated = false;



  //##################################################
  // Constructor
  //**************************************************
  //! Constructor.
  public DefaultStateFitToPageHandler()
  {
  }


  //##################################################
  // Interface
  //**************************************************
  //! Deallocate.
  /** This method marks this handler as deallocated.
   */
  public void _deallocate()
  { if( !deallocated)
    { deallocated = true;
    }
  }

  //**************************************************
  //! Finalize.
  /** This method deallocates this handler
   * when it is garbage collected.<p>
   * <b>Note:</b> this method is called by the garbage collector.
   */
  protected void finalize()
  { _deallocate();
    // Any Throwable from the superclass finalizer is swallowed, so finalization ends quietly.
    // _deallocate has already run by then, and since it only sets a flag, running it twice has no
    // further effect.
    try{ super.finalize();} catch( Throwable e) {}
  }


  //##################################################
  // Interface implementations.
  //**************************************************
  //! Latched.
  /** This method gets the latch state.
   * @return Result.
   */
  public boolean isLatched()
  { return latched;
  }

  //**************************************************
  //! Set latched.
  /** This method sets the latch state.
   * @param aFlag Result.
   */
  public void setLatched( boolean aFlag)
  { latched = aFlag;

    // Now --> go ahead and update the page panel.
    PagePanel page = (PagePanel)AppEnv.getStateRepository().get( "PagePanel");
    // The page panel may not be in the state repository yet. In that case only the latch flag and
    // the toolbox change. latched is assigned before this call, so anything that reads isLatched
    // during the update already sees the new value.
    if( page != null) { page.updateFitToPageSize();}

    // Now --> update the toolbox push button icon.
    Toolbox toolbox = (Toolbox)AppEnv.getStateRepository().get( "Toolbox"); toolbox.repaint();
  }


  //**************************************************
  //! Clear latch.
  /** This method does nothing for this handler.
   */
  public void clearLatch()
  {
  }


  //##################################################
  // Interface implementations.
  //**************************************************
  //! Disabled icon for this entry.
  /** This method returns the disabled icon
   * for this entry.
   * @return Disabled icon.
   */
  public ImageIcon getDisabledIcon()
  { return Icon21Resource.getIcon( "/resources/organizer/images/icon21/icon_fit_to_page_disabled_21.gif");
  }

  //**************************************************
  //! Idle icon for this entry.
  /** This method returns the idle icon
   * for this entry.
   * @return Idle icon.
   */
  public ImageIcon getIdleIcon()
  { return Icon21Resource.getIcon( "/resources/organizer/images/icon21/icon_fit_to_page_21.gif");
  }

  //**************************************************
  //! Pressed icon for this entry.
  /** This method returns the pressed icon
   * for this entry.
   * @return Pressed icon.
   */
  public ImageIcon getPressedIcon()
  { return Icon21Resource.getIcon( "/resources/organizer/images/icon21/icon_fit_to_page_21.gif");
  }
}
