/*
 * Shows node search results in a single-selection table and, when a row is selected, asks the
 * module tree to expand down to that node. The constructor installs a SearchResultDialogModel for
 * size, icon, title and bounds key. It then wraps a SearchResultTableModel in a JTable with
 * per-column renderers and widths, puts the table in a scroll pane and shows the dialog. The
 * selection listener reads the shared deallocated flag, so selection changes after _deallocate do
 * nothing. Errors while expanding are reported as status events instead of being thrown.
 */
package ch.valsatra.allenium.client.organizer.module.adapter.dialog.nonmodal.searchresult;

import talnora.protocol.node.AcpNodeSearchInfo;

import ch.valsatra.allenium.client.gui.brushed.table.renderer.MultilineTextRenderer;
import ch.valsatra.allenium.client.gui.brushed.table.renderer.TextRenderer;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogModelInterface;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogPanel;
import ch.valsatra.allenium.client.organizer.dialog.nomodal.DefaultDialogPaneModel;
import ch.valsatra.allenium.client.organizer.panel.tree.model.ModelTreeNodeMap;
import ch.valsatra.allenium.gui.GuiConstants;
import ch.valsatra.collection.TLongProcedure;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;
import ch.valsatra.util.Deallocate;
import ch.valsatra.util.SystemUtility;

import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SearchNodeResultDialog
		extends
		DialogPanel
		implements
		Deallocate
{
	private static final long	serialVersionUID	= 1107657966968963428L;
	/**
	 * Set by _deallocate and read by the selection listener, which then ignores further selection
	 * events.
	 */
	private transient boolean	deallocated;
	private JTable				table;
	private SearchResultTableModel model;


	public SearchNodeResultDialog(ArrayList<AcpNodeSearchInfo> aList)
			throws
			InstantiationException,
			IllegalAccessException
	{
		setModel(new SearchResultDialogModel(this));
		model = new SearchResultTableModel(aList);
		table = new JTable(model);
		table.setOpaque(false);
		table.setFont(GuiConstants.PLAIN_FONT);
		table.setColumnSelectionAllowed(false);
		// Columns keep their preferred widths instead of being stretched to the viewport; the
		// horizontal scroll bar added below covers any overflow.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		ListSelectionModel selectmodel = table.getSelectionModel();
		selectmodel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		selectmodel.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				try
				{
					if (deallocated)
					{
						return;
					} 
					// bring that part of the structure into the visible area
					int selectedEntry = table.getSelectedRow();
					if (selectedEntry >= 0)
					{
						AcpNodeSearchInfo info = model.getSearchNodeInfo(selectedEntry);
						
						if (info != null)
						{
							// Builds a comma-separated id list: the ids in info.path in iteration
							// order, then the node's own id; for example path 3, 7 and node id 12
							// give "3,7,12", and an empty path gives just "12".
							final StringBuffer sb = new StringBuffer();
							info.path.forEach(new TLongProcedure()
							{
								public boolean execute(long value)
								{
									if (sb.length() > 0)
									{
										sb.append(',');
									}
									sb.append(value);
									return true;
								}
							});
							if (sb.length()>0)
							{
								sb.append(',');
							}
							sb.append(info.node.getId());
							// The tree model is fetched by the "ModuleTree" key on each selection;
							// a wrong stored type raises ClassCastException and a null result
							// fails on the next call, and both are caught below.
							ModelTreeNodeMap treemodel = (ModelTreeNodeMap) AppEnv.getStateRepository().get("ModuleTree");
							treemodel.expandTreePath(sb.toString());
						}
					}
					}
				catch (Throwable ex)
				{
					// Any failure, including from the tree lookup, is posted as a status message
					// event instead of escaping the Swing listener.
					AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
				}
			}
		});
		
		TableColumnModel tcm = table.getColumnModel();
		// One TextRenderer instance serves both the type and the name columns, while the comment
		// column gets a multiline renderer.
		TextRenderer	textRenderer = new TextRenderer();
		
		TableColumn cm = tcm.getColumn(SearchResultTableModel.COLUMN_TYPE);
		cm.setCellRenderer(textRenderer);
		cm.setPreferredWidth(80);

		cm = tcm.getColumn(SearchResultTableModel.COLUMN_NAME);
		cm.setCellRenderer(textRenderer);
		cm.setPreferredWidth(150);

		cm = tcm.getColumn(SearchResultTableModel.COLUMN_COMMENT);
		MultilineTextRenderer multilineRenderer = new MultilineTextRenderer();
		cm.setCellRenderer(multilineRenderer);
		cm.setPreferredWidth(150);

		JScrollPane scrollPane	= new JScrollPane(table); 
	    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.getViewport().setOpaque(false);
		scrollPane.setOpaque(false);
		scrollPane.setBorder(new javax.swing.border.SoftBevelBorder(SoftBevelBorder.LOWERED));
		scrollPane.setVerticalScrollBar(new JScrollBar()); 
		scrollPane.setHorizontalScrollBar(new JScrollBar(JScrollBar.HORIZONTAL));

		this.setTree(scrollPane);
		
		centerDialog();
        
		// The dialog shows itself at the end of construction, so callers receive a dialog that is
		// already visible.
		this.setVisible(true);
	}

	
	
	/**
	 * Deallocate this instance.
	 */
	public void _deallocate()
	{
		// Only the first call flips the flag; the superclass release still runs on every call,
		// including the one made from finalize.
		if (!deallocated)
		{
			deallocated = true;
			
		}

		super._deallocate();
	}
	


	protected void finalize()
	{
		_deallocate();

		super.finalize();
	}



	/**
	 * Dialog model for the search result dialog.
	 */
	private static class SearchResultDialogModel
			extends
			DefaultDialogPaneModel
	{

		/**
		 * Ctor.
		 * 
		 * @param aDialog Associated dialog.
		 */
		public SearchResultDialogModel(SearchNodeResultDialog aDialog)
				throws
				InstantiationException,
				IllegalAccessException
		{
			super(aDialog);
		}



		public int getMiddlePanelType()
		{
			return DialogModelInterface.TYPE_COMPONENT;
		}



		/**
		 * 
		 * @see ch.valsatra.allenium.client.organizer.dialog.nomodal.DefaultDialogPaneModel#getModuleType()
		 */
		public String getModuleType()
		{
			return "";
		}



		/**
		 * 
		 * @see ch.valsatra.allenium.client.organizer.dialog.nomodal.DefaultDialogPaneModel#getDefaultHeight()
		 */
		protected int getDefaultHeight()
		{
			return SearchDialogConstants.HEIGHT;
		}



		/**
		 * 
		 * @see ch.valsatra.allenium.client.organizer.dialog.nomodal.DefaultDialogPaneModel#getDefaultWidth()
		 */
		protected int getDefaultWidth()
		{
			return SearchDialogConstants.WIDTH;
		}



		protected String getWorkingsetBoundsName()
		{
			// A fixed key, so every search result dialog shares the same stored bounds.
			return "nodesearch.bounds";
		}



		public ImageIcon getFrameIcon()
		{
			// The icon is loaded from the resource path again on every call.
			return SystemUtility.loadImageFromResource(SearchDialogConstants.FRAME_IMAGE);
		}



		public String getFrameTitle()
		{
			return AppEnv.getLocalizedString("TITLE_SEARCHRESULT");
		}

	}



}
