package ch.valsatra.allenium.client.organizer.panel.tree;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.organizer.panel.tree.events.TreeNodeRemoteSelect;
import ch.valsatra.allenium.gui.GuiConstants;
import ch.valsatra.allenium.gui.tree.TreeFilterInterface;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.infobus.InfoBusEvent;
import ch.valsatra.runtime.infobus.InfoBusListener;
import ch.valsatra.util.Deallocate;
import ch.valsatra.util.Logging;

import java.awt.Color;

import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The node record tree panel is a tree of <code>NodeRecord</code>.
 *
 */

public class NodeRecordTreePanel
	extends JScrollPane
	implements Deallocate {

	/* Constants */

	private static final long serialVersionUID = 1481596608272236882L;

	/* Instance variables */

	private NodeRecordTree tree;
	/**
	 * Assigned only when the selection is cleared, and then to the root. The remote-select guard
	 * compares against it.
	 */
	private DefaultMutableTreeNode lastSelected;

	private transient InfoBusListener remoteSelect;

	private transient boolean deallocated;

//---------------------------------------------------------------------------------------------------------
  /**
   * Construct a node record tree panel.
   */

  public NodeRecordTreePanel() {

		setOpaque(true);
		setBackground(Color.white);
		setBorder(null);
		getViewport().setOpaque(false);

		setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		// Listen for remote select events

		remoteSelect = new InfoBusListener() {
			public void processInfoBusEvent(InfoBusEvent evt) {

				try {
					DefaultMutableTreeNode node = ((TreeNodeRemoteSelect)evt).getTreeNode();

					if (lastSelected != node) {

						// move the selection to the node
						// CAUTION: this can cause a big recursion. so there must always be
						// a condition which stops the recursion!!!!

						TreePath path = new TreePath(node.getPath());
						// setSelectionPath applies the node filter, so a non-selectable target
						// stays unselected. scrollPathToVisible still expands its parents and
						// fires treeExpanded.
						tree.setSelectionPath(path);
						tree.scrollPathToVisible(path);
					}
				} catch (Throwable ex) {
					Logging.logWarning(ex);
				}
			}
		};

		AppEnv.infoBus.addInfoBusListener(TreeNodeRemoteSelect.class, remoteSelect);
	}
//---------------------------------------------------------------------------------------------------------
	/**
	 *  _deallocate resources
	 */
	
	public void _deallocate() {
		
		if (!deallocated) {
			deallocated = true;

			// Removed outside the try so the bus listener goes even if the tree teardown below
			// throws.
			if (remoteSelect != null)
				AppEnv.infoBus.removeInfoBusListener(TreeNodeRemoteSelect.class, remoteSelect);

			try {
				
				if (tree != null) {
					tree.removeTreeSelectionListener(treeListener);
					tree.removeTreeExpansionListener(expansionListener);				
					tree._deallocate();
				}

				// After this, getTree returns null, and getNodeFilter and setNodeFilter must not
				// be called.
				tree = null;
				treeListener = null;

			} catch (Throwable ex) {
				Logging.logWarning(ex);
			}
		}		
	}
	
	/**
	 * finalize call to release resources before object is removed from memory
	 */
	
	protected void finalize() {
		_deallocate();
		
		try {
			super.finalize();
		} catch (Throwable ex) {
			// ignore
		}		
	}	
//---------------------------------------------------------------------------------------------------------
	/**
	 * Set the Model
	 *
	 * @param   aModel node record tree model
	 */

	public void setModel(NodeRecordTreeModelInterface aModel) {

		// Each model gets a fresh tree; the old one is detached and deallocated first.
		if (tree != null) {
			tree.removeTreeSelectionListener(treeListener);
			setViewportView(null);
			tree._deallocate(); // try to free all resources used
		}

		if (aModel != null) {

			// Construct the tree, set the external font and register the listener

			tree = new NodeRecordTree((TreeModel)aModel);
			// The renderer draws cells with TreeConstants.FONT, so this font does not change them.
			tree.setFont(GuiConstants.PLAIN_FONT);
			setViewportView(tree);

			// Both listener fields are initialized before the constructor body runs, so they are
			// set by the time any model arrives.
			tree.addTreeSelectionListener(treeListener);
			tree.addTreeExpansionListener(expansionListener);
		}
	}

	/**
	 * Return the underlying JTree
	 *
	 * @return  JTree
	 */

	public NodeRecordTree getTree() {
		return tree;
	}

	/**
	 * Return the node filter for the tree
	 *
	 * @return Node filter
	 */

	public TreeFilterInterface getNodeFilter() {
		return tree.getNodeFilter();
	}

	/**
	 * Set the node filter for the tree. The filter decides if a node
	 * is selectable or not.
	 *
	 * @param   aFilter filter
	 */

	public void setNodeFilter(TreeFilterInterface aFilter) {
		tree.setNodeFilter(aFilter);
	}

	/*
	 * Return the tree node from the tree path
	 *
	 * @param    aPath the tree path
	 * @return   tree node
	 */

	DefaultMutableTreeNode getTreeNode(TreePath aPath) {

		return (DefaultMutableTreeNode) aPath.getLastPathComponent();
	}
//---------------------------------------------------------------------------------------------------------
	private TreeExpansionListener expansionListener = new TreeExpansionListener() {

		public void treeExpanded(TreeExpansionEvent event) {

			if (deallocated)
				return;

			try {
				DefaultMutableTreeNode node = getTreeNode(event.getPath());
				NodeRecordTreeModelInterface model = (NodeRecordTreeModelInterface) tree.getModel();
				model.expandTreeNode(node);
			} catch (Throwable ex) {
				Logging.logWarning(ex);
			}
		}

		public void treeCollapsed(TreeExpansionEvent event) {
		}
	};
//---------------------------------------------------------------------------------------------------------
	private TreeSelectionListener treeListener = new TreeSelectionListener() {

		public void valueChanged(TreeSelectionEvent event) {

			DefaultMutableTreeNode selectedNode;

			if (deallocated)
				return;

			try {

				// Save the last selected tree path

				NodeRecordTreeModelInterface treeModel = (NodeRecordTreeModelInterface)tree.getModel();

				// A null lead path means the selection was cleared, and the root then becomes the
				// selected node.
				TreePath path = event.getNewLeadSelectionPath();

				if (path != null) {
					selectedNode = getTreeNode(path);

					if (selectedNode != null && selectedNode != lastSelected) {

						// A disabled node can still end up selected here, but it is not passed to
						// the model and editability is left as it was.
						if (!tree.getNodeFilter().isDisabled(selectedNode)) {

							// Protected records cannot be renamed in place.
							tree.setEditable(!treeModel.isProtected((AcpNodeRecord) selectedNode.getUserObject()));

							treeModel.saveTreePath(path);

							treeModel.setSelectedTreeNode(selectedNode);
						}
					}
				} else {
					lastSelected = ((NodeRecordTreeModelInterface)tree.getModel()).getRoot();
					treeModel.setSelectedTreeNode(lastSelected);
				}

			} catch (Throwable ex) {
				Logging.logWarning(ex);
			}
		}
	};
}
