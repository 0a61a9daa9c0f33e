/*
 * Supplies the slide rendering for the etiquette pages with a clock, variable-value notifications
 * and the drawing canvas. Clock and variable listeners are kept in two lists without duplicates,
 * and managedClockChanged and managerVariableChanged forward to them in registration order. A
 * listener that throws is logged and the rest still receive the call. The clock and canvas are
 * looked up in the application state repository on each call.
 */
package ch.valsatra.allenium.client.organizer.panel.middle.data.model.etiquette;

import ch.valsatra.allenium.client.gui.pane.page.PagePanel;
import ch.valsatra.allenium.client.organizer.panel.middle.data.model.ManagedDateHandlerInterface;
import ch.valsatra.allenium.client.util.slide.SlideManagerAdapter;
import ch.valsatra.allenium.media.pslide.swing.PSwingCanvas;
import ch.valsatra.allenium.media.pslide.util.ValueChangeListener;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.infobus.InfoBusEvent;
import ch.valsatra.runtime.infobus.InfoBusListener;
import ch.valsatra.util.ValsaTraDateInterface;
import ch.valsatra.util.Logging;

import java.util.ArrayList;

/**
 *  Slide manager implementation for the pslide rendering used by the etiquette
 *  pages (EtiquettePainter).
 */
public class EtiquetteSlideManager extends SlideManagerAdapter
{
  private ArrayList<InfoBusListener> managedClockListener;
  private ArrayList<ValueChangeListener> variableListener;

  public EtiquetteSlideManager()
  {
    super();
    managedClockListener = new ArrayList<InfoBusListener>();
    variableListener = new ArrayList<ValueChangeListener>();
  }

  /**
   *  Forwards the event to all registered clock listeners.
   */
  public void managedClockChanged(InfoBusEvent evt)
  {
    // The size is read once, so a listener added during dispatch is not called this round.
    int n = managedClockListener.size();
    if (n > 0)
    {
      for (int i = 0;i < n;i++)
      {
        try
        {
          ((InfoBusListener)managedClockListener.get(i)).processInfoBusEvent(evt);
        }
        catch (Throwable ex)
        {
          Logging.logWarning(ex);
        }
      }
    }
  }

  /**
   *  Forwards the value to all registered variable listeners.
   */
  public void managerVariableChanged(Object aObject)
  {
    int n = variableListener.size();
    if (n > 0)
    {
      for (int i = 0;i < n;i++)
      {
        try
        {
          ((ValueChangeListener)variableListener.get(i)).valueChanged(aObject);
        }
        catch (Throwable ex)
        {
          Logging.logWarning(ex);
        }
      }
    }
  }

  public void addClockListener(InfoBusListener listener)
  {
    if (!managedClockListener.contains(listener))
    {
      managedClockListener.add(listener);
    }
  }

  public void removeClockListener(InfoBusListener listener)
  {
    managedClockListener.remove(listener);
  }

  public ValsaTraDateInterface getCurrentClock()
  {
    // A "ManagedDateHandler" in the state repository overrides the time. Without one the
    // application clock is used.
    ManagedDateHandlerInterface manager = (ManagedDateHandlerInterface)AppEnv.getStateRepository().get("ManagedDateHandler");
    if (manager != null)
    {
      return manager.getManagedTime();
    }
    return AppEnv.getClock().getTime();
  }

  public void addVariableValueListener(ValueChangeListener listener)
  {
    if (!variableListener.contains(listener))
    {
      variableListener.add(listener);
    }
  }

  public void removeVariableValueListener(ValueChangeListener listener)
  {
    variableListener.remove(listener);
  }

  public boolean isDisplayMode()
  {
    return true;
  }

  public boolean useThumbnail()
  {
    return false;
  }

  public PSwingCanvas getSwingCanvas()
  {
    // Returns null when no PagePanel is registered, for example before the panel exists.
    PagePanel panel = (PagePanel)AppEnv.getStateRepository().get("PagePanel");
    if (panel != null)
    {
      return panel.getCanvas();
    }
    return null;
  }
}
