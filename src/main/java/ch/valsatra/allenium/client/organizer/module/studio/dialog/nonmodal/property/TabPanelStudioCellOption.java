/*
 * Edits the name, visibility and layout manager id of the object currently selected in the studio,
 * which it looks up under "StudioSlideHandler" in the state repository. refreshContents copies the
 * selected object's values into the value repository and into the three controls. The control
 * listeners route user edits into handleContentChanged, which updates the repository and marks the
 * tab dirty. retrieveContents then writes the repository values back onto the selected object.
 * initialize must run before refreshContents, because it creates the controls that refresh fills,
 * and the selfEvent flag keeps refresh-driven control events from counting as user edits.
 */
package ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property;

import ch.valsatra.allenium.client.gui.brushed.combobox.BrushedComboBox;
import ch.valsatra.allenium.client.gui.brushed.label.BrushedMetalLabel;
import ch.valsatra.allenium.client.gui.brushed.panel.BrushedGrayMetalPanel;
import ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextField;
import ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextListener;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogTabPaneAdapter;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogValueRepository;
import ch.valsatra.allenium.client.organizer.module.studio.handler.slide.StudioSlideHandler;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.allenium.media.pslide.SlideInterface;
import ch.valsatra.allenium.media.pslide.component.PSlideCell;
import ch.valsatra.gui.layout.RiverLayout;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;
import ch.valsatra.util.Logging;
import ch.valsatra.util.SystemUtility;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.border.EmptyBorder;

public class TabPanelStudioCellOption extends DialogTabPaneAdapter
{
    private static final long serialVersionUID = -4864461744126075511L;

    /**
     * Set once by _deallocate, so repeated calls, including the one made from finalize, return
     * early; nothing else in this class reads it.
     */
    private transient boolean deallocated;

    private transient BrushedGrayMetalPanel panel = new BrushedGrayMetalPanel();

    /**
     * Holds the object name; an empty field clears the "objectname" repository entry rather than
     * storing an empty string.
     */
    protected transient BrushedMetalTextField name;

    /**
     * Index 0 ("no") means the object is visible and index 1 ("yes") means it is hidden, the
     * inverse of getCompVisible.
     */
    protected transient BrushedComboBox hidden;

    /**
     * The selected index is stored unchanged as the cell's layout manager id, so the item order
     * must match the ids.
     */
    protected transient BrushedComboBox layout;

    /**
     * True while refreshContents runs, so combo and text events raised by its own setSelectedIndex
     * and setText calls are ignored by handleContentChanged.
     */
    private transient boolean selfEvent;

    public TabPanelStudioCellOption()
    {
        // The panel becomes the scroll viewport, and RiverLayout places each control by the
        // constraint strings used in initialize, where "br" starts a new row and "hfill" stretches
        // the control horizontally.
        this.panel.setBorder(new EmptyBorder(0, 0, 0, 0));
        setViewportView(this.panel);
        this.panel.setLayout(new RiverLayout());
    }

    @Override
    public void _deallocate()
    {
        if(this.deallocated == true)
        {
            return;
        }
        this.deallocated = true;
    }

    @Override
    protected void finalize()
    {
        _deallocate();
        try
        {
            super.finalize();
        }
        catch(Throwable ignore)
        {
        }
    }

    public Icon getIcon()
    {
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_option_21.gif");
    }

    public String getToolTip()
    {
        return AppEnv.getLocalizedString("TOOLTIP_EXTRAS");
    }

    /**
     * Builds one label row and one control row each for name, hidden and layout, in that order. A
     * single ActionListener serves both combos and the text listener serves the name field. Both
     * feed handleContentChanged, which tells the controls apart by source identity. A failure
     * while building is logged, and any controls not yet created stay null.
     */
    public void initialize(DialogValueRepository aRepository)
    {
        super.initialize(aRepository);
        try
        {
            ActionListener listener = new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    handleContentChanged(e.getSource());
                }
            };
            BrushedMetalTextListener textlistener = new BrushedMetalTextListener()
            {
                public void accepted(Object aSource)
                {
                    handleContentChanged(aSource);
                    setAccepted();
                }

                // Marks the tab dirty on every edit, even though the repository is only updated
                // once the text is accepted or focus leaves the field.
                public void contentChanged(Object aSource)
                {
                    setDirty(true);
                }

                public void focusGained(Object aSource)
                {
                }

                // Leaving the field commits the typed name the same way acceptance does, but
                // without calling setAccepted.
                public void focusLost(Object aSource)
                {
                    handleContentChanged(aSource);
                }
            };
            BrushedMetalLabel label;
            label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_NAME"));
            this.panel.add("left hfill", label);
            this.name = new BrushedMetalTextField();
            this.name.addBrushedMetallTextListener(textlistener);
            this.panel.add("br left hfill", this.name);
            label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_HIDDEN"));
            this.panel.add("br left hfill", label);
            this.hidden = new BrushedComboBox(new String[] { AppEnv.getLocalizedString("ITEM_NO"), AppEnv.getLocalizedString("ITEM_YES") });
            this.panel.add("br left hfill", this.hidden);
            this.hidden.addActionListener(listener);
            label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_LAYOUT"));
            this.panel.add("br left hfill", label);
            this.layout = new BrushedComboBox(new String[] { AppEnv.getLocalizedString("ITEM_FREE"), AppEnv.getLocalizedString("ITEM_CONTENT_TO_TEXTBOX_HEIGHT") });
            this.panel.add("br left hfill", this.layout);
            this.layout.addActionListener(listener);
        }
        catch(Throwable ex)
        {
            Logging.logWarning(ex);
        }
    }

    /**
     * Loads the selected object's state into both the repository and the controls, then clears the
     * dirty flag. If nothing is selected, the controls keep their previous values and only the
     * dirty flag is cleared. Errors are logged, and selfEvent is reset in finally so that later
     * user edits are not swallowed.
     */
    public void refreshContents()
    {
        try
        {
            this.selfEvent = true;
            StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler");
            if(studioObject != null && studioObject.getSelected() != null)
            {
                SlideInterface selected = studioObject.getSelected();
                {
                    int index = 0;
                    // Example: a visible object stores 0 and selects "no", while a hidden one
                    // stores 1 and selects "yes".
                    if(selected.getCompVisible())
                    {
                        index = 0;
                    }
                    else
                    {
                        index = 1;
                    }
                    this.valueRepository.put("hidden", index);
                    this.hidden.setSelectedIndex(index);
                }
                // The layout entry is set only for cells; for other objects this method leaves any
                // earlier "layoutmanagerid" entry untouched.
                if(selected instanceof PSlideCell)
                {
                    // The layout manager id is used directly as the combo index; an id with no
                    // item shows no selection and is kept as it is.
                    int index = ((PSlideCell) selected).getLayoutManagerId();
                    this.valueRepository.put("layoutmanagerid", index);
                    this.layout.setSelectedIndex(index < this.layout.getItemCount() ? index : -1);
                }
                String namestr = selected.getObjectName();
                // A null name clears both the field and the repository entry, matching how
                // handleContentChanged treats an empty field.
                if(namestr != null)
                {
                    this.name.setText(namestr);
                    this.valueRepository.put("objectname", namestr);
                }
                else
                {
                    this.name.setText("");
                    this.valueRepository.remove("objectname");
                }
            }
            setDirty(false);
        }
        catch(Throwable ex)
        {
            Logging.logWarning(ex);
        }
        finally
        {
            this.selfEvent = false;
        }
    }

    /**
     * Does nothing unless an edit marked the tab dirty. It writes hidden index 0 as visible and
     * any other index as hidden, sets the name (null when the entry was removed) and, for cells,
     * sets the layout id. When no object is selected nothing is written, yet the dirty flag is
     * still cleared silently.
     */
    public void retrieveContents(Object aRecord)
    {
        if(isDirty() == false)
        {
            return;
        }
        {
            StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler");
            if(studioObject != null && studioObject.getSelected() != null)
            {
                SlideInterface selected = studioObject.getSelected();
                int current = ((Integer) this.valueRepository.get("hidden")).intValue();
                selected.setCompVisible(current == 0);
                selected.setObjectName((String) this.valueRepository.get("objectname"));
                if(selected instanceof PSlideCell)
                {
                    current = ((Integer) this.valueRepository.get("layoutmanagerid")).intValue();
                    ((PSlideCell) selected).setLayoutManagerId(current);
                }
            }
        }
        setDirtySilent(false);
    }

    /**
     * Compares the changed control with its repository entry and marks the tab dirty only on a
     * real difference, so picking the already stored item leaves the tab clean.
     */
    private void handleContentChanged(Object aSource)
    {
        if(this.selfEvent == true)
        {
            return;
        }
        boolean changed = false;
        if(aSource == this.hidden)
        {
            try
            {
                int current = ((Integer) this.valueRepository.get("hidden")).intValue();
                int value = this.hidden.getSelectedIndex();
                if(current != value)
                {
                    this.valueRepository.put("hidden", value);
                    changed = true;
                }
            }
            catch(Throwable ex)
            {
                // If reading the stored hidden value fails, the controls are reloaded from the
                // object and the error is posted later as a status message on the info bus.
                refreshContents();
                AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
            }
        }
        else if(aSource == this.name)
        {
            String current = (String) this.valueRepository.get("objectname");
            if(SystemUtility.equalObject(current, this.name.getText()) == false)
            {
                // An empty field removes the entry, so retrieveContents later sets the object name
                // to null rather than to an empty string.
                if(this.name.getText().length() > 0)
                {
                    this.valueRepository.put("objectname", this.name.getText());
                }
                else
                {
                    this.valueRepository.remove("objectname");
                }
                changed = true;
            }
        }
        else if(aSource == this.layout)
        {
            try
            {
                Integer current = (Integer) this.valueRepository.get("layoutmanagerid");
                // A missing layout id counts as 0, so picking the first item when no id is stored
                // records nothing and does not dirty the tab.
                int value = current == null ? 0 : current.intValue();
                if(value != this.layout.getSelectedIndex())
                {
                    this.valueRepository.put("layoutmanagerid", this.layout.getSelectedIndex());
                    changed = true;
                }
            }
            catch(Throwable ex)
            {
                refreshContents();
                AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
            }
        }
        if(changed == true)
        {
            setDirty(true);
        }
    }
}
