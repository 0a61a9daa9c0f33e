/*
 * Edits the outline frame, stroke pattern and stroke thickness of the slide element currently
 * selected in the studio, as one tab of a non-modal property dialog. refreshContents copies the
 * selected element's stroke and frame into the current* fields and pushes them into the widgets.
 * The widget listeners route each user edit to handleContentChanged, which compares the widget
 * value with the matching current* field and marks the tab dirty only on a real change.
 * retrieveContents writes the current* values back to the selected element, and only while the tab
 * is dirty. The selfEvent flag keeps widget events raised during a refresh from counting as user
 * edits.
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
import ch.valsatra.allenium.media.pslide.SlideStrokeFrameInterface;
import ch.valsatra.allenium.media.pslide.util.SlideStroke;
import ch.valsatra.gui.layout.RiverLayout;
import ch.valsatra.runtime.ValsaTraException;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;
import ch.valsatra.util.Logging;
import ch.valsatra.util.SystemUtility;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.border.EmptyBorder;

public class TabPanelStudioStrokeFrame extends DialogTabPaneAdapter
{
  private static final long serialVersionUID = 4729360612490302645L;
  
  private transient boolean deallocated;
  private transient BrushedGrayMetalPanel panel;
  /**
   * True only while refreshContents is pushing model values into the widgets; handleContentChanged
   * returns at once while it is set.
   */
  private transient boolean selfEvent;
  protected transient FrameComponent frame;
  protected transient StrokePatternComboBox pattern;
  protected transient BrushedMetalTextField thickness;
  /**
   * Snapshot of the edited values: loaded by refreshContents, changed by handleContentChanged,
   * written back by retrieveContents.
   */
  protected int currentThickness;
  protected float[] currentPattern;
  protected boolean[] currentFrame;

  // ---------------------------------------------------------------------------------------------------------------
  public TabPanelStudioStrokeFrame()
  {
    // The constructor only sets up the scrolling container; the frame, pattern and thickness
    // widgets are created later in initialize.
    super();
    this.panel = new BrushedGrayMetalPanel();
    this.panel.setBorder(new EmptyBorder(0, 0, 0, 0));
    this.setViewportView(this.panel);
    this.panel.setLayout(new RiverLayout());
  }
  // ---------------------------------------------------------------------------------------------------------------

  public void _deallocate()
  {
    // The flag makes repeated calls, including the one from finalize, harmless.
    if (!this.deallocated)
    {
      this.deallocated = true;
    }
  }
  // ---------------------------------------------------------------------------------------------------------------

  protected void finalize() throws Throwable
  {
    this._deallocate();
    super.finalize();
  }
  // ---------------------------------------------------------------------------------------------------------------

  @Override
  public Icon getIcon()
  {
    return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_line_21.gif");
  }
  // ---------------------------------------------------------------------------------------------------------------

  @Override
  public String getToolTip()
  {
    return AppEnv.getLocalizedString("TABPANE_STUDIO_BORDER_TOOLTIP");
  }
  // ---------------------------------------------------------------------------------------------------------------

  @Override
  public void initialize(DialogValueRepository aRepository)
  {
    // The base class is initialized first, before any widget is built, so listener callbacks such
    // as setDirty have a repository to work with.
    super.initialize(aRepository);

    try
    {
      // One listener for the thickness field: typing only marks the tab dirty, while accepting the
      // entry or leaving the field parses the text into currentThickness.
      BrushedMetalTextListener textListener = new BrushedMetalTextListener() {
        public void accepted(Object aSource)
        {
          TabPanelStudioStrokeFrame.this.handleContentChanged(aSource);
          TabPanelStudioStrokeFrame.this.setAccepted();
        }
        // -----------------------------------------------------------------------------------------------------------

        public void contentChanged(Object aSource)
        {
          // Marks the tab dirty on every keystroke without updating currentThickness, and it does
          // not check selfEvent.
          TabPanelStudioStrokeFrame.this.setDirty(true);
        }
        // -----------------------------------------------------------------------------------------------------------

        public void focusGained(Object aSource)
        {
          // no implementation
        }
        // -----------------------------------------------------------------------------------------------------------

        public void focusLost(Object aSource)
        {
          TabPanelStudioStrokeFrame.this.handleContentChanged(aSource);
        }
      };

      // Shared by the frame and pattern widgets; handleContentChanged uses the event source to
      // tell which one fired.
      ActionListener actionListener = new ActionListener() {
        public void actionPerformed(ActionEvent aEvent)
        {
          TabPanelStudioStrokeFrame.this.handleContentChanged(aEvent.getSource());
        }
      };

      BrushedMetalLabel label = new BrushedMetalLabel(AppEnv.getLocalizedString("TABPANE_STUDIO_BORDER_LABEL_OUTLINE"));
      this.panel.add("left hfill", label);

      this.frame = new FrameComponent(false);
      this.panel.add("br left hfill", this.frame);
      this.frame.addActionListener(actionListener);

      label = new BrushedMetalLabel(AppEnv.getLocalizedString("TABPANE_STUDIO_BORDER_LABEL_PATTERN"));
      this.panel.add("br left hfill", label);

      this.pattern = new StrokePatternComboBox();
      this.panel.add("br left hfill", this.pattern);
      this.pattern.addActionListener(actionListener);

      label = new BrushedMetalLabel(AppEnv.getLocalizedString("TABPANE_STUDIO_BORDER_LABEL_THICKNESS"));
      this.panel.add("br left hfill", label);

      this.thickness = new BrushedMetalTextField();
      this.panel.add("br left hfill", this.thickness);
      this.thickness.addBrushedMetallTextListener(textListener);
    }
    catch (Throwable ex)
    {
      // If building fails partway, the widgets not yet created stay null, and later refresh or
      // edit calls end up in their own catch blocks.
      Logging.logWarning(ex);
    }
  }
  // ---------------------------------------------------------------------------------------------------------------

  public void refreshContents()
  {
    try
    {
      // Set before any widget is touched so that the action events fired by setSelectedStroke,
      // setText and setFrame below are ignored.
      this.selfEvent = true;
      StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get(
        "StudioSlideHandler");

      // Only elements with a stroke and a frame are loaded; for any other selection the widgets
      // keep their previous values, but the dirty flag is still cleared.
      if ((studioObject != null) && (studioObject.getSelected() instanceof SlideStrokeFrameInterface))
      {
        SlideStrokeFrameInterface ssi = (SlideStrokeFrameInterface) studioObject.getSelected();
        this.currentThickness = ssi.getStroke().getStrokeThickness();
        // The pattern and frame arrays are cloned so that edits in this tab never change the
        // selected element's arrays in place.
        this.currentPattern = (float[]) ssi.getStroke().getStrokePattern().clone();
        this.currentFrame = (boolean[]) ssi.getFrame().clone();

        this.pattern.setSelectedStroke(this.currentPattern);
        this.thickness.setText(Integer.toString(this.currentThickness));

        this.frame.setFrame(this.currentFrame);
      }
      // Cleared after the widgets are filled because the thickness listener's contentChanged
      // ignores selfEvent and may have set the dirty flag during setText.
      this.setDirty(false);
    }
    catch (Throwable ex)
    {
      Logging.logWarning(ex);
      return;
    }
    finally
    {
      // Runs even after a failure, so user events are not ignored for good once a refresh throws.
      this.selfEvent = false;
    }
  }
  // ---------------------------------------------------------------------------------------------------------------

  public void retrieveContents(Object aRecord)
  {
    // Nothing is written unless some edit since the last refresh or retrieve has changed a value.
    if (!this.isDirty())
    {
      return;
    }

    StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get(
      "StudioSlideHandler");

    if ((studioObject != null) && (studioObject.getSelected() instanceof SlideStrokeFrameInterface))
    {
      SlideStrokeFrameInterface ssi = (SlideStrokeFrameInterface) studioObject.getSelected();

      // A new stroke is built from the snapshot, and the arrays are cloned again so the element
      // and this tab never share an array.
      SlideStroke strk = new SlideStroke();
      strk.setStrokePattern((float[]) this.currentPattern.clone());
      strk.setStrokeThickness(this.currentThickness);

      ssi.updateStrokeFrame(strk, (boolean[]) this.currentFrame.clone());
    }
    // Cleared silently after the write-back so a later retrieve does not apply the same values a
    // second time.
    this.setDirtySilent(false);
  }
  // ---------------------------------------------------------------------------------------------------------------

  private void handleContentChanged(Object aSource)
  {
    if (this.selfEvent)
    {
      return;
    }

    boolean changed = false;

    // STROKE PATTERN
    if (aSource == this.pattern)
    {
      try
      {
        float[] value = this.pattern.getSelectedStroke();

        // Only a pattern that really differs from the snapshot counts as a change, so picking the
        // same pattern again leaves the tab clean.
        if (!SystemUtility.equalObject(value, this.currentPattern))
        {
          this.currentPattern = value;
          changed = true;
        }
      }
      catch (Throwable ex)
      {
        // On failure the snapshot is reloaded from the selected element, the error is shown as a
        // status message, and the combo box is set back to the reloaded pattern.
        this.refreshContents();
        AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
        this.pattern.setSelectedStroke(this.currentPattern);
      }
    }
    // STROKE THICKNESS
    else if (aSource == this.thickness)
    {
      try
      {
        // Example: with currentThickness 2, the text "3" sets it to 3 and marks the tab dirty; "2"
        // changes nothing; "abc" throws and is handled in the catch below.
        int value = Integer.parseInt(this.thickness.getText());
  
        if (value != this.currentThickness)
        {
          // A negative value such as -1 only raises a status message; currentThickness stays
          // unchanged and nothing is marked dirty.
          if (value < 0)
          {
            AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(new ValsaTraException(
              1007)));
          }
          else
          {
            this.currentThickness = value;
            changed = true;
          }
        }
      }
      catch (Throwable ex)
      {
        AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
        // After a parse failure the field is rewritten with the last valid thickness, for example
        // "2".
        this.thickness.setText(Integer.toString(this.currentThickness));
      }
    }
    // STROKE FRAME
    else if (aSource == this.frame)
    {
      try
      {
        boolean[] value = this.frame.getFrame();
  
        // The frame array from the widget is compared with the snapshot, so the tab only becomes
        // dirty when at least one side's state differs.
        if (!SystemUtility.equalObject(value, this.currentFrame))
        {
          this.currentFrame = value;
          changed = true;
        }
      }
      catch (Throwable ex)
      {
        this.refreshContents();
        AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
        this.frame.setFrame(this.currentFrame);
      }
    }

    // CHECK DIRTY
    if (changed)
    {
      // The tab becomes dirty only when one of the three branches changed its snapshot; an unknown
      // source changes nothing.
      this.setDirty(true);
    }
  }
}
// ---------------------------------------------------------------------------------------------------------------
