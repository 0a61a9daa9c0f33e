/*
 * Keeps a Swing tree model in step with server node records. Top-level nodes and the children of
 * each node are loaded lazily by batch jobs that report back through the process callbacks. A
 * NodeMap ties each record id to the tree nodes that show it. Info-bus listeners turn insert,
 * copy, link, delete, move, sort, bulk-insert and update requests into edits of the tree. A node
 * whose children are not loaded yet carries one placeholder child whose record has type -1. The
 * deallocated flag makes job callbacks that arrive after _deallocate do nothing.
 */
package ch.valsatra.allenium.client.organizer.panel.tree.model;

import talnora.protocol.node.AcpNodeBulkInsertInd;
import talnora.protocol.node.AcpNodeCopyReq;
import talnora.protocol.node.AcpNodeDeleteReq;
import talnora.protocol.node.AcpNodeInsertReq;
import talnora.protocol.node.AcpNodeLinkReq;
import talnora.protocol.node.AcpNodeLobUpdateReq;
import talnora.protocol.node.AcpNodeMoveReq;
import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.node.AcpNodeSortReq;
import talnora.protocol.node.AcpNodeUpdateInfoReq;
import talnora.protocol.node.AcpNodeUpdateReq;

import ch.valsatra.allenium.PaperRegistry;
import ch.valsatra.allenium.client.organizer.manager.module.ModuleManager;
import ch.valsatra.allenium.client.organizer.panel.tree.NodeRecordTree;
import ch.valsatra.allenium.client.organizer.panel.tree.NodeRecordTreeModelInterface;
import ch.valsatra.allenium.client.organizer.panel.tree.NodeRecordTreePanel;
import ch.valsatra.allenium.client.organizer.panel.tree.events.TreeChildrenChanged;
import ch.valsatra.allenium.client.organizer.panel.tree.events.TreeChildrenLoaded;
import ch.valsatra.allenium.client.organizer.panel.tree.model.jobs.ChildrenNodeLoader;
import ch.valsatra.allenium.client.organizer.panel.tree.model.jobs.RootNodeLoader;
import ch.valsatra.allenium.client.organizer.panel.tree.model.jobs.TreePathExpander;
import ch.valsatra.allenium.client.organizer.panel.tree.model.jobs.TreePathExpanderListener;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.infobus.InfoBusEvent;
import ch.valsatra.runtime.infobus.InfoBusListener;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;
import ch.valsatra.util.Logging;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Subclasses supply valueForPathChanged and processAddChildNode; processAddChildNode is called for
 * every record node this class adds, after the node has been linked under its parent.
 */
public abstract class ModelTreeNodeMap extends DefaultTreeModel implements NodeRecordTreeModelInterface, ModelTreeJobInteface, TreePathExpanderListener
{
	private static final long serialVersionUID = 3173200266994780591L;
	
	/**
	 * Hidden root created by createHiddentRootNode; getSelectedTreeNode also returns it when
	 * nothing is selected.
	 */
	protected DefaultMutableTreeNode root;
	protected NodeRecordTree tree;
	/**
	 * Set once by _deallocate and never reset, so teardown runs at most once and later job
	 * callbacks return early.
	 */
	private boolean deallocated;

	/**
	 * Maps a record id to a list of tree nodes, since one id may be displayed by several tree
	 * nodes; bulkInsertListener walks every node in such a list.
	 */
	protected NodeMap nodeMap = new NodeMap();
	/**
	 * Root loader jobs still running; each is removed in processRootNodeLoaded, and any left are
	 * cancelled by _deallocate.
	 */
	protected ArrayList< RootNodeLoader > rootLoaderList;
	/**
	 * The single path-expansion job in flight, or null; expandTreePath cancels and replaces it,
	 * and processTreeExpanded clears it.
	 */
	private TreePathExpander pathExpander;

	/**
	 * Non-null while a children load runs; expandTreeNode ignores further expansions until
	 * processChildrenNodesLoaded sets it back to null.
	 */
	private ChildrenNodeLoader childrenLoader;

	public ModelTreeNodeMap()
	{
		// No root yet; createHiddentRootNode installs it later through setRoot.
		super(null);
		rootLoaderList = new ArrayList< RootNodeLoader >();

		// One listener serves the copy, insert and link requests and tells them apart by
		// instanceof.
		AppEnv.infoBus.addInfoBusListener(AcpNodeCopyReq.class, nodeInsertListener);
		AppEnv.infoBus.addInfoBusListener(AcpNodeInsertReq.class, nodeInsertListener);
		AppEnv.infoBus.addInfoBusListener(AcpNodeLinkReq.class, nodeInsertListener);
		AppEnv.infoBus.addInfoBusListener(AcpNodeDeleteReq.class, nodeDeleteListener);
		AppEnv.infoBus.addInfoBusListener(AcpNodeMoveReq.class, nodeMoveListener);
		AppEnv.infoBus.addInfoBusListener(AcpNodeUpdateReq.class, nodeUpdateListener);
		AppEnv.infoBus.addInfoBusListener(AcpNodeUpdateInfoReq.class, nodeUpdateInfoListener);
		AppEnv.infoBus.addInfoBusListener(AcpNodeLobUpdateReq.class, nodeUpdateLobListener);
		AppEnv.infoBus.addInfoBusListener(AcpNodeBulkInsertInd.class, bulkInsertListener);
		AppEnv.infoBus.addInfoBusListener(AcpNodeSortReq.class, nodeSortListener);

		// Expects the "TreePanel" entry in the state repository at construction; the model binds
		// itself to that panel and keeps its tree for selection and scrolling.
		NodeRecordTreePanel treePanel = (NodeRecordTreePanel) AppEnv.getStateRepository().get("TreePanel");
		treePanel.setModel(this);
		tree = treePanel.getTree();
	}

	/**
	 * Cancels pending jobs, detaches the model from the panel and unregisters every listener added
	 * in the constructor, so the bus no longer holds this model.
	 */
	public void _deallocate()
	{
		if (deallocated == false)
		{
			deallocated = true;

			if (rootLoaderList.size() > 0)
			{
				for (Iterator< RootNodeLoader > iter = rootLoaderList.iterator(); iter.hasNext();)
				{
					RootNodeLoader ld = iter.next();
					AppEnv.removeBatchJob(ld.getId());
					// Removing through the iterator empties the list while walking it without a
					// ConcurrentModificationException.
					iter.remove();
				}
			}

			if (pathExpander != null)
			{
				AppEnv.removeBatchJob(pathExpander.getId());
				pathExpander = null;
			}

			if (childrenLoader != null)
			{
				AppEnv.removeBatchJob(childrenLoader.getId());
			}

			// Unlike the constructor, this tolerates a missing panel, since teardown may run after
			// the panel is gone.
			NodeRecordTreePanel treePanel = (NodeRecordTreePanel) AppEnv.getStateRepository().get("TreePanel");
			if (treePanel != null)
			{
				treePanel.setModel(null);
			}

			AppEnv.infoBus.removeInfoBusListener(AcpNodeCopyReq.class, nodeInsertListener);
			AppEnv.infoBus.removeInfoBusListener(AcpNodeLinkReq.class, nodeInsertListener);
			AppEnv.infoBus.removeInfoBusListener(AcpNodeInsertReq.class, nodeInsertListener);
			AppEnv.infoBus.removeInfoBusListener(AcpNodeDeleteReq.class, nodeDeleteListener);
			AppEnv.infoBus.removeInfoBusListener(AcpNodeMoveReq.class, nodeMoveListener);
			AppEnv.infoBus.removeInfoBusListener(AcpNodeUpdateReq.class, nodeUpdateListener);
			AppEnv.infoBus.removeInfoBusListener(AcpNodeUpdateInfoReq.class, nodeUpdateInfoListener);
			AppEnv.infoBus.removeInfoBusListener(AcpNodeLobUpdateReq.class, nodeUpdateLobListener);
			AppEnv.infoBus.removeInfoBusListener(AcpNodeBulkInsertInd.class, bulkInsertListener);
			AppEnv.infoBus.removeInfoBusListener(AcpNodeSortReq.class, nodeSortListener);
		}
	}

	@Override
	protected void finalize() { _deallocate(); try { super.finalize(); } catch (Throwable e) {} }

	public NodeMap getNodeMap()
	{
		return nodeMap;
	}

	public abstract void valueForPathChanged(TreePath aPath, Object aNewValue);
	public abstract void processAddChildNode(DefaultMutableTreeNode aParentNode, AcpNodeRecord aRecord);

	/**
	 * Called when the user expands a node. If its only child is the placeholder, a
	 * ChildrenNodeLoader is started and the expansion finishes in processChildrenNodesLoaded;
	 * otherwise TreeChildrenLoaded is fired at once.
	 */
	public void expandTreeNode(DefaultMutableTreeNode aTreeNode)
	{
		// currently handling an expander job. Expand event generated by job
		if (childrenLoader != null)
		{
			return;
		}

		// if the node has only one child and the child node has user object -1 then
		// we are launching the child node loader job

		if (aTreeNode.getChildCount() == 1)
		{
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) aTreeNode.getChildAt(0);
			// Only a placeholder child triggers loading; a node with one real child goes straight
			// to the event below.
			if (child.getUserObject() != null && ((AcpNodeRecord) child.getUserObject()).getType() == -1)
			{
				childrenLoader = new ChildrenNodeLoader(this, aTreeNode);
				AppEnv.addBatchJob(childrenLoader);
				return;
			}
		}

		// tell user interface that the children are loaded. Tree is not expanding at this moment
		
		AppEnv.infoBus.fireInfoBusEvent(new TreeChildrenLoaded(aTreeNode), null);
	}

	/**
	 * Stores the selected path as comma-separated record ids, skipping index 0, the hidden root.
	 * For the path root, A (id 5), B (id 12), the loop stores "5,12".
	 */
	public void saveTreePath(TreePath aPath)
	{
		StringBuffer strpath = new StringBuffer();
		Object[] comps = aPath.getPath();
		for (int i = 1; i < comps.length; i++)
		{
			AcpNodeRecord n = (AcpNodeRecord) ((DefaultMutableTreeNode) comps[i]).getUserObject();
			if (i > 1) strpath.append(',');
			strpath.append(n.getId());
		}

		PaperRegistry registry = (PaperRegistry) AppEnv.getStateRepository().get("PaperRegistry");
		registry.setTreePath(strpath.toString());
	}

	/**
	 * Leaves a running expander alone instead of restarting it.
	 */
	protected void restoreWorkingsetPath()
	{
		if (pathExpander == null)
		{
			PaperRegistry registry = (PaperRegistry) AppEnv.getStateRepository().get("PaperRegistry");
			String strpath = registry.getTreePath();

			expandTreePath(strpath);
		}
	}

	/**
	 * A null or empty path selects row 0. Any other path replaces a running TreePathExpander,
	 * whose result arrives in processTreeExpanded.
	 */
	public void expandTreePath(String aPath)
	{
		if (aPath == null || aPath.length() == 0)
		{
			tree.setSelectionRow(0);
		}
		else
		{
			if (pathExpander != null) AppEnv.removeBatchJob(pathExpander.getId());
			pathExpander = new TreePathExpander(this, getRoot(), aPath);
			AppEnv.addBatchJob(pathExpander);
		}
	}

	/**
	 * Binds the given tree to this model and installs a hidden root holding record 0, registered
	 * in nodeMap under that record. Any failure is posted as a status event and null is returned.
	 */
	protected AcpNodeRecord createHiddentRootNode(NodeRecordTree aTree)
	{
		try
		{
			tree = aTree;
			tree.setModel(this);
			
			root = new DefaultMutableTreeNode();
			AcpNodeRecord record = new AcpNodeRecord(0);
			if (record != null)
			{
				setRoot(root);
				root.setUserObject(record);
				ArrayList< DefaultMutableTreeNode > nodes = nodeMap.newTreeNodes(record);
				nodes.add(root);
			}
			return record;
		}
		catch (Throwable exception)
		{
			AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(exception));
		}
		return null;
	}

	/**
	 * Queues a RootNodeLoader for the parent node; its records are inserted later by
	 * processRootNodeLoaded.
	 */
	protected void loadRootNodes(DefaultMutableTreeNode aParentNode)
	{
		try
		{
			RootNodeLoader ld =  new RootNodeLoader(this, aParentNode); 
			rootLoaderList.add(ld);
			AppEnv.addBatchJob(ld);
		}
		catch (Throwable exception)
		{
			AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(exception));
		}
	}

	/**
	 * Depth-first removal that also drops each removed node from nodeMap. With aRemoveThis false,
	 * only the descendants go and aNode stays. No model events are fired, so callers follow with
	 * reload.
	 */
	public void recursiveBranchRemove(DefaultMutableTreeNode aNode, boolean aRemoveThis)
	{
		int n = aNode.getChildCount();
		if (n > 0)
		{
			// The children are copied into an array first because removeFromParent changes aNode's
			// child list while it would still be enumerated.
			DefaultMutableTreeNode [] childnodes = new DefaultMutableTreeNode[n];
			Enumeration children = aNode.children();
			int i = 0;
			while (children.hasMoreElements())
			{
				childnodes[i++] = (DefaultMutableTreeNode) children.nextElement();
			}
			for (i = 0; i < n; i++)
			{
				recursiveBranchRemove(childnodes[i], true);
			}
		}
		
		if (aRemoveThis)
		{
			aNode.removeFromParent();
			AcpNodeRecord nuo = (AcpNodeRecord) aNode.getUserObject(); 
			if (nuo != null)
			{
				nodeMap.remove(nuo.getId(), aNode);
			}
		}
	}
	
	public void processRootNodeLoaded(RootNodeLoader aLoader)
	{
		// Removed before the other checks, so a finished loader leaves the list even when the
		// model is torn down or the load failed.
		rootLoaderList.remove(aLoader);
		
		if (deallocated)
		{
			return;
		}
				
		if (aLoader.getException() != null)
		{
			AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(aLoader.getException()));
			return;
		}

		try
		{
			DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) aLoader.getParent();
			// Clears the old children first so a repeated root load does not duplicate nodes or
			// leave stale nodeMap entries.
			recursiveBranchRemove(parentNode, false);

			for (Iterator< AcpNodeRecord > iter = aLoader.getNodeList().iterator(); iter.hasNext(); )
			{
				AcpNodeRecord record = iter.next();
				DefaultMutableTreeNode child = new DefaultMutableTreeNode();
				child.setUserObject(record);
				parentNode.add(child);
	
				// The placeholder makes the node expandable; expanding it later starts a
				// ChildrenNodeLoader through expandTreeNode.
				if (record.isHasChildren())
				{
					DefaultMutableTreeNode dummy = new DefaultMutableTreeNode();
					dummy.setUserObject(new AcpNodeRecord(-1));
					child.add(dummy);
				}
	
				processAddChildNode(child, record);
	
				ArrayList< DefaultMutableTreeNode > childlist = nodeMap.newTreeNodes(record);
				childlist.add(child);
			}
	
			// The branch was rebuilt without per-node events, so the whole model is reloaded.
			reload();
		}
		catch (Throwable ex)
		{
			AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
		}
	}

	/**
	 * Callback from ChildrenNodeLoader. It swaps the placeholder for the loaded records, reloads
	 * the parent and fires TreeChildrenLoaded.
	 */
	public void processChildrenNodesLoaded(DefaultMutableTreeNode aParent, ArrayList< AcpNodeRecord > aList, Throwable exception)
	{
		if (deallocated)
		{
			return;
		}

		// Cleared before the exception check so that a failed load does not block later
		// expansions.
		childrenLoader = null;

		if (exception != null)
		{
			AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(exception));
			return;
		}

		try
		{
			if (aParent.getChildCount() > 0)
			{
				DefaultMutableTreeNode dummy = (DefaultMutableTreeNode) aParent.getFirstChild();
				AcpNodeRecord r = (AcpNodeRecord) dummy.getUserObject();
				// If the first child is not the placeholder, the children were already replaced by
				// real nodes, and the loaded list is discarded.
				if (r.getType() != -1)
				{
					return;
				}
				aParent.removeAllChildren();
			}

			for (Iterator< AcpNodeRecord > iter = aList.iterator(); iter.hasNext(); )
			{
				AcpNodeRecord record = iter.next();
	
				ArrayList< DefaultMutableTreeNode > list = nodeMap.newTreeNodes(record);

				DefaultMutableTreeNode child = new DefaultMutableTreeNode();
				child.setUserObject(record);
				list.add(child);

				if (record.isHasChildren())
				{
					DefaultMutableTreeNode dummy = new DefaultMutableTreeNode();
					dummy.setUserObject(new AcpNodeRecord(-1));
					child.add(dummy);
				}
	
				aParent.add(child);
				
				processAddChildNode(child, record);
			}
	
			// The children were added without per-node events, so the parent's subtree is reloaded
			// before listeners hear of the load.
			reload(aParent);

			AppEnv.infoBus.fireInfoBusEvent(new TreeChildrenLoaded(aParent), null);
		}
		catch (Throwable ex)
		{
			AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
		}
	}

	/**
	 * Callback from TreePathExpander. A node found selects and scrolls to it; an exception or a
	 * null node falls back to selecting row 0.
	 */
	public void processTreeExpanded(DefaultMutableTreeNode aNode, Throwable aException)
	{
		pathExpander = null;

		if (deallocated)
		{
			return;
		}
				
		if (aException != null)
		{
			AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(aException));
			tree.setSelectionRow(0);
		}
		else if (aNode != null)
		{
			TreePath path = new TreePath(aNode.getPath());
			tree.scrollPathToVisible(path);
			tree.setSelectionPath(path);
		}
		else
		{
			tree.setSelectionRow(0);
		}
	}
	
	/**
	 * Without a ModuleManager in the state repository, inserts are ignored. Each branch adds the
	 * record under its parent id at the listed positions and announces the parent's changed
	 * children.
	 */
	private InfoBusListener nodeInsertListener =
		new InfoBusListener()
		{
			public void processInfoBusEvent(InfoBusEvent evt)
			{
				ModuleManager mm = (ModuleManager) AppEnv.getStateRepository().get("ModuleManager");
				if (mm == null) return;

				if (evt instanceof AcpNodeInsertReq)
				{
					AcpNodeInsertReq req = (AcpNodeInsertReq) evt;
					long parentid = req.getParentRecord().getId();

					NodeListenerUtility.processNodeInsert(ModelTreeNodeMap.this, parentid, req.getNodeRecord(), req.getPositionList());
					AppEnv.infoBus.fireInfoBusEvent(new TreeChildrenChanged(parentid), null);
				}
				else if (evt instanceof AcpNodeCopyReq)
				{
					AcpNodeCopyReq req = (AcpNodeCopyReq) evt;
					long parentid = req.getParentRecord().getId();

					NodeListenerUtility.processNodeInsert(ModelTreeNodeMap.this, parentid, req.getNodeRecord(), req.getPositionList());
					AppEnv.infoBus.fireInfoBusEvent(new TreeChildrenChanged(parentid), null);
				}
				else if (evt instanceof AcpNodeLinkReq)
				{
					AcpNodeLinkReq req = (AcpNodeLinkReq) evt;
					long parentid = req.getParentRecord().getId();

					NodeListenerUtility.processNodeInsert(ModelTreeNodeMap.this, parentid, req.getNodeRecord(), req.getPositionList());
					AppEnv.infoBus.fireInfoBusEvent(new TreeChildrenChanged(parentid), null);
				}
			}
		};

	/**
	 * If the deleted record is the one selected, its parent is captured before the delete, so
	 * selection can move there afterwards. Only the selected node's id is compared.
	 */
	private InfoBusListener nodeDeleteListener =
		new InfoBusListener()
		{
			public void processInfoBusEvent(InfoBusEvent evt)
			{
				AcpNodeDeleteReq req = (AcpNodeDeleteReq) evt;
				long parentid = req.getParentRecord().getId();

				DefaultMutableTreeNode parentNode = null;
				DefaultMutableTreeNode selected = getSelectedTreeNode();
				if (selected != null)
				{
					if (((AcpNodeRecord) selected.getUserObject()).getId() == req.getNodeRecord().getId())
					{
						parentNode = (DefaultMutableTreeNode) selected.getParent();
					}
				}

				NodeListenerUtility.processNodeDelete(ModelTreeNodeMap.this, parentid, req.getNodeRecord());

				AppEnv.infoBus.fireInfoBusEvent(new TreeChildrenChanged(parentid), null);
				
				if (parentNode != null)
				{
					TreePath path = new TreePath(parentNode.getPath());
					tree.expandPath(path);
					tree.setSelectionPath(path);
				}
			}
		};

	/**
	 * When the sorted parent is the selected node, it is expanded and reselected after reordering.
	 */
	private InfoBusListener nodeSortListener =
		new InfoBusListener()
		{
			public void processInfoBusEvent(InfoBusEvent evt)
			{
				AcpNodeSortReq req = (AcpNodeSortReq) evt;
				long parentid = req.getParentNodeId();

				DefaultMutableTreeNode parentNode = null;
				DefaultMutableTreeNode selected = getSelectedTreeNode();
				if (selected != null)
				{
					if (((AcpNodeRecord) selected.getUserObject()).getId() == req.getParentNodeId())
					{
						parentNode = selected;
					}
				}

				NodeListenerUtility.processNodeSort(ModelTreeNodeMap.this, parentid, req.getPositionList());
				AppEnv.infoBus.fireInfoBusEvent(new TreeChildrenChanged(parentid), null);

				if (parentNode != null)
				{
					TreePath path = new TreePath(parentNode.getPath());
					tree.expandPath(path);
					tree.setSelectionPath(path);
				}
			}
		};
		
	/**
	 * For every tree node showing the parent id, loaded children are dropped and one placeholder
	 * is put back, so the next expansion reloads them from the server.
	 */
	private InfoBusListener bulkInsertListener =
		new InfoBusListener()
		{
			public void processInfoBusEvent(InfoBusEvent evt)
			{
				AcpNodeBulkInsertInd req = (AcpNodeBulkInsertInd) evt;
				long parentid = req.getNodeId();

				ArrayList< DefaultMutableTreeNode > list = nodeMap.getTreeNodes(parentid);
				for (Iterator< DefaultMutableTreeNode > iter = list.iterator(); iter.hasNext(); )
				{
					DefaultMutableTreeNode node = iter.next();

					recursiveBranchRemove(node, false);
					reload(node);

					AcpNodeRecord record = (AcpNodeRecord) node.getUserObject();
					record.setHasChildren(true);
					DefaultMutableTreeNode dummy = new DefaultMutableTreeNode();
					dummy.setUserObject(new AcpNodeRecord(-1));
					node.add(dummy);
				}
				AppEnv.infoBus.fireInfoBusEvent(new TreeChildrenChanged(parentid), null);
			}
		};		

	/**
	 * A move is a delete under the old parent followed by an insert under the new one.
	 * TreeChildrenChanged fires once per distinct parent, so a move within one parent fires it
	 * once.
	 */
	private InfoBusListener nodeMoveListener =
		new InfoBusListener()
		{
			public void processInfoBusEvent(InfoBusEvent evt)
			{
				AcpNodeMoveReq req = (AcpNodeMoveReq) evt;
				long oldparentid = req.getOldParentRecord().getId();
				long newparentid = req.getNewParentRecord().getId();

				NodeListenerUtility.processNodeDelete(ModelTreeNodeMap.this, oldparentid, req.getNodeRecord());
				NodeListenerUtility.processNodeInsert(ModelTreeNodeMap.this, newparentid, req.getNodeRecord(), req.getPositionList());

				AppEnv.infoBus.fireInfoBusEvent(new TreeChildrenChanged(oldparentid), null);
				if (oldparentid != newparentid)
				{
					AppEnv.infoBus.fireInfoBusEvent(new TreeChildrenChanged(newparentid), null);
				}

				// Among the tree nodes the map returns for the moved id, those now under the new
				// parent are expanded and selected.
				ArrayList< DefaultMutableTreeNode > nodes = nodeMap.getChildrenTreeNodes(req.getNodeRecord().getId());
				if (nodes != null)
				{
					for (int i = 0; i < nodes.size(); i++)
					{
						DefaultMutableTreeNode child = nodes.get(i);
						DefaultMutableTreeNode parent = (DefaultMutableTreeNode) child.getParent();
						if (parent != null)
						{
							if (((AcpNodeRecord) parent.getUserObject()).getId() == newparentid)
							{
								TreePath path = new TreePath(child.getPath());
								tree.expandPath(path);
								tree.setSelectionPath(path);
							}
						}
					}
				}
			}
		};

	/**
	 * Record changes are applied by nodeMap to each tree node showing the record.
	 */
	private InfoBusListener nodeUpdateListener =
		new InfoBusListener()
		{
			public void processInfoBusEvent(InfoBusEvent evt)
			{
				AcpNodeUpdateReq req = (AcpNodeUpdateReq) evt;
				nodeMap.updateRecord(ModelTreeNodeMap.this, req.getRecord());
			}
		};
		
	private InfoBusListener nodeUpdateInfoListener =
		new InfoBusListener()
		{
			public void processInfoBusEvent(InfoBusEvent evt)
			{
				AcpNodeUpdateInfoReq req = (AcpNodeUpdateInfoReq) evt;
				nodeMap.updateInfo(ModelTreeNodeMap.this, req.getRecord());
			}
		};

	/**
	 * Large-object updates reuse updateRecord, passing the request's node record.
	 */
	private InfoBusListener nodeUpdateLobListener =
		new InfoBusListener()
		{
			public void processInfoBusEvent(InfoBusEvent evt)
			{
				AcpNodeLobUpdateReq req = (AcpNodeLobUpdateReq) evt;
				nodeMap.updateRecord(ModelTreeNodeMap.this, req.getNode());
			}
		};

	
	public DefaultMutableTreeNode getRoot()
	{
		return root;
	}
	
	/**
	 * With no selection this returns the hidden root, so the delete and sort listeners compare
	 * against record 0 in that case.
	 */
	public DefaultMutableTreeNode getSelectedTreeNode()
	{
		TreePath path = tree.getSelectionPath();
		if (path == null)
		{
			return root;
		}
		return (DefaultMutableTreeNode) path.getLastPathComponent();
	}
	
	/**
	 * Scroll failures are only logged and never propagate.
	 */
	public void scrollToSelectedNode()
	{
		if (tree.getSelectionPath() != null)
		{
			try
			{
				tree.scrollPathToVisible(tree.getSelectionPath());
			}
			catch (Throwable ex)
			{
				Logging.logWarning(ex);
			}
		}
	}

	/**
	 * A path of length 1 is the hidden root, which is never edited; this also covers the case
	 * where nothing is selected.
	 */
	public void startEditingSelectedNode()
	{
		TreeNode [] pathnodes = getSelectedTreeNode().getPath();
		if (pathnodes.length == 1)
		{
			return;
		}
		tree.startEditingAtPath(new TreePath(pathnodes));
	}
}
