/*
 * Opens a non-modal dialog that shows the components of the current slide as a tree. The
 * constructor installs a nested dialog model, which sets the frame bounds, icon and title and
 * builds the tree panel, then shows the tree and clears the bottom area. _deallocate releases the
 * dialog once: it tells the registered slide-tree action handler that the dialog closed and frees
 * the tree panel.
 */
package ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.slidetree;

import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogModelInterface;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogPanel;
import ch.valsatra.allenium.client.gui.toolbox.handler.DialogHandlerInterface;
import ch.valsatra.allenium.client.organizer.dialog.nomodal.DefaultDialogModel;
import ch.valsatra.allenium.client.organizer.manager.module.ModuleManager;
import ch.valsatra.allenium.gui.tree.TreeFilterInterface;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.Logging;
import ch.valsatra.util.SystemUtility;

import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

public class SlideComponentDialog extends DialogPanel
{
	
	// ====================================================
	//  Other  ==============================================
	//
	private transient boolean deallocated;
	private transient SlideComponentTreePanel treePanel;
	
	// ==================================================================================
	//
	//  Constructor
	//
	// ----------------------------------------------------------------------------------
	
	public SlideComponentDialog() throws InstantiationException, IllegalAccessException
	{
		super();
		// The model has to be set first, because the calls below read it through the inherited
		// field.
		setModel(new SlideComponentDialogModel(this));
		
		model.setInitialFrameBounds();
		model.setEditable(true);
		treePanel = ((SlideComponentDialogModel) model).createTree();
		setTree(treePanel); 
		// Removes whatever the base panel placed in the bottom area, leaving the dialog with the
		// tree alone.
		bottom.removeAll();
		setVisible(true);
	}
	
	// ==================================================================================
	//
	//  Core Implementation
	//
	// ----------------------------------------------------------------------------------
	
	public void _deallocate()
	{
		if (!deallocated)
		{
			deallocated = true;
			// The flag is raised before the cleanup steps, so a repeated call, for example from
			// finalize, does nothing.
			super._deallocate();
			// The handler comes from the shared state repository, and the close notice is skipped
			// if none is registered.
			DialogHandlerInterface handler = (DialogHandlerInterface) AppEnv.getStateRepository().get("ACTION_SLIDE_COMPONENT_TREE");
			if (handler!=null) handler.dialogClosed();
			if (treePanel!=null)
			{
				treePanel._deallocate();
			}
		}
	}
	
	protected void finalize()
	{
		_deallocate();
		try
		{
			super.finalize();
		}
		catch (Throwable e) { throw new RuntimeException(); }
	}
	
	// --------------------------------------------------------------------------
	//
	//  Inner Classes
	//
	// --------------------------------------------------------------------------
	
	//=========================================================================
	//
	//   DialogModel
	//
	//=========================================================================
	
	static class SlideComponentDialogModel extends DefaultDialogModel
	{
		
		/**
		 * Read by the tree selection listener built in createTree, which ignores events once this
		 * model is deallocated.
		 */
		transient boolean deallocated;
		
		public SlideComponentDialogModel(DialogPanel aDialog)
		{
			super(aDialog);
		}
		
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
			catch (Throwable e) {}
		}
		
		
		
		public int getMiddlePanelType()
		{
			return DialogModelInterface.TYPE_TREE;
		}
		
		public String[] getButtonText()
		{
			return new String[]{AppEnv.getLocalizedString("BUTTON_SELECT")};
		}
		
		/**
		 * Pressing the select button runs no action.
		 */
		public void doButtonEngaged(String aText)
		{
			
		}
		
		
		
		public String getModuleType()
		{
			ModuleManager mm = (ModuleManager) AppEnv.getStateRepository().get(ModuleManager.class.getSimpleName());
			if (mm!=null)
			{
				return mm.getModuleType();
			}
			// Returns an empty string when no ModuleManager is registered in the state repository.
			return "";
		}
		
		public ImageIcon getFrameIcon() {
			return SystemUtility.loadImageFromResource("/resources/organizer/icon.jpg");
		}
		
		public String getFrameTitle()
		{
			return AppEnv.getLocalizedString("TITLE_SLIDE_C0MPONENTS");
		}
		
		/**
		 * Fixed name given to the base model for the frame bounds; the default size of 300 by 400
		 * follows below.
		 */
		protected String getWorkingsetBoundsName()
		{
			return "slidecomponent.bounds";
		}
		
		protected int getDefaultWidth()
		{
			return 300;
		}
		
		protected int getDefaultHeight()
		{
			return 400;
		}
		
		/**
		 * Does nothing, since this dialog shows a tree and no tab panes.
		 */
		public void setTabPanes(Class[] aTabPaneList)
		{
			
		}
		
		private SlideComponentTreePanel createTree()
		{
			SlideComponentTreePanel treePanel = new SlideComponentTreePanel();
			
			treePanel.setPreferredSize(new Dimension(300, 300));
			
			SlideComponentTreeModel treeModel = new SlideComponentTreeModel();
			treePanel.setModel(treeModel);
			
			// Every node is reported enabled and selectable.
			treePanel.getTree().setNodeFilter(new TreeFilterInterface()
			{
				public boolean isDisabled(DefaultMutableTreeNode aNode)
				{
					return false;
				}
				
				public boolean isSelectable(DefaultMutableTreeNode aNode)
				{
					return true;
				}
				
			});
			treePanel.getTree().addTreeSelectionListener(new TreeSelectionListener()
			{
				public void valueChanged(TreeSelectionEvent event)
				{
					if (deallocated)  return;
					
					try
					{
						javax.swing.tree.TreePath path = event.getNewLeadSelectionPath();
						if (path!=null)
						{
							javax.swing.tree.DefaultMutableTreeNode lastPathComponent = (javax.swing.tree.DefaultMutableTreeNode)path.getLastPathComponent();
						}
					}
					catch (Throwable ex)
					{ 
						Logging.logWarning(ex);
					}
					
				}
			});
			
			// Loaded after the filter and the selection listener are attached.
			treeModel.load(treePanel.getTree());
			return treePanel;
		}
	}
	
}
