/*
 * Settings tab that edits the delete-confirm, tooltip, sticky and preview values of the
 * PersonalSettings object kept in the application state repository. initialize must run first
 * because it builds the widgets and attaches the listeners. refreshContents copies the stored
 * values into the current fields and into the widgets. handleContentChanged copies widget edits
 * back into those fields and marks the tab dirty, and retrieveContents writes the fields to
 * PersonalSettings only when the tab is dirty. The selfEvent flag is raised while the code sets
 * widgets itself, so the listeners ignore the events this produces.
 */
package ch.valsatra.allenium.client.organizer.module.adapter.dialog.nonmodal.settings;

import ch.valsatra.allenium.client.gui.brushed.combobox.BrushedComboBox;
import ch.valsatra.allenium.client.gui.brushed.label.BrushedMetalLabel;
import ch.valsatra.allenium.client.gui.brushed.panel.BrushedGrayMetalPanel;
import ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextField;
import ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextListener;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogTabPaneAdapter;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogValueRepository;
import ch.valsatra.allenium.client.organizer.manager.user.PersonalSettings;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.gui.layout.RiverLayout;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;
import ch.valsatra.util.Logging;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.border.EmptyBorder;

public class TabPanelPersonalSettings
    extends
    DialogTabPaneAdapter
{

	private static final long		serialVersionUID		= -1657447457633686353L;
	private transient boolean		deallocated;
	/**
	 * True only during refreshContents; every listener and handleContentChanged return at once
	 * while it is set.
	 */
	private transient boolean		selfEvent;


	private transient BrushedGrayMetalPanel			panel					= new BrushedGrayMetalPanel();

	private transient BrushedComboBox		confirm;
	private transient BrushedComboBox		tooltips;
	private transient BrushedMetalTextField	preview;
	private transient BrushedComboBox		sticky;
	
	private transient BrushedMetalTextListener	textListener;
	private transient ActionListener		actionListener;

	/**
	 * Last accepted values: retrieveContents writes these back, not the raw widget contents.
	 */
	private boolean currentConfirm;
	private boolean currentTooltip;
	private boolean currentSticky;
	private int currentPreview;


	public TabPanelPersonalSettings()
	{
		panel.setBorder(new EmptyBorder(0,0,0,0));
		setViewportView(panel);
		panel.setLayout(new RiverLayout());
	}

	
	
	/**
	 * Deallocate this instance.
	 */
	public void _deallocate()
	{
		if (!deallocated)
		{
			deallocated = true;
		}
	}



	protected void finalize()
	{
		_deallocate();

		try
		{
			super.finalize();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}



    public Icon getIcon()
    {
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_settings_21.gif");
    }



    public String getToolTip()
    {
        return AppEnv.getLocalizedString("TOOLTIP_PERSONALSETTINGS");
    }



	/**
	 * 
	 * @see ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogTabPaneAdapter#initialize(ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogValueRepository)
	 */
	public void initialize(DialogValueRepository aRepository)
	{
		super.initialize(aRepository);
		try
		{
			// Typed text is parsed only on accept or focus loss; contentChanged just marks the tab
			// dirty without updating currentPreview.
			textListener = new BrushedMetalTextListener()
			{
				
				public void accepted(Object aSource)
				{
					if (selfEvent)
					{
						return;
					}
					handleContentChanged(aSource);
					setAccepted();
				}

				
				public void contentChanged(Object aSource)
				{
					if (selfEvent)
					{
						return;
					}
					setDirty(true);
				}

				
				public void focusGained(Object aSource)
				{
				}

				
				public void focusLost(Object aSource)
				{
					if (selfEvent)
					{
						return;
					}
					handleContentChanged(aSource);
				}
			};

			// Combo boxes report through this listener, with the box itself as the event source
			// that handleContentChanged compares.
			actionListener = new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (selfEvent)
					{
						return;
					}
					handleContentChanged(e.getSource());
				}
			};
			
			BrushedMetalLabel 	label 		= new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_DELETE_CONFIRM"));
			panel.add("left hfill", label);
			// Each combo is filled from strListYesOrNo, so for all three of them index 0 means
			// disabled and index 1 means enabled.
			confirm = new BrushedComboBox(strListYesOrNo);
			panel.add("br left hfill", confirm);
			confirm.addActionListener(actionListener);

			label 		= new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_TOOLTIP"));
			panel.add("br left hfill", label);
			tooltips = new BrushedComboBox(strListYesOrNo);
			panel.add("br left hfill", tooltips);
			tooltips.addActionListener(actionListener);

			label 		= new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_STICKY"));
			panel.add("br left hfill", label);
			sticky = new BrushedComboBox(strListYesOrNo);
			panel.add("br left hfill", sticky);
			sticky.addActionListener(actionListener);
		
			label 		= new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_PREVIEW_TIME_S"));
			panel.add("br left hfill", label);
			preview = new BrushedMetalTextField();
			panel.add("br left hfill", preview);
			preview.addBrushedMetallTextListener(textListener);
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
			// Raised before the widgets are set so that the resulting action and text events are
			// ignored; the finally block clears it even if a call fails.
			selfEvent = true;
			PersonalSettings ps = (PersonalSettings)AppEnv.getStateRepository().get("PersonalSettings");
			// With no stored settings nothing is loaded, and the widgets and the dirty flag keep
			// their previous state.
			if (ps != null)
			{
				currentConfirm = ps.isDeleteConfirm();
				currentTooltip = ps.isTooltips();
				currentPreview = ps.getPreview();
				currentSticky = ps.isSticky();
			
				confirm.setSelectedIndex(currentConfirm?1:0);
				tooltips.setSelectedIndex(currentTooltip?1:0);
				preview.setText(Integer.toString(currentPreview));
				sticky.setSelectedIndex(currentSticky?1:0);
				
				// Freshly loaded values are not pending edits, so the dirty flag is cleared.
				setDirty(false);
			}
		}
		catch (Throwable ex)
		{
			// If this runs before initialize, the widgets are still null and the resulting
			// exception is only logged.
			Logging.logWarning(ex);
		}
		finally
		{
			selfEvent = false;
		}
	}



    public void retrieveContents(Object aRecord)
    {
    	// Nothing is written unless an edit has marked the tab dirty.
    	if (!isDirty())
    	{
    		return;
    	}
    	PersonalSettings ps = (PersonalSettings)AppEnv.getStateRepository().get("PersonalSettings");
    	if (ps != null)
    	{
    		ps.setDeleteConfirm(currentConfirm);
    		ps.setTooltips(currentTooltip);
    		ps.setPreview(currentPreview);
    		ps.setSticky(currentSticky);
    		// Saves the settings, then fires a repository event under the same "PersonalSettings"
    		// key for its listeners.
    		ps.saveWorkingset();
    		AppEnv.getStateRepository().fireStateRepositoryEvent("PersonalSettings", null);
   			setDirtySilent(false);
    	}
    }


    private void handleContentChanged(Object aSource)
    {
		if (selfEvent)
		{
			return;
		}
    	try
    	{
    		// Only the widget that raised the event is compared, and the tab turns dirty only if
    		// its value differs; for example, choosing enable on confirm while currentConfirm is
    		// false sets it to true and marks dirty.
    		boolean  changed = false;
    		if (aSource == confirm)
    		{
    			boolean value = confirm.getSelectedIndex() == 1;
    			if (value != currentConfirm)
    			{
    				currentConfirm = value;
    				changed = true;
    			}
    		}
    		else if (aSource == tooltips)
    		{
    			boolean value = tooltips.getSelectedIndex() == 1;
    			if (value != currentTooltip)
    			{
    				currentTooltip = value;
    				changed = true;
    			}
    		}
    		else if (aSource == sticky)
    		{
    			boolean value = sticky.getSelectedIndex() == 1;
    			if (value != currentSticky)
    			{
    				currentSticky = value;
    				changed = true;
    			}
    		}
    		else if (aSource == preview)
    		{
    			try
    			{
    				// Text "5" with currentPreview 3 stores 5 and marks dirty; text such as "abc"
    				// or an empty field throws NumberFormatException.
    				int value = Integer.parseInt(preview.getText());
    				if (value != currentPreview)
    				{
    					currentPreview = value;
	    				changed = true;
    				}
    			}
    			catch (Throwable ex)
    			{
    				// On a bad number every widget and current field is reloaded from the stored
    				// settings, which also drops other unsaved edits and clears the dirty flag;
    				// then the error is reported and focus returns to the field.
    				refreshContents();
    				AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
    				preview.requestFocus();
    			}
    		}
    		if (changed)
    		{
    			setDirty(true);
    		}
    	}
    	catch (Throwable ex)
    	{
    		AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
    	}
    }
    



	/**
	 * Entry order is the boolean encoding: refreshContents and handleContentChanged treat index 1
	 * as true and index 0 as false.
	 */
	private static final String[] strListYesOrNo =
	{
		AppEnv.getLocalizedString("ITEM_DISABLE"),
		AppEnv.getLocalizedString("ITEM_ENABLE"),
	};



}
