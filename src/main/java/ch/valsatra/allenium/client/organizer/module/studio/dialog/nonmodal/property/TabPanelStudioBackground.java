/*
 * Property tab that edits the background fill of the object selected in the studio slide handler,
 * as a PColor whose type (0 to 3) also serves as the index into the transparent, solid, linear and
 * radial combo box. refreshContents stores a clone of the selected object's background in the
 * dialog value repository under "background" and shows it in the combo box and colour button.
 * Choosing a type resets the stored PColor to that type's defaults, and clicking the button opens
 * the colour or gradient dialog for the current type. retrieveContents copies the stored value
 * back onto the selected object when the tab is dirty.
 */
package ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property;

import ch.valsatra.allenium.client.gui.brushed.combobox.BrushedComboBox;
import ch.valsatra.allenium.client.gui.brushed.label.BrushedMetalLabel;
import ch.valsatra.allenium.client.gui.brushed.panel.BrushedGrayMetalPanel;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogTabPaneAdapter;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogValueRepository;
import ch.valsatra.allenium.client.organizer.module.studio.dialog.modal.colorselector.ColorSelectorDialog;
import ch.valsatra.allenium.client.organizer.module.studio.dialog.modal.gradientselector.LinearGradientSelectorDialog;
import ch.valsatra.allenium.client.organizer.module.studio.dialog.modal.gradientselector.RadialGradientSelectorDialog;
import ch.valsatra.allenium.client.organizer.module.studio.handler.slide.StudioSlideHandler;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.allenium.client.runtime.ClientEnv;
import ch.valsatra.gui.layout.RiverLayout;
import ch.valsatra.piccolo.PColor;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;
import ch.valsatra.util.Logging;

import edu.umd.cs.piccolo.PNode;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.border.EmptyBorder;

public class TabPanelStudioBackground extends DialogTabPaneAdapter
{
  private static final long      serialVersionUID = 5422264554238121994L;
  /**
   * Set once by _deallocate, which finalize also calls; no other member reads it.
   */
  private transient boolean      deallocated;
  /**
   * True while refreshContents updates the controls, so any action events those updates raise are
   * ignored by handleContentChanged.
   */
  private transient boolean      selfEvent;
  private transient BrushedGrayMetalPanel panel = new BrushedGrayMetalPanel();
  private transient BrushedComboBox backgroundType;
  private transient ColorButton backgroundButton;
  public TabPanelStudioBackground()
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
    return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_foreground_21.gif");
  }
  public String getToolTip()
  {
    return AppEnv.getLocalizedString("TOOLTIP_BACKGROUND");
  }
  public void initialize(DialogValueRepository aRepository)
  {
    super.initialize(aRepository);
    try
    {
      ActionListener actionListener = new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          handleContentChanged(e.getSource());
        }
      };
      // Only the "IconColor" property is handled; any other property change from the button is
      // ignored.
      PropertyChangeListener iconColorChangeListener = new PropertyChangeListener()
      {
        public void propertyChange(PropertyChangeEvent evt)
        {
          if (evt.getPropertyName().equals("IconColor"))
          {
            handleIconColorChanged(evt.getSource(), (PColor) evt.getNewValue());
          }
        }
      };
      BrushedMetalLabel label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_BACKGROUND"));
      panel.add("left hfill", label);
      backgroundType = new BrushedComboBox(new String[] { AppEnv.getLocalizedString("ITEM_TRANSPARENT"),
          AppEnv.getLocalizedString("ITEM_SOLID"), AppEnv.getLocalizedString("ITEM_LINEARGRADIENT"),
          AppEnv.getLocalizedString("ITEM_RADIALGRADIENT") });
      panel.add("br left hfill", backgroundType);
      backgroundType.addActionListener(actionListener);
      backgroundButton = new ColorButton();
      backgroundButton.setOpaque(true);
      backgroundButton.setPreferredSize(new Dimension(100, 20));
      panel.add("br left hfill", backgroundButton);
      backgroundButton.addActionListener(actionListener);
      backgroundButton.addPropertyChangeListener(iconColorChangeListener);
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
      selfEvent = true;
      StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler");
      if (studioObject != null && studioObject.getSelected() != null)
      {
        // The background is cloned so that edits held in the repository do not touch the selected
        // object until retrieveContents copies them back.
        PColor current = (PColor) studioObject.getSelected().getBackground().clone();
        valueRepository.put("background", current);
        // Any action event this selection raises is ignored by handleContentChanged because
        // selfEvent is set.
        backgroundType.setSelectedIndex(current.getType());
        backgroundButton.setColor(current);
        repaint();
      }
      // Clears the dirty flag even when nothing is selected.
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
    if (!isDirty())
    {
      return;
    }
    StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler");
    if (studioObject != null && studioObject.getSelected() != null)
    {
      // The object receives a clone rather than the repository's own PColor, which later type
      // changes modify in place.
      PColor current = (PColor) ((PColor) valueRepository.get("background")).clone();
      studioObject.getSelected().setBackground(current);
      ((PNode) studioObject.getSelected()).repaint();
    }
    setDirtySilent(false);
  }
  /**
   * Called on the button's "IconColor" change; it syncs the type combo box, the button and the
   * repository to the new colour, then marks the tab dirty whatever the source was.
   */
  private void handleIconColorChanged(Object aSource, PColor aColor)
  {
    if (selfEvent) return;
    try
    {
      if (aSource == backgroundButton)
      {
        backgroundType.setSelectedIndex(aColor.getType());
        backgroundButton.setColor(aColor);
        valueRepository.put("background", aColor);
      }
      setDirty(true);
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
  private void handleContentChanged(Object aSource)
  {
    if (selfEvent) return;
    boolean changed = false;
    if (aSource == backgroundType)
    {
      // The stored PColor is changed in place; after refreshContents it is a clone, not the
      // selected object's own background.
      PColor current = (PColor) valueRepository.get("background");
      int type = backgroundType.getSelectedIndex();
      // Reselecting the current type changes nothing, so picking Solid on a solid background keeps
      // its colour, while switching from solid (1) to linear gradient (2) replaces it with the
      // default linear gradient.
      if (current.getType() != type)
      {
        // combo box index order: transparent, solid, linear gradient, radial gradient
        switch (type)
        {
          case 0:
            current.setTransparent();
            break;
          case 1:
            current.setDefaultSolid();
            break;
          case 2:
            current.setDefaultLinearGradient();
            break;
          case 3:
            current.setDefaultRadialGradient();
            break;
        }
        valueRepository.put("background", current);
        changed = true;
      }
    }
    else if (aSource == backgroundButton)
    {
      try
      {
        PColor current = (PColor) valueRepository.get("background");
        // Stays null when the selection is not a PNode, and the gradient dialogs then receive null
        // bounds.
        Rectangle2D componentBound = null;
        {
          StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get(
              "StudioSlideHandler");
          if (studioObject != null && studioObject.getSelected() instanceof PNode)
          {
            componentBound = ((PNode) studioObject.getSelected()).getBoundsReference();
          }
        }
        // Type 0 (transparent) has no case, so clicking the button on a transparent background
        // opens no dialog and changes nothing.
        switch (current.getType())
        {
          case 1:
          {
            ColorSelectorDialog dlg = new ColorSelectorDialog(ClientEnv.getClientFrame().getTopLevelFrame(this),
                current.getSolidColor());
            dlg.doDialog();
            if (dlg.isAccepted())
            {
              // The solid colour is changed in the stored PColor itself, and only when the
              // accepted colour differs from it.
              if (!current.getSolidColor().equals(dlg.getColor()))
              {
                current.setSolid(dlg.getColor());
                backgroundButton.setColor(current);
                changed = true;
              }
            }
            dlg.dispose();
            break;
          }
          case 2:
          {
            LinearGradientSelectorDialog dlg = new LinearGradientSelectorDialog(ClientEnv.getClientFrame()
                .getTopLevelFrame(this), current, componentBound);
            dlg.doDialog();
            if (dlg.isAccepted())
            {
              // A gradient dialog returns a new PColor, which replaces the stored one only when
              // the two are not equal.
              PColor newColor = dlg.getColor();
              if (!current.equals(newColor))
              {
                current = newColor;
                backgroundButton.setColor(newColor);
                changed = true;
              }
            }
            dlg.dispose();
            break;
          }
          case 3:
          {
            RadialGradientSelectorDialog dlg = new RadialGradientSelectorDialog(ClientEnv.getClientFrame()
                .getTopLevelFrame(this), current, componentBound);
            dlg.doDialog();
            if (dlg.isAccepted())
            {
              PColor newColor = dlg.getColor();
              if (!current.equals(newColor))
              {
                current = newColor;
                backgroundButton.setColor(newColor);
                changed = true;
              }
            }
            dlg.dispose();
            break;
          }
        }
        if (changed)
        {
          valueRepository.put("background", current);
        }
      }
      catch (Throwable ex)
      {
        // Any failure reloads the controls and the repository from the selected object, dropping
        // unsaved background edits, before the error is reported on the info bus.
        refreshContents();
        AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
      }
    }
    if (changed)
    {
      setDirty(true);
    }
  }
}
