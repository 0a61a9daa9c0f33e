/*
 * Lets the user choose in a two-item combo box whether the template selected in the studio acts as
 * a variable, as one tab of a non-modal property dialog. refreshContents reads the selected
 * template's variable category into currentVariable as a combo index, either 0 or 1, and selects
 * that index. A user selection reaches handleContentChanged through the action listener and marks
 * the tab dirty when the index changes. retrieveContents then writes the category back and also
 * sets or clears the variable name. The selfEvent flag keeps the combo events raised during a
 * refresh from counting as user edits.
 */
package ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property;

import ch.valsatra.allenium.client.gui.brushed.combobox.BrushedComboBox;
import ch.valsatra.allenium.client.gui.brushed.label.BrushedMetalLabel;
import ch.valsatra.allenium.client.gui.brushed.panel.BrushedGrayMetalPanel;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogTabPaneAdapter;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogValueRepository;
import ch.valsatra.allenium.client.organizer.module.studio.handler.slide.StudioSlideHandler;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.allenium.media.pslide.SlideTemplate;
import ch.valsatra.allenium.media.pslide.util.SlideUtility;
import ch.valsatra.gui.layout.RiverLayout;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.Logging;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.border.EmptyBorder;

public class TabPanelStudioTemplateVariable extends DialogTabPaneAdapter
{
  private static final long serialVersionUID = -8716888842324480429L;

  private transient boolean deallocated;
  private transient BrushedGrayMetalPanel panel;
  private transient boolean selfEvent;
  protected transient BrushedComboBox variable;
  /**
   * Combo index of the current choice: 0 for the first item (no) and 1 for the second (yes).
   */
  protected int currentVariable;

  // ---------------------------------------------------------------------------------------------------------------
  public TabPanelStudioTemplateVariable()
  {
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

  protected void finalize()
  {
    this._deallocate();
    // Any error thrown by the superclass finalize is swallowed, so this finalize never throws.
    try
    {
      super.finalize();
    }
    catch (Throwable e)
    {}
  }
  // ---------------------------------------------------------------------------------------------------------------

  public Icon getIcon()
  {
    return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_option_21.gif");
  }
  // ---------------------------------------------------------------------------------------------------------------

  public String getToolTip()
  {
    return AppEnv.getLocalizedString("TOOLTIP_EXTRAS");
  }
  // ---------------------------------------------------------------------------------------------------------------

  public void initialize(DialogValueRepository aRepository)
  {
    super.initialize(aRepository);
    try
    {
      // Routes combo selections to handleContentChanged, which ignores them while selfEvent is
      // set.
      ActionListener actionListener = new ActionListener() {
        public void actionPerformed(ActionEvent aEvent)
        {
          TabPanelStudioTemplateVariable.this.handleContentChanged(aEvent.getSource());
        }
      };

      BrushedMetalLabel label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_VARIABLE"));
      this.panel.add("br left hfill", label);

      // The item order defines the index mapping: index 0 is the "no" item and index 1 is the
      // "yes" item.
      this.variable = new BrushedComboBox(new String[] {
        AppEnv.getLocalizedString("ITEM_NO"),
        AppEnv.getLocalizedString("ITEM_YES")
      });

      this.panel.add("br left hfill", this.variable);
      this.variable.addActionListener(actionListener);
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
      // Set before setSelectedIndex so the action event it fires is not treated as a user choice.
      this.selfEvent = true;

      StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get(
        "StudioSlideHandler");

      if (studioObject != null && studioObject.getSelected() instanceof SlideTemplate)
      {
        // The combo box is null when initialize failed or has not run yet; the null check prevents
        // a refresh from touching it then.
        if (this.variable != null)
        {
          // A category of 5 maps to index 1 and every other category maps to index 0; for example,
          // category 0 selects the first item.
          this.currentVariable = studioObject.getSelected().getVariableCategory() == 5
            ? 1
            : 0;

          this.variable.setSelectedIndex(this.currentVariable);
        }
      }
      // Reached only when no exception was thrown; the finally block below still resets selfEvent
      // on failure.
      this.setDirty(false);
    }
    catch (Throwable ex)
    {
      Logging.logWarning(ex);
      return;
    }
    finally
    {
      this.selfEvent = false;
    }
  }
  // ---------------------------------------------------------------------------------------------------------------

  public void retrieveContents(Object aRecord)
  {
    if (!this.isDirty())
    {
      return;
    }

    StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get(
      "StudioSlideHandler");

    if (studioObject != null 
        && studioObject.getSelected() instanceof SlideTemplate
        && this.variable != null)
    {
      // Index 0 resets the category to 0 and drops the variable name; index 1 sets category 5 and
      // a fresh name.
      if (this.currentVariable == 0)
      {
        studioObject.getSelected().setVariableCategory(0);
        studioObject.getSelected().setVariableName(null);
      }
      else
      {
        studioObject.getSelected().setVariableCategory(5);
        // The name is derived from the template itself and the fixed prefix, so each switch to
        // "yes" asks for a new unique name.
        studioObject.getSelected().setVariableName(
          SlideUtility.createUniqueReviseName("TemplateComponent", studioObject.getSelected()));
      }
    }
    // Cleared silently so a later retrieve does not apply the same choice a second time.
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

    // VARIABLE-CONDITION
    if (aSource == this.variable)
    {
      // Only a change of index counts, so choosing the same item again leaves the tab clean.
      int value = this.variable.getSelectedIndex();

      if (this.currentVariable != value)
      {
        this.currentVariable = value;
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
