/*
 * Edits the variable category of the object selected in the studio and, when the category is
 * template, its variable name as well. A nested index-to-category table, built from where the
 * object sits in the scene graph, supplies the combo items and converts between combo indexes and
 * category values. refreshContents loads the object's category index and name into the value
 * repository and rebuilds the controls; handleContentChanged records user edits; retrieveContents
 * writes them back. The name field is created and removed at run time by updateVariableControls,
 * so it exists only while the template category is selected. initialize must run first, since it
 * creates the listeners and the category combo.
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
import ch.valsatra.allenium.media.pslide.SlideReviseValueInterface;
import ch.valsatra.allenium.media.pslide.SlideTemplate;
import ch.valsatra.allenium.media.pslide.component.PSlideCell;
import ch.valsatra.allenium.media.pslide.util.SlideUtility;
import ch.valsatra.allenium.protocol.variable.VariableConstants;
import ch.valsatra.gui.layout.RiverLayout;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;
import ch.valsatra.util.Logging;
import ch.valsatra.util.SystemUtility;

import edu.umd.cs.piccolo.PNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.border.EmptyBorder;

public class TabPanelStudioComponentVariable extends DialogTabPaneAdapter
{
    private static final long serialVersionUID = -861537294008914751L;

    private transient BrushedGrayMetalPanel panel = new BrushedGrayMetalPanel();

    private transient boolean deallocated;

    /**
     * Set during refreshContents and updateVariableControls, so the action events fired while
     * combo items are rebuilt and selected are not treated as user edits.
     */
    private transient boolean selfEvent;

    /**
     * Kept in a field because the name field is recreated each time the controls are rebuilt, and
     * every new instance needs this same listener.
     */
    private transient BrushedMetalTextListener textListener;

    private transient ActionListener actionListener;

    protected transient BrushedComboBox category;

    protected transient BrushedMetalLabel cellNameLabel;

    /**
     * Null whenever the template category is not selected; removeCellComponents clears it so that
     * source checks in handleContentChanged never match a discarded field.
     */
    protected transient BrushedMetalTextField cellnameuser;

    /**
     * Converts between combo indexes and category values. It is rebuilt from the selected component
     * on each refresh.
     */
    private transient MapIndexCategory mapIndexCategory;

    public TabPanelStudioComponentVariable()
    {
        this.panel.setBorder(new EmptyBorder(0, 0, 0, 0));
        this.setViewportView(this.panel);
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
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_variable_21.gif");
    }

    public String getToolTip()
    {
        return AppEnv.getLocalizedString("TOOLTIP_VARIABLE");
    }

    /**
     * Builds the index table and the category combo from the object selected at this moment. If
     * nothing is selected, constructing the table fails, the error is logged, and the category
     * combo is not created.
     */
    public void initialize(DialogValueRepository aRepository)
    {
        super.initialize(aRepository);
        this.textListener = new BrushedMetalTextListener()
        {
            public void accepted(Object aSource)
            {
                handleContentChanged(aSource);
                setAccepted();
            }

            public void contentChanged(Object aSource)
            {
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
        this.actionListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                handleContentChanged(e.getSource());
            }
        };
        // create non variable controls
        try
        {
            PNode slidecomponent = getSlideComponent();
            this.mapIndexCategory = new MapIndexCategory(slidecomponent);
            BrushedMetalLabel label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_CATEGORY"));
            this.panel.add("left hfill", label);
            this.category = new BrushedComboBox(this.mapIndexCategory.getComboBoxItems());
            this.panel.add("br left hfill", this.category);
            this.category.addActionListener(actionListener);
        }
        catch(Throwable ex)
        {
            Logging.logWarning(ex);
        }
    }

    /**
     * Only objects implementing SlideReviseValueInterface load values. For any other object the
     * repository keeps its earlier entries, and the controls are still rebuilt from them. The
     * table is recreated because the selected object may differ from the one seen at initialize.
     */
    public void refreshContents()
    {
        try
        {
            this.selfEvent = true;
            PNode slideComponent = getSlideComponent();
            if(slideComponent instanceof SlideReviseValueInterface)
            {
                SlideReviseValueInterface srv = (SlideReviseValueInterface) slideComponent;
                this.mapIndexCategory = new MapIndexCategory(slideComponent);
                // Called for its side effect: it fills the index table that getIndex reads on the
                // next line, and the returned items are discarded.
                this.mapIndexCategory.getComboBoxItems();
                // Example: an object inside a template that has the template category is stored as
                // index 1; a category missing from the table is stored as index 0.
                this.valueRepository.put("category", this.mapIndexCategory.getIndex(srv.getVariableCategory()));
                this.valueRepository.put("name", srv.getVariableName());
            }
            updateVariableControls();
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
     * Converts the stored combo index back to a category and sets it on the object. The name is
     * written only for the template category, so switching back to none leaves the object's
     * previous variable name unchanged. The dirty flag is cleared silently even when the selection
     * does not support variables.
     */
    synchronized public void retrieveContents(Object aRecord)
    {
        if(isDirty() == false)
        {
            return;
        }
        {
            PNode slideComponent = getSlideComponent();
            if(slideComponent instanceof SlideReviseValueInterface)
            {
                SlideReviseValueInterface srv = (SlideReviseValueInterface) slideComponent;
                int categoryValue = this.mapIndexCategory.getCategory(this.valueRepository.getInteger("category"));
                srv.setVariableCategory(categoryValue);
                // template category
                if(categoryValue == VariableConstants.CATEGORY_TEMPLATE)
                {
                    String name = this.valueRepository.getString("name");
                    srv.setVariableName(name);
                }
            }
        }
        setDirtySilent(false);
    }

    private void handleContentChanged(Object aSource)
    {
        if(this.selfEvent == true)
        {
            return;
        }
        boolean changed = false;
        if(aSource == this.category)
        {
            int current = this.valueRepository.getInteger("category");
            int value = this.category.getSelectedIndex();
            if(value != current)
            {
                this.valueRepository.put("category", value);
                // Rebuilding the controls makes the name row appear or disappear to match the
                // newly selected category.
                updateVariableControls();
                changed = true;
            }
        }
        else if(aSource == this.cellnameuser)
        {
            String value = this.cellnameuser.getText();
            String name = this.valueRepository.getString("name").trim();
            // The typed name is made unique for the selected object before the comparison, so the
            // stored value can differ from the typed text, and the field is not updated to show
            // that difference.
            value = SlideUtility.createUniqueReviseName(value, (SlideInterface) getSlideComponent());
            // An edit is stored only while the repository already holds a non-blank name;
            // updateVariableControls generates such a name whenever it creates the field.
            if(name.length() > 0)
            {
                if(SystemUtility.equalObject(name, value) == false)
                {
                    this.valueRepository.put("name", value);
                    changed = true;
                }
            }
        }
        if(changed == true)
        {
            setDirty(true);
        }
    }

    /**
     * Rebuilds the dynamic part of the panel: it removes the name row, refills the combo, selects
     * the stored index and, for the template category, adds a name row. A blank stored name is
     * replaced by a unique name derived from the localized component name, so the field never
     * starts empty. Errors are posted as status messages, and the panel is validated and repainted
     * afterwards so that added or removed rows show up.
     */
    private void updateVariableControls()
    {
        try
        {
            this.selfEvent = true;
            removeCellComponents();
            updateCategoryItems();
            // The stored index must lie within the item count just rebuilt; refreshContents keeps
            // it there by storing the value returned by getIndex.
            int currentCategory = this.valueRepository.getInteger("category");
            this.category.setSelectedIndex(currentCategory);
            int categoryValue = this.mapIndexCategory.getCategory(currentCategory);
            // template category
            if(categoryValue == VariableConstants.CATEGORY_TEMPLATE)
            {
                String name = this.valueRepository.getString("name");
                if(name == null || name.trim().length() == 0)
                {
                    SlideInterface slideComponent = (SlideInterface) getSlideComponent();
                    name = SlideUtility.createUniqueReviseName(AppEnv.getLocalizedString(slideComponent.getComponentName()), slideComponent);
                    this.valueRepository.put("name", name);
                }
                createCellNameUserComponent(name);
            }
        }
        catch(Throwable ex)
        {
            AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
        }
        finally
        {
            this.selfEvent = false;
        }
        this.panel.validate();
        this.panel.repaint();
    }

    /**
     * getComboBoxItems also rebuilds the index table, which keeps the items and the table in step.
     * Index 0 is selected as a default, which the caller then overrides.
     */
    private void updateCategoryItems()
    {
        try
        {
            this.category.removeAllItems();
            String[] items = this.mapIndexCategory.getComboBoxItems();
            for(int i = 0;
                    i < items.length;
                    i++)
            {
                this.category.addItem(items[i]);
            }
            this.category.setSelectedIndex(0);
        }
        catch(Throwable ex)
        {
            AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
        }
    }

    /**
     * Appends the label and field as the last rows of the panel and attaches the shared text
     * listener.
     */
    private void createCellNameUserComponent(String aValue)
    {
        this.cellNameLabel = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_NAME"));
        this.panel.add("br left hfill", this.cellNameLabel);
        this.cellnameuser = new BrushedMetalTextField();
        this.cellnameuser.setText(aValue);
        this.panel.add("br left hfill", this.cellnameuser);
        this.cellnameuser.addBrushedMetallTextListener(this.textListener);
    }

    /**
     * Nulls each field after removing it, so handleContentChanged stops matching events from a
     * discarded field and a second call removes nothing.
     */
    private void removeCellComponents()
    {
        if(this.cellNameLabel != null)
        {
            this.panel.remove(this.cellNameLabel);
            this.cellNameLabel = null;
        }
        if(this.cellnameuser != null)
        {
            this.panel.remove(this.cellnameuser);
            this.cellnameuser = null;
        }
    }

    /**
     * Returns the studio's current selection, or null when no studio handler is registered; the
     * result is cast to PNode so callers can walk the scene graph.
     */
    private PNode getSlideComponent()
    {
        StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler");
        if(studioObject != null)
        {
            return (PNode) studioObject.getSelected();
        }
        return null;
    }

    /**
     * Classifies the component once, at construction. The index table itself is filled only by
     * getComboBoxItems, which must be called before getCategory or getIndex.
     */
    private static class MapIndexCategory
    {
        private boolean isCellComponent;

        private boolean isTemplateComponent;

        // maps a combo box index to a variable category (0 none, 5 template)
        private int[] indexToCategory;

        /**
         * The ancestor walk starts at the component itself, so a SlideTemplate counts as being
         * inside a template.
         */
        MapIndexCategory(PNode aComponent)
        {
            this.isCellComponent = aComponent.getParent() instanceof PSlideCell;
            this.isTemplateComponent = false;
            PNode component = aComponent;
            while(component != null)
            {
                if(component instanceof SlideTemplate)
                {
                    this.isTemplateComponent = true;
                    break;
                }
                component = component.getParent();
            }
        }

        /**
         * There is no range check, so an index outside the table throws.
         */
        public int getCategory(int aIndex)
        {
            return this.indexToCategory[aIndex];
        }

        public boolean isCellComponent()
        {
            return this.isCellComponent;
        }

        /**
         * A linear search that returns the first matching index; a category not found in the table
         * falls back to index 0, the first item.
         */
        public int getIndex(int aCategory)
        {
            for(int i = 0;
                    i < this.indexToCategory.length;
                    i++)
            {
                if(aCategory == this.indexToCategory[i])
                {
                    return i;
                }
            }
            return 0;
        }

        /**
         * The cell and non-cell branches produce the same arrays, so the result depends only on
         * whether a template ancestor was found: inside a template there are two items (none and
         * template), and otherwise only the none item.
         */
        public String[] getComboBoxItems()
        {
            if(this.isCellComponent == true)
            {
                if(this.isTemplateComponent == true)
                {
                    this.indexToCategory = new int[] { 0, 5 };
                    return new String[] { AppEnv.getLocalizedString("ITEM_NO"), AppEnv.getLocalizedString("ITEM_TEMPLATE") };
                }
                else
                {
                    this.indexToCategory = new int[] { 0 };
                    return new String[] { AppEnv.getLocalizedString("ITEM_NO") };
                }
            }
            else
            {
                if(this.isTemplateComponent == true)
                {
                    this.indexToCategory = new int[] { 0, 5 };
                    return new String[] { AppEnv.getLocalizedString("ITEM_NO"), AppEnv.getLocalizedString("ITEM_TEMPLATE") };
                }
                else
                {
                    this.indexToCategory = new int[] { 0 };
                    return new String[] { AppEnv.getLocalizedString("ITEM_NO") };
                }
            }
        }
    }
}
