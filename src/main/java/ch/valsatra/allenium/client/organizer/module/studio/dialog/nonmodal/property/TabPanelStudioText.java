/*
 * Edits the text of the slide element currently selected in the studio through a word-wrapping
 * text area, as one tab of a non-modal property dialog. refreshContents copies the element's text
 * into currentText and shows it in the area. Accepting the entry or leaving the area runs
 * handleContentChanged, which updates currentText and marks the tab dirty when the text differs.
 * retrieveContents writes currentText back to the element while the tab is dirty. The selfEvent
 * flag, checked both in the listener and in handleContentChanged, keeps the area's events during a
 * refresh from counting as user edits.
 */
package ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property;

import ch.valsatra.allenium.client.gui.brushed.panel.BrushedGrayMetalPanel;
import ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextArea;
import ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextListener;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogTabPaneAdapter;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogValueRepository;
import ch.valsatra.allenium.client.organizer.module.studio.handler.slide.StudioSlideHandler;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.allenium.media.pslide.SlideTextInterface;
import ch.valsatra.gui.layout.RiverLayout;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.Logging;
import ch.valsatra.util.SystemUtility;

import javax.swing.Icon;
import javax.swing.border.EmptyBorder;

public class TabPanelStudioText extends DialogTabPaneAdapter
{
  private static final long serialVersionUID = -6448509107975328274L;
  private transient boolean deallocated;
  private transient BrushedGrayMetalPanel panel;
  private transient boolean selfEvent;
  private transient BrushedMetalTextArea paragraph;
  /**
   * Last loaded or accepted text: set by refreshContents and handleContentChanged, written back by
   * retrieveContents.
   */
  protected String currentText;

  // ---------------------------------------------------------------------------------------------------------------
  public TabPanelStudioText()
  {
    super();
    this.setOpaque(false);
    this.panel = new BrushedGrayMetalPanel();
    this.panel.setBorder(new EmptyBorder(0, 0, 0, 0));
    this.setViewportView(this.panel);
    this.getViewport().setOpaque(false);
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

  public Icon getIcon()
  {
    return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_text_21.gif");
  }
  // ---------------------------------------------------------------------------------------------------------------

  public String getToolTip()
  {
    return AppEnv.getLocalizedString("TOOLTIP_TEXT");
  }
  // ---------------------------------------------------------------------------------------------------------------

  public void initialize(DialogValueRepository aRepository)
  {
    // The base class is initialized before the text area and its listener are created.
    super.initialize(aRepository);
    try
    {
      this.paragraph = new BrushedMetalTextArea();
      this.paragraph.setLineWrap(true);
      this.paragraph.setWrapStyleWord(true);
      // Each callback checks selfEvent itself, so setText during a refresh neither marks the tab
      // dirty nor sets currentText.
      this.paragraph.addBrushedMetallTextListener(new BrushedMetalTextListener() {
        public void accepted(Object aSource)
        {
          if (!TabPanelStudioText.this.selfEvent)
          {
            TabPanelStudioText.this.handleContentChanged(aSource);
            TabPanelStudioText.this.setAccepted();
          }
        }
        // -----------------------------------------------------------------------------------------------------------

        public void contentChanged(Object aSource)
        {
          if (!TabPanelStudioText.this.selfEvent)
          {
            // Typing only marks the tab dirty; currentText is updated later, when the entry is
            // accepted or focus leaves the area.
            TabPanelStudioText.this.setDirty(true);
          }
        }
        // -----------------------------------------------------------------------------------------------------------

        public void focusGained(Object aSource)
        {
          // no implementation
        }
        // -----------------------------------------------------------------------------------------------------------

        public void focusLost(Object aSource)
        {
          if (!TabPanelStudioText.this.selfEvent)
          {
            TabPanelStudioText.this.handleContentChanged(aSource);
            TabPanelStudioText.this.isDirty();
          }
        }
      });

      // The area starts with whatever text was last loaded, which is null if no refresh has run
      // yet.
      this.paragraph.setText(this.currentText);
      this.panel.add("br left hfill vfill", this.paragraph);
    }
    catch (Throwable ex)
    {
      Logging.logWarning(ex);
    }
  }
  // ---------------------------------------------------------------------------------------------------------------

  public void refreshContents()
  {
    try
    {
      // Set before setText so the listener callbacks fired by the area are skipped during the
      // refresh.
      this.selfEvent = true;
      StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get(
        "StudioSlideHandler");

      // Only text-bearing elements are loaded; for any other selection the area keeps its old
      // text, but the dirty flag is still cleared.
      if ((studioObject != null) && (studioObject.getSelected() instanceof SlideTextInterface))
      {
        SlideTextInterface sti = (SlideTextInterface) studioObject.getSelected();
        this.currentText = sti.getText();
        this.paragraph.setText(this.currentText);
      }
      // Cleared after the area is filled so the freshly loaded text starts out clean.
      this.setDirty(false);
    }
    catch (Throwable ex)
    {
      Logging.logWarning(ex);
      return;
    }
    finally
    {
      // Runs even after a failure, so later user edits are not ignored for good.
      this.selfEvent = false;
    }
  }
  // ---------------------------------------------------------------------------------------------------------------

  public void retrieveContents(Object aRecord)
  {
    // Nothing is written unless the text changed since the last refresh or retrieve.
    if (!this.isDirty())
    {
      return;
    }

    StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get(
      "StudioSlideHandler");

    if ((studioObject != null) && (studioObject.getSelected() instanceof SlideTextInterface))
    {
      SlideTextInterface sti = (SlideTextInterface) studioObject.getSelected();
      // The stored text is the one captured by handleContentChanged, not a fresh read of the area.
      sti.setText(this.currentText);
    }
    // Cleared silently so a later retrieve does not write the same text a second time.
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

    // TEXT
    if (aSource == this.paragraph)
    {
      String value = this.paragraph.getText();

      // Example: if currentText is "abc" and the area still holds "abc", nothing changes; "abcd"
      // replaces currentText and marks the tab dirty.
      if (!SystemUtility.equalObject(this.currentText, value))
      {
        this.currentText = value;
        changed = true;
      }
    }

    // CHECK DIRTY
    if (changed)
    {
      this.setDirty(true);
    }
  }
}
