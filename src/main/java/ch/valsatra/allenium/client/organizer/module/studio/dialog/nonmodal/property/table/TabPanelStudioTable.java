/*
 * Edits the table properties of the slide component selected in the studio, as a tab page of a
 * non-modal property dialog. The constructor builds the panel and the listeners, initialize
 * creates the type and alignment combo boxes and the row-count field, and refreshContents reads
 * the selected PSlideTable into the shared value repository and the widgets. User edits pass
 * through handleContentChanged, which stores changed values and marks the page dirty.
 * retrieveContents writes the repository values back onto the table, its TableLayoutManager and a
 * new table-type adapter. createTabComponents swaps the lower widgets to match the chosen type.
 */
package ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property.table;

import ch.valsatra.allenium.client.gui.brushed.combobox.BrushedComboBox;
import ch.valsatra.allenium.client.gui.brushed.label.BrushedMetalLabel;
import ch.valsatra.allenium.client.gui.brushed.panel.BrushedGrayMetalPanel;
import ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextField;
import ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextListener;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogTabPaneAdapter;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogValueRepository;
import ch.valsatra.allenium.client.organizer.module.studio.handler.slide.StudioSlideHandler;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.allenium.media.pslide.component.PSlideTable;
import ch.valsatra.allenium.media.pslide.layout.TableLayoutManager;
import ch.valsatra.allenium.media.pslide.model.table.ModelTable;
import ch.valsatra.allenium.media.pslide.model.table.ModelTableTypeAdapter;
import ch.valsatra.allenium.media.pslide.model.table.ModelTableTypePlain;
import ch.valsatra.gui.layout.RiverLayout;
import ch.valsatra.runtime.ValsaTraException;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.border.EmptyBorder;

public class TabPanelStudioTable extends DialogTabPaneAdapter
{
	
	private static final long	serialVersionUID	= 475230982791221851L;
	
	// ====================================================
	// =============  Other  ===============================
	//
	private transient BrushedGrayMetalPanel panel = new BrushedGrayMetalPanel();
	/**
	 * Set once by _deallocate; every listener checks it first and then ignores the event.
	 */
	private transient boolean deallocated;
	/**
	 * True while refreshContents sets widget values itself, so the events this fires are not taken
	 * as user edits.
	 */
	private transient boolean selfEvent;
	
	private transient BrushedMetalTextListener textListener;
	private transient ActionListener actionListener;
	
	// ====================================================
	// =============  Ui Components  =======================
	//
	private transient BrushedComboBox type;
	private transient BrushedComboBox alignment;
	private transient BrushedMetalTextField rows;
	/**
	 * Widgets added by createTabComponents, kept so that the next call can remove exactly these
	 * before adding new ones.
	 */
	private transient ArrayList<JComponent> components;
	
	// ==================================================================================
	//
	//  Constructor
	//
	// ----------------------------------------------------------------------------------
	
	public TabPanelStudioTable()
	{
		super();
		panel.setBorder(new EmptyBorder(0,0,0,0));
		setViewportView(panel);
		panel.setLayout(new RiverLayout());
		components = new ArrayList<JComponent>();
		
		// Text field protocol: contentChanged only marks the page dirty on each keystroke, while
		// accepted and focusLost commit the value through handleContentChanged.
		textListener = new BrushedMetalTextListener(){
			public void accepted(Object aSource)
			{
				if (deallocated)  return;
				handleContentChanged(aSource);
				// Committed first, so that an invalid value is already reverted before the field
				// is set accepted.
				setAccepted();
			}
			
			public void contentChanged(Object aSource)
			{
				if (deallocated)  return;
				setDirty(true);
			}
			
			public void focusGained(Object aSource) { }
			
			public void focusLost(Object aSource)
			{
				if (deallocated)  return;
				handleContentChanged(aSource);
			}
		};
		
		// Both combo boxes share this listener; handleContentChanged tells them apart by the event
		// source.
		actionListener = new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				if (deallocated)  return;
				handleContentChanged(e.getSource());
			}
		};
		
	}
	
	
	// ==================================================================================
	//
	//  Core Implementation
	//
	// ----------------------------------------------------------------------------------
	
	// --------------------------------------------------------------------------
	//  Deallocation
	// --------------------------------------------------------------------------
	
	public void _deallocate()
	{
		// Only raises the flag; the widgets and listeners stay in place but become inert.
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
		catch (Throwable e) {}
	}
	
	public Icon getIcon()
	{
		return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_table_21.gif");
	}
	
	public String getToolTip()
	{
		return AppEnv.getLocalizedString("TOOLTIP_TABLE");
	}
	
	// --------------------------------------------------------------------------
	//  Initialization of Subcomponents
	// --------------------------------------------------------------------------
	
	public void initialize(DialogValueRepository aRepository)
	{
		// Must run before refreshContents or createTabComponents, which both use the widgets
		// created here.
		super.initialize(aRepository);
		BrushedMetalLabel label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_TYPE"));
		panel.add("br left hfill",label);
		type = new BrushedComboBox(new String[]{AppEnv.getLocalizedString("ITEM_PLAIN"),
				AppEnv.getLocalizedString("ITEM_FIXED_ROWS")});
		panel.add("br left hfill",type);
		type.addActionListener(actionListener);
		
		alignment = new BrushedComboBox(new String[]{AppEnv.getLocalizedString("ITEM_TOP"),
				AppEnv.getLocalizedString("ITEM_CENTER"),
				AppEnv.getLocalizedString("ITEM_BOTTOM")
		});
		alignment.addActionListener(actionListener);
		
		rows = new BrushedMetalTextField();
		rows.addBrushedMetallTextListener(textListener);
	}
	
	public void refreshContents()
	{
		try
		{
			// Reset in the finally block, so a failure while reading cannot leave user edits
			// blocked.
			selfEvent = true;
			
			StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler");
			PSlideTable table = (PSlideTable) studioObject.getSelected();
			
			int currentType = 0;
			int currentAlignment = 0;
			
			// Defaults shown in the widgets when nothing is selected; in that case the repository
			// is left unchanged.
			int currentRows = 1;
			if (table!=null)
			{
				if (table.getLayout() instanceof TableLayoutManager)
				{
					TableLayoutManager tlm = (TableLayoutManager) table.getLayout();
					// maps the layout's row alignment to the combo box index
					switch (tlm.getRowAlignment())
					{
					case 0:
						// Layout value 0 shows as index 1, value 3 as index 2, and any other value
						// as index 0; retrieveContents applies the reverse mapping.
						currentAlignment = 1;
						break;
					case 3:
						currentAlignment = 2;
						break;
					default:
						break;
					}
				}
				valueRepository.put("alignment", Integer.valueOf(currentAlignment));
				// Type and rows are always reset to plain and 1 here rather than read from the
				// table.
				currentType = 0;
				currentRows = 1;
				valueRepository.put("type", Integer.valueOf(currentType));
				valueRepository.put("rows", Integer.valueOf(currentRows));
			}
			
			type.setSelectedIndex(currentType);
			alignment.setSelectedIndex(currentAlignment);
			rows.setText(Integer.toString(currentRows));
			// Rebuilt after the type index is set, because the widgets it adds depend on that
			// index.
			createTabComponents();
		}
		finally
		{
			selfEvent = false;
		}
	}
	
	public void retrieveContents(Object aRecord)
	{
		StudioSlideHandler studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler");
		if (studioObject!=null)
		{
			if (studioObject.getSelected() instanceof PSlideTable)
			{
				PSlideTable table = (PSlideTable) studioObject.getSelected();
				ModelTable model = (ModelTable) table.getModel();
				table.setObjectName(valueRepository.getString("objectName"));
				// The "hidden" entry holds 0 for a visible component; any other number hides it.
				table.setCompVisible(valueRepository.getInteger("hidden")==0);
				if (table.getLayout() instanceof TableLayoutManager)
				{
					
					TableLayoutManager tlm = (TableLayoutManager) table.getLayout();
					// maps the combo box index back to the layout's row alignment
					switch (valueRepository.getInteger("alignment"))
					{
					case 1:
						tlm.setRowAlignment(0);
						break;
					case 2:
						tlm.setRowAlignment(3);
						break;
					default:
						// Any other index, including 0, gives alignment 1, so index 0 maps to
						// layout value 1 even though refreshContents shows only layouts other than
						// 0 and 3 as index 0.
						tlm.setRowAlignment(1);
						break;
					}
				}
				
				ModelTableTypeAdapter mta = null;
				// Only type 0 builds an adapter; for type 1 mta stays null, and null is still
				// passed to setTableType.
				switch (valueRepository.getInteger("type"))
				{
				case 0:
					mta = new ModelTableTypePlain(model);
					break;
				}
				if (mta!=null)
				{
					// Sort cells, sort mode and the duplicate setting come from repository entries
					// that this page never writes.
					mta.setSort((String[]) valueRepository.get("sortcell"),valueRepository.getInteger("sortmode"));
					mta.setRemoveDuplicated(valueRepository.getString("duplicated"));
				}
				model.setTableType(mta);
				// Runs after the adapter is attached to the model.
				if (mta!=null) mta.updateTableRowCount();
				
			}
		}
	}
	
	// ==================================================================================
	//
	//  implementation helpers
	//
	// ----------------------------------------------------------------------------------
	
	private void handleContentChanged(Object aSource)
	{
		// Drops the events fired by refreshContents setting the widgets.
		if (selfEvent)  return;
		boolean changed = false;
		if (aSource==type)
		{
			int value = type.getSelectedIndex();
			int current = valueRepository.getInteger("type");
			if (value!=current)
			{
				valueRepository.put("type", Integer.valueOf(value));
				// A new type changes which widgets belong below the type box, so they are rebuilt
				// right away.
				createTabComponents();
				changed = true;
			}
		}
		else if (aSource==alignment)
		{
			int value = alignment.getSelectedIndex();
			int current = valueRepository.getInteger("alignment");
			if (value!=current)
			{
				valueRepository.put("alignment", Integer.valueOf(value));
				changed = true;
			}
			
		}
		else if (aSource==rows)
		{
			try
			{
				int value = Integer.parseInt(rows.getText());
				int current = valueRepository.getInteger("rows");
				// Counts below 1 are rejected like unparsable text: for example "0" raises error
				// 1007 and "abc" fails parsing, and both go to the catch below.
				if (value<1) throw new ValsaTraException(1007);
				if (value!=current)
				{
					valueRepository.put("rows", Integer.valueOf(value));
					changed = true;
				}
			}
			catch (Throwable ex)
			{
				AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
				// Shows the error on the status bus and restores the last stored count, so the
				// field never keeps a rejected value.
				rows.setText(Integer.toString(valueRepository.getInteger("rows")));
			}
			
		}
		// Marks the page dirty only if a stored value actually changed; picking the same index
		// again does nothing.
		if (changed) setDirty(true);
	}
	
	private void createTabComponents()
	{
		for (JComponent c:components)
		{
			panel.remove(c);
		}
		components.clear();
		
		// Index 0 (plain) shows the row-alignment box; any other index shows the row-count field.
		if (type.getSelectedIndex()==0)
		{
			BrushedMetalLabel label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_ROWALIGNMENT"));
			panel.add("br left hfill",label);
			components.add(label);
			panel.add("br left hfill",alignment);
			components.add(alignment);
		}
		else
		{
			BrushedMetalLabel label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_ROWCOUNT"));
			panel.add("br left hfill",label);
			components.add(label);
			panel.add("br left hfill",rows);
			components.add(rows);
		}
		// Needed after adding and removing children so that the layout and the screen show the new
		// widgets.
		panel.validate();
		panel.repaint();
	}

}
