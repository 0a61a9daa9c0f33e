/*
 * Property tab that edits the start angle and arc angle of the arc currently selected in the
 * studio slide handler, which it looks up in the application state repository. refreshContents
 * copies both angles from the arc into the dialog value repository under "arcstart" and "arcangle"
 * and into the text fields. Edits are validated and written to the value repository when text is
 * accepted or a field loses focus. retrieveContents then pushes the stored values onto the arc,
 * but only when the tab is dirty. The selfEvent flag stops listener callbacks raised while
 * refreshContents fills the fields from counting as user edits.
 */
package ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property;

import ch.valsatra.allenium.client.gui.brushed.label.BrushedMetalLabel;
import ch.valsatra.allenium.client.gui.brushed.panel.BrushedGrayMetalPanel;
import ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextField;
import ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextListener;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogTabPaneAdapter;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogValueRepository;
import ch.valsatra.allenium.client.organizer.module.studio.handler.slide.StudioSlideHandler;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.allenium.media.pslide.SlideArcInterface;
import ch.valsatra.gui.layout.RiverLayout;
import ch.valsatra.runtime.ValsaTraException;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;
import ch.valsatra.util.Logging;

import edu.umd.cs.piccolo.PNode;

import javax.swing.Icon;
import javax.swing.border.EmptyBorder;

public class TabPanelStudioArcDimension extends DialogTabPaneAdapter
{
  private static final long      serialVersionUID = -187231110019359323L;
  /**
   * Set once by _deallocate, which finalize also calls; no other member reads it.
   */
  private transient boolean      deallocated;
  private transient BrushedGrayMetalPanel panel = new BrushedGrayMetalPanel();
  private transient BrushedMetalTextField arcAngle;
  private transient BrushedMetalTextField arcStart;
  /**
   * True only while refreshContents runs; handleContentChanged ignores events while it is set.
   */
  private transient boolean      selfEvent;
  public TabPanelStudioArcDimension()
  {
    super();
    panel.setBorder(new EmptyBorder(0, 0, 0, 0));
    setViewportView(panel);
    panel.setLayout(new RiverLayout());
  }
  public void _deallocate()
  {
    if (!deallocated)
    {
      deallocated = true;
    }
  }
  protected void finalize() throws Throwable
  {
    _deallocate();
    super.finalize();
  }
  public Icon getIcon()
  {
    return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_arc_21.gif");
  }
  public String getToolTip()
  {
    return AppEnv.getLocalizedString("TOOLTIP_ARC");
  }
  public void initialize(DialogValueRepository aRepository)
  {
    super.initialize(aRepository);
    try
    {
      // One listener serves both fields, and handleContentChanged tells them apart by the source
      // object.
      BrushedMetalTextListener textListener = new BrushedMetalTextListener()
      {
        public void accepted(Object aSource)
        {
          handleContentChanged(aSource);
          setAccepted();
        }
        public void contentChanged(Object aSource)
        {
          // Marks the tab dirty on every edit, but the value repository changes only when the text
          // is accepted or the field loses focus.
          setDirty(true);
        }
        public void focusGained(Object aSource)
        {
        }
        public void focusLost(Object aSource)
        {
          handleContentChanged(aSource);
        }
      };
      BrushedMetalLabel label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_ARC_ANGLE_DEGREES"));
      panel.add("br left hfill", label);
      arcAngle = new BrushedMetalTextField();
      panel.add("br left hfill", arcAngle);
      arcAngle.addBrushedMetallTextListener(textListener);
      label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_ARC_START_DEGREES"));
      panel.add("br left hfill", label);
      arcStart = new BrushedMetalTextField();
      panel.add("br left hfill", arcStart);
      arcStart.addBrushedMetallTextListener(textListener);
    }
    catch (Throwable ex)
    {
      Logging.logWarning(ex);
    }
  }
  public void refreshContents()
  {
    try
    {
      // Raised before the fields are set so the text listener's callbacks do not act as edits; the
      // finally block clears it even when the refresh fails.
      selfEvent = true;
      StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler");
      if (studioObject != null && studioObject.getSelected() instanceof SlideArcInterface)
      {
        SlideArcInterface sai = (SlideArcInterface) studioObject.getSelected();
        int current;
        current = sai.getStartAngle();
        // Both keys must be in the repository before any edit, because handleContentChanged and
        // retrieveContents unbox them without a null check.
        valueRepository.put("arcstart", Integer.valueOf(current));
        arcStart.setText(Integer.toString(current));
        current = sai.getArcAngle();
        valueRepository.put("arcangle", Integer.valueOf(current));
        arcAngle.setText(Integer.toString(current));
      }
      // Clears the dirty flag even when no arc is selected and the fields keep their old text.
      setDirty(false);
    }
    catch (Throwable ex)
    {
      Logging.logWarning(ex);
    }
    finally
    {
      selfEvent = false;
    }
  }
  public void retrieveContents(Object aRecord)
  {
    // A clean tab leaves the arc untouched, so values just refreshed from the arc are not written
    // back.
    if (!isDirty())
    {
      return;
    }
    StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler");
    if (studioObject != null && studioObject.getSelected() instanceof SlideArcInterface)
    {
      SlideArcInterface sai = (SlideArcInterface) studioObject.getSelected();
      int current;
      current = ((Integer) valueRepository.get("arcangle")).intValue();
      // Both angles are set first, then the node's bounds are signalled as changed; the selected
      // arc must also be a PNode for that cast to succeed.
      sai.setArcAngle(current);
      current = ((Integer) valueRepository.get("arcstart")).intValue();
      sai.setStartAngle(current);
      ((PNode) sai).signalBoundsChanged();
    }
    setDirtySilent(false);
  }
  private int parseAngle(BrushedMetalTextField aField)
  {
    try
    {
      // Non-numeric text, including an empty field or a number outside the int range, returns the
      // -1 sentinel, which callers treat like a negative angle.
      return Integer.parseInt(aField.getText()) % 360;
    }
    catch (NumberFormatException ex)
    {
      return -1;
    }
  }
  private void handleContentChanged(Object aSource)
  {
    // Edits are compared with the stored value after wrapping, so retyping the same angle, or
    // typing 400 when 40 is stored, does not mark the tab dirty.
    if (selfEvent) return;
    boolean changed = false;
    int current;
    int value;
    if (aSource == arcAngle)
    {
      current = ((Integer) valueRepository.get("arcangle")).intValue();
      // Java % keeps the sign: 370 gives 10 and 720 gives 0. -30 gives -30, which is rejected with
      // error 1007 while the stored value stays. Non-numeric text is rejected the same way.
      value = parseAngle(arcAngle);
      if (value < 0)
      {
        // Invalid input only raises status error 1007; the field keeps the rejected text and the
        // repository keeps the last valid angle.
        AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(new ValsaTraException(1007)));
      }
      else if (value != current)
      {
        valueRepository.put("arcangle", Integer.valueOf(value));
        changed = true;
      }
    }
    else if (aSource == arcStart)
    {
      current = ((Integer) valueRepository.get("arcstart")).intValue();
      // The start angle follows the same parsing, wrapping and rejection rules as the arc angle
      // above.
      value = parseAngle(arcStart);
      if (value < 0)
      {
        AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(new ValsaTraException(1007)));
      }
      else if (value != current)
      {
        valueRepository.put("arcstart", Integer.valueOf(value));
        changed = true;
      }
    }
    if (changed)
    {
      setDirty(true);
    }
  }
}
