/*
 * A non-modal dialog showing a tree of node records in which only nodes whose type is in the given
 * list can be chosen, next to a slide preview. Preview events from the info bus load the slide for
 * the announced node. A one-shot timer then clears the preview after the number of seconds set in
 * the personal settings. The handler stored under ACTION_INSERT_OBJECT in the state repository is
 * told when the select button is pressed and when the dialog is torn down.
 */
package ch.valsatra.allenium.client.organizer.module.archive.dialog.nonmodal.objectinsert;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogModelInterface;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogPanel;
import ch.valsatra.allenium.client.gui.toolbox.handler.DialogHandlerInterface;
import ch.valsatra.allenium.client.organizer.dialog.nomodal.DefaultDialogModel;
import ch.valsatra.allenium.client.organizer.manager.user.PersonalSettings;
import ch.valsatra.allenium.client.organizer.module.adapter.dialog.modal.objectselect.ObjectSelectTreeModel;
import ch.valsatra.allenium.client.organizer.module.archive.ArchiveSlideManager;
import ch.valsatra.allenium.client.organizer.panel.tree.NodeRecordTreePanel;
import ch.valsatra.allenium.client.organizer.panel.tree.events.ShowPreviewEvent;
import ch.valsatra.allenium.gui.tree.TreeFilterInterface;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.infobus.InfoBusEvent;
import ch.valsatra.runtime.infobus.InfoBusListener;
import ch.valsatra.util.SystemUtility;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.Timer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class ObjectInsertDialog extends DialogPanel {

	private static final long serialVersionUID = 8098255396971947728L;

	private transient boolean deallocated;
	private transient NodeRecordTreePanel treePanel;
	private transient ArchiveSlideManager manager;
	private int[] objectTypeList;
	private transient ObjectSelectTreeModel treeModel;
	private long currentId;
	private transient InfoBusListener previewListener;
	private transient Timer previewClearTimer;

	/**
	 * The model is set before the frame bounds, and the manager is created before the listener is
	 * registered, because each event calls setSlide with that manager. The dialog shows itself at
	 * the end of construction.
	 */
	public ObjectInsertDialog(int[] aObjectTypeList)
			throws InstantiationException, IllegalAccessException 
	{
		super();
		this.objectTypeList = aObjectTypeList;
		this.setModel(new ObjectSelectorDialogModel(this));
		this.model.setInitialFrameBounds();

		this.setTree(createTreePanel());
		manager = new ArchiveSlideManager();
		
		previewListener = new InfoBusListener() {
			@Override
			public void processInfoBusEvent(InfoBusEvent evt) 
			{
				if (deallocated) 
				{
					return;
				}
				ShowPreviewEvent sev = (ShowPreviewEvent) evt;
				// Repeated events for the node already shown are dropped, so they neither reload
				// the slide nor restart the timer.
				if (currentId == sev.getNodeId()) 
				{
					return;
				}
				currentId = sev.getNodeId();
				// An id of 0 loads no slide, but the clear timer is still restarted.
				if (currentId != 0L) 
				{
					setSlide(currentId, manager);
				}
				restartPreviewTimer();
			}
		};
		AppEnv.infoBus.addInfoBusListener(
				ShowPreviewEvent.class, 
				previewListener);
		
		setVisible(true);
	}

	/**
	 * The flag is set first, so a second call, such as from finalize after an explicit call,
	 * returns at once. The timer, tree panel, tree model and listener are released before the
	 * close handler is told.
	 */
	public void _deallocate() 
	{
		if (deallocated) 
		{
			return;
		}
		deallocated = true;

		super._deallocate();
		
		stopPreviewTimer();

		if (treePanel != null) 
		{
			treePanel._deallocate();
		}
		
		if (treeModel != null) 
		{
			treeModel._deallocate();
		}
		
		if (previewListener != null) 
		{
			AppEnv.infoBus.removeInfoBusListener(
					ShowPreviewEvent.class,
					previewListener);
		}

		// get an object for a given state from StateRepository
		Object sr = AppEnv.getStateRepository().get("ACTION_INSERT_OBJECT");

		if (sr != null) 
		{
			// cast object to specialized type
			DialogHandlerInterface handler = (DialogHandlerInterface) sr;
			// call method
			handler.dialogClosed();
		}
	}

	protected void finalize() 
	{
		_deallocate();
		try 
		{
			super.finalize();
		} catch (Throwable e) 
		{
		}
	}

	/**
	 * Each node's user object is cast to AcpNodeRecord. A node is enabled only when its type
	 * appears in objectTypeList; for example, with {3, 7}, a node of type 5 is disabled. A node is
	 * selectable exactly when it is enabled.
	 */
	private NodeRecordTreePanel createTreePanel() 
	{
		this.treePanel = new NodeRecordTreePanel();
		this.treePanel.setPreferredSize(new Dimension(300, 300));
		
		treeModel = new ObjectSelectTreeModel();
		treePanel.setModel(treeModel);

		treePanel.getTree().setNodeFilter(new TreeFilterInterface() 
			{
				public boolean isDisabled(DefaultMutableTreeNode aNode) 
				{
					int type = ((AcpNodeRecord) aNode.getUserObject()).getType();
					for (int i = 0; i < objectTypeList.length; i++) 
					{
						if (objectTypeList[i] == type) 
						{
							return false;
						}
					}
					return true;
				}

				public boolean isSelectable(DefaultMutableTreeNode aNode) 
				{
					return (!isDisabled(aNode));
				}
			});

		// The model needs the tree before load fills it.
		treeModel.setTree(treePanel.getTree());
		treeModel.load();

		return treePanel;
	}

	/**
	 * The timer is nulled so that the next restart builds a new one with the current settings
	 * delay.
	 */
	private void stopPreviewTimer() 
	{
		if (previewClearTimer != null) 
		{
			this.previewClearTimer.stop();
			this.previewClearTimer = null;
		}
	}

	/**
	 * Reusing the running timer means each new preview pushes the clear time back by the full
	 * delay.
	 */
	public void restartPreviewTimer() 
	{
		if (previewClearTimer != null) 
		{
			this.previewClearTimer.restart();
		} 
		else 
		{
			startPreviewTimer();
		}
	}


	private void startPreviewTimer() 
	{
		PersonalSettings ps = (PersonalSettings) AppEnv.getStateRepository().get(
				"PersonalSettings");
		
		if (ps != null) 
		{
			// The delay is in seconds, so 5 gives 5000 ms. A zero or negative delay, or missing
			// settings, creates no timer, and the preview stays.
			int delay = ps.getPreview();
			if (delay > 0) 
			{
				previewClearTimer = new Timer(delay*1000, new ActionListener() 
					{
						public void actionPerformed(ActionEvent e) 
						{
							// currentId goes back to 0, so a later event for the same node shows
							// its slide again instead of being dropped.
							currentId = 0L;
							setSlide(0L, manager);
						}
					});
				previewClearTimer.setRepeats(false);
				previewClearTimer.start();
			}
		}
	}
	
	/**
	 * Remembers the path of the selected node in the model. It returns a new empty record, never
	 * null, when nothing is selected or the node holds no AcpNodeRecord.
	 */
	public AcpNodeRecord getSelectedRecord() 
	{
		DefaultMutableTreeNode currentTreeNode = treeModel
				.getSelectedTreeNode();
		if (currentTreeNode != null) 
		{
			treeModel.saveTreePath(new TreePath(currentTreeNode.getPath()));
			Object record = currentTreeNode.getUserObject();
			if (record instanceof AcpNodeRecord) 
			{
				return (AcpNodeRecord) record;
			}
		}
		return new AcpNodeRecord();
	}
	
	/**
	 * Supplies the tree-with-preview layout, a single localized select button, the frame title and
	 * icon, and the bounds key with its default size for the enclosing dialog.
	 */
	private class ObjectSelectorDialogModel extends DefaultDialogModel 
	{
		private boolean deallocated;
		
		public ObjectSelectorDialogModel(DialogPanel aDialog)
				throws InstantiationException, IllegalAccessException 
		{
			super(aDialog);
		}
		
		public void _deallocate() 
		{
			if (deallocated) 
			{
				return;
			}
			deallocated = true;
		}
		
		protected void finalize() 
		{
			_deallocate();
			try 
			{
				super.finalize();
			} catch (Throwable e) 
			{
			}
		}
		
		public int getMiddlePanelType() 
		{
			return DialogModelInterface.TYPE_TREE_PREVIEW;
		}
		
		public String[] getButtonText() 
		{
			return new String[] 
			      { AppEnv.getLocalizedString("BUTTON_SELECT") };
		}
		
		public String getModuleType() 
		{
			return "";
		}
		
		public ImageIcon getFrameIcon() 
		{
			return SystemUtility
					.loadImageFromResource(ObjectInsertDialogConstants.FRAME_IMAGE);
		}
		
		public String getFrameTitle() 
		{
			return AppEnv.getLocalizedString("TITLE_OBJECT_SELECTOR");
		}
		
		protected String getWorkingsetBoundsName() 
		{
			return "objectselector.bounds";
		}
		
		protected int getDefaultWidth() 
		{
			return ObjectInsertDialogConstants.WIDTH;
		}
		
		protected int getDefaultHeight() 
		{
			return ObjectInsertDialogConstants.HEIGHT;
		}
		
		/**
		 * The button text is ignored; any press reports acceptance to the handler, if one is
		 * registered.
		 */
		public void doButtonEngaged(String aText) 
		{
			// get an object for a given state from StateRepository
			Object sr = AppEnv.getStateRepository().get("ACTION_INSERT_OBJECT");
			if (sr != null) 
			{
				// cast object to specialized type
				DialogHandlerInterface handler = (DialogHandlerInterface) sr;
				// call method
				handler.dialogAccepted();
			}
		}

		public void setTabPanes(Class<?>[] aTabPaneList) 
		{
			// do nothing
		}
	}
}
