package ch.valsatra.allenium.client.organizer.panel.tree;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.organizer.panel.tree.events.ShowPreviewEvent;
import ch.valsatra.allenium.gui.GuiConstants;
import ch.valsatra.allenium.gui.tree.TreeConstants;
import ch.valsatra.allenium.gui.tree.TreeFilterInterface;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.Deallocate;
import ch.valsatra.util.Logging;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * JTree which displays the node records. There are some significant
 * differences to the standard JTree
 *
 */

public class NodeRecordTree extends JTree
	implements Deallocate {

	/* Constants */

	private static final long serialVersionUID = 6767734930926088794L;

	/**
	 * Set once by _deallocate. The mouse motion listener checks it and ignores any event that
	 * arrives afterwards.
	 */
	private transient boolean deallocated;

	/* Tree Filter */

	private TreeFilterInterface filter = new NodeRecordTreeFilter();

	/**
	 * Row last under the pointer, or null when the pointer is off every row. mouseMoved compares
	 * by reference, so cursor and preview updates run only when the path object changes.
	 */
	private TreePath lastMouseOverTreePath;			// for the hyperlink style

//---------------------------------------------------------------------------------------------------------
	/**
	 * Construct a NodeRecordTree
	 *
	 * @param  aModel  model
	 */

	public NodeRecordTree(TreeModel aModel) {

		// Field initializers, including filter and both mouse listeners, run only after this call
		// returns. An override reached from the JTree constructor would see them as null.
		super(aModel);

		// set options for the look and feel

		setRootVisible(false);
		setEditable(true);
		setShowsRootHandles(true);
		setOpaque(true);
		setBackground(TreeConstants.BACKGROUND);
		setForeground(TreeConstants.FOREGROUND);
		setRowHeight(16);
		setFont(TreeConstants.FONT);
		setOpaque(true);
		setCellRenderer(new NodeDataCellRenderer());
		setCellEditor(new NodeDataCellEditor());
		setBorder(new EmptyBorder(5, 15, 1, 15));

		// The cast needs a look and feel whose tree UI extends BasicTreeUI; any other UI throws
		// ClassCastException here.
		BasicTreeUI ui = (BasicTreeUI)getUI();
		ui.setExpandedIcon(TreeConstants.EXPANDED_ICON);
		ui.setCollapsedIcon(TreeConstants.COLLAPSED_ICON);
		setUI(ui);

		TreeSelectionModel model = getSelectionModel();

		// allow only a single selected path

		model.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

		// enable a hyperlink style which is activated on mouse move

		addMouseMotionListener(mouseMotionListener);

		// enable the context menu when the right mouse button is pressed

		addMouseListener(mouseMenuListener);

		// register class to enable the tree dnd

		TreeNodeTransferHandler handler = new TreeNodeTransferHandler();
		setTransferHandler(handler);
		setDropTarget(new TreeNodeDropTarget(handler));
		setDragEnabled(true);

		// registers tooltip manager for this component

		ToolTipManager.sharedInstance().registerComponent(this);
	}
//---------------------------------------------------------------------------------------------------------
	/**
	 *  _deallocate resources
	 */
	
	public void _deallocate() {
		
		if (!deallocated) {
			try {
				// Set first so later calls, including the one from finalize, skip the cleanup even
				// if a removal below throws.
				deallocated = true;
				
				ToolTipManager.sharedInstance().unregisterComponent(this);
				
				removeMouseMotionListener(mouseMotionListener);
				removeMouseListener(mouseMenuListener);
				
				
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
	 * Set the node filter. This filter is used to decide if a node
	 * in the tree is selectable or not
	 *
	 * @param   aFilter    filter
	 */

	public void setNodeFilter(TreeFilterInterface aFilter) {
		filter = aFilter;
	}

	/**
	 * Return the node filter
	 *
	 * @return  filter
	 */

	public TreeFilterInterface getNodeFilter() {
		return filter;
	}
//---------------------------------------------------------------------------------------------------------
	/**
	 * Get the tooltip. The tooltip text is asked from the tree model
	 *
	 * @param   ev  mouse event
	 * @return  tool tip text
	 */

	public String getToolTipText(MouseEvent ev) {

		if (ev == null)
			return null;

		// get the path for this location

		TreePath path = getPathForLocation(ev.getX(), ev.getY());
		if (path == null)
			return null;

		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
		AcpNodeRecord record = (AcpNodeRecord) node.getUserObject();

		AcpNodeRecord parentrecord = null;

		// The parent cast sits in the try because a top-level node's parent is the root, whose
		// user object may be a String. The ClassCastException leaves parentrecord null, and the
		// model then gets a null parent.
		try {
			DefaultMutableTreeNode parentnode = (DefaultMutableTreeNode)node.getParent();
			if (parentnode != null)
				parentrecord = (AcpNodeRecord)parentnode.getUserObject();
		} catch (Throwable ex) {
			// ignore
		}

		return ((NodeRecordTreeModelInterface) getModel()).
			createTreeStatusText(record, parentrecord);
	}

	/**
	 * Override setSelectionPaths to avoid the selection of
	 * a disabled node
	 *
	 * @param  pPaths array with paths to the nodes
	 */

	public void setSelectionPaths(TreePath[] pPaths) {

		// Only the first path is checked against the filter; if it passes, the whole array is
		// applied. A null or empty array throws, is logged, and leaves the selection unchanged.
		try {

			TreePath path = pPaths[0];
			if (path != null) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
				if (filter.isSelectable(node)) {
					super.setSelectionPaths(pPaths);
				}
			}

		} catch (Throwable ex) {
			Logging.logWarning(ex);
		}

	}

	/**
	 * Override setSelectionPath to avoid the selection of
	 * a disabled node
	 *
	 * @param  pPath path to a node
	 */

	public void setSelectionPath(TreePath pPath) {

		try {
			// A node the filter rejects is ignored rather than cleared, so the previous selection
			// stays. A null path throws and is only logged.
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)pPath.getLastPathComponent();

			if (filter.isSelectable(node))
				super.setSelectionPath(pPath);

		} catch (Throwable ex) {
			Logging.logWarning(ex);

		}

	}

//---------------------------------------------------------------------------------------------------------
	/**
	 * TreeCellRenderer for NodeRecords
	 *
	 */

	private class NodeDataCellRenderer
		extends JLabel
		implements TreeCellRenderer {

		private static final long serialVersionUID = -4292286799489101224L;

		/**
		 * Inner class because it reads the outer tree's model and filter. selected keeps the state
		 * of the last rendered cell for the icon highlight in paintComponent.
		 */
		private boolean selected = false;
		private AcpNodeRecord data = null;

		/**
		 * contructor
		 */

		public NodeDataCellRenderer() {
		}

		/**
		 * Return the cell renderer for a tree node
		 *
		 * @param jTree    tree
		 * @param value    value (the nodes userobject)
		 * @param sel      selected
		 * @param expanded expanded flag
		 * @param leaf     leaf flag
		 * @param row      line of the node in the tree
		 * @param hasFocus if true the cell has the focus
		 */
		@Override
		public Component getTreeCellRendererComponent
		(JTree jTree, Object value, boolean sel, boolean expanded,
		 boolean leaf, int row, boolean hasFocus) {

			DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
			NodeRecordTreeModelInterface model = (NodeRecordTreeModelInterface) getModel();

			setOpaque(true);

			boolean grayed;
			boolean italic;

			// The user object of the tree node is an acp node record
			// which contains all properties of the node

			if (node.getUserObject() instanceof AcpNodeRecord) {

				data = (AcpNodeRecord) node.getUserObject();

				// for the model we need also the parent

				AcpNodeRecord parent = null;

				if (node.getParent() != null && ((DefaultMutableTreeNode) node.getParent()).getUserObject() instanceof AcpNodeRecord)
					parent = (AcpNodeRecord) ((DefaultMutableTreeNode) node.getParent()).getUserObject();

				// set the text, icon and select flag

				setText(data.toString());

				// parent stays null for a node without a parent, so createTreeIcon must accept a
				// null parent.
				setIcon(model.createTreeIcon(data, parent));

				// get the style from the node properties

				grayed = filter.isDisabled(node) || !filter.isSelectable(node);
				// Only this flag, not sel, drives the icon highlight in paintComponent, so a
				// grayed node never gets it.
				selected = !grayed && sel;

				italic = model.isProtected(data); // protected items are rendered in italic

			} else {

				// special handling for root (user object can be a string)

				setIcon(null);
				if (node.getUserObject() != null)
					setText(node.getUserObject().toString());
				else
					setText("");

				grayed = false;
				italic = false;
				selected = sel;
				data = null;
			}

			// set the font style

			Font f = TreeConstants.FONT;
			int style = f.getStyle();

			if (italic)
				style = style | Font.ITALIC;

			// The font is rebuilt from TreeConstants.FONT on every call, so the tree's own font
			// never reaches the cells. Italic is ORed in, so a bold base becomes bold italic.
			f = new Font(f.getFontName(), style, f.getSize());

			setFont(f);

			// Grayed is tested before sel, so a selected disabled node keeps the disabled colors.
			if (grayed) {
				setForeground(TreeConstants.DISABLED_FOREGROUND);
				setBackground(TreeConstants.DISABLED_BACKGROUND);
			} else if (sel) {
				setForeground(TreeConstants.SELECTED_FOREGROUND);
				setBackground(TreeConstants.SELECTED_BACKGROUND);
			} else {
				setForeground(TreeConstants.FOREGROUND);
				setBackground(TreeConstants.BACKGROUND);
			}

			return this;
		}

		//------------------------------------------------------------------------------------------------------
		/**
		 * Paint component
		 *
		 * @param g graphics object
		 */

		public void paintComponent(Graphics g) {

			try {

				super.paintComponent(g);

				Icon icon = getIcon();
				if (icon != null) {
					if (selected) {
						g.setColor(TreeConstants.SELECTED_BACKGROUND);
						// Fills a square inset 2 pixels on each side, e.g. 12 by 12 at (2,2) for a
						// 16-pixel icon. The icon is then painted over it at the origin.
						g.fillRect(2, 2, icon.getIconWidth() - 4, icon.getIconHeight() - 4);
					}

					icon.paintIcon(this, g, 0, 0);
				}

				g.setColor(Color.gray);

			} catch (Throwable ex) {
				Logging.logWarning(ex);
			}
		}
	}
//-------------------------------------------------------------------------------------------------------
	/**
	 * Cell editor for tree nodes
	 *
	 */

	private static class NodeDataCellEditor
		extends DefaultCellEditor {

		/* Constants */

		private static final long serialVersionUID = -2118208546867064160L;

		public NodeDataCellEditor() {
			super(new JTextField());

			editorComponent.setFont(GuiConstants.PLAIN_FONT);
			editorComponent.setOpaque(false);
			// Clicks never reach 1000, so a mouse click never starts editing; editing has to be
			// started by code.
			setClickCountToStart(1000); // editing is set explicit
		}

		/**
		 * Return true if an object can be edited
		 *
		 * @param  event event
		 * @return boolean true if editable
		 */

		public boolean isCellEditable(EventObject event) {

			return super.isCellEditable(event);
		}
	}
//-----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	/* MouseMotionListener which changes the cursor when the mouse moves over a node. To avoid repeating
		 the work each time the mouse moves inside a node we save the last path in an instance variable
		 and check if the current path is the same as the last one
	*/

	private MouseMotionListener mouseMotionListener = new MouseMotionAdapter() {

		/**
		 * Invoked when the mouse is moved inside the tree. Updates the cursor
		 * and broadcasts a preview event for the node under the mouse
		 *
		 * @param ev mouse event
		 */

		public void mouseMoved(MouseEvent ev) {

			// ignore events after deallocation

			if (deallocated)
				return;

			// The remembered path is cleared off the rows, so re-entering the same row counts as a
			// change.
			TreePath path = getPathForLocation(ev.getX(), ev.getY());
			if (path == null) {
				lastMouseOverTreePath = null;
				return;
			}

			// check if the mouse is over the same line as before

			if (path == lastMouseOverTreePath)
				return;

			lastMouseOverTreePath = path;

			// change the cursor to the hand cursor, so that it looks like a hyperlink,
			// or set it back to normal if the node is disabled

			Cursor current = getCursor();
			if (filter.isDisabled((DefaultMutableTreeNode) path.getLastPathComponent())) {
				if (current.getType() != TreeConstants.DEFAULT_CURSOR.getType())
					setCursor(TreeConstants.DEFAULT_CURSOR);
			} else {
				if (current.getType() != TreeConstants.HAND_CURSOR.getType())
					setCursor(TreeConstants.HAND_CURSOR);
			}

			// Broadcast a preview event for the node

			DefaultMutableTreeNode node = (DefaultMutableTreeNode) lastMouseOverTreePath.getLastPathComponent();

			// One preview event per row change. The user object is cast unchecked, so every row
			// the pointer reaches must hold an AcpNodeRecord.
			AppEnv.infoBus.fireInfoBusEvent(
				new ShowPreviewEvent(((AcpNodeRecord)node.getUserObject()).getId()), null
			);
		}
	};
//---------------------------------------------------------------------------------------------------------------------------------------------------
	/* Mouse listener for the context menu */

	private MouseAdapter mouseMenuListener = new MouseAdapter() {

		public void mousePressed(MouseEvent ev) {

			// Check if the right mouse button was pressed

			if ((ev.getModifiers() & MouseEvent.BUTTON3_MASK) != 0) {

				// Show the popup menu

				int x = ev.getX();
				int y = ev.getY();

				JPopupMenu menu = null;
				NodeRecordTreeModelInterface model = (NodeRecordTreeModelInterface) getModel();

				// With nothing selected, the root menu is shown wherever the click lands, even on
				// a node.
				if (getSelectionCount() == 0) {

					// If there is no selected node, the focus is on the root, so return the popup menu for the root

					menu = model.createTreePopupMenu(model.getRoot());

				} else {

					TreePath path = getPathForLocation(x, y);

					// Chek if we have click on a node

					if (path != null) {
						DefaultMutableTreeNode lastPathComponent = (DefaultMutableTreeNode) path.getLastPathComponent();

						// The menu appears only for a right click on the node that is already
						// selected and enabled. Any other node shows nothing and keeps the
						// selection.
						if ((lastPathComponent == getSelectionPath().getLastPathComponent()) &&
							!filter.isDisabled(lastPathComponent)) {
							menu = ((NodeRecordTreeModelInterface) getModel()).createTreePopupMenu(lastPathComponent);
						}
					}
				}

				// The model may return null, and then no menu is shown.
				if (menu != null) {
					menu.show(NodeRecordTree.this, x, y);
				}

				ev.consume();
			}
		}

		/**
		 * Deselect row when mouse was clicked on an empty line below the
		 * last row or at the right border
		 *
		 * @param ev mouse event
		 */

		public void mouseClicked(MouseEvent ev) {

			int x = ev.getX();
			int y = ev.getY();

			// Check if the mouse was clicked below the last line or at the right side of the tree

			TreePath path = getClosestPathForLocation(x, y);
			Rectangle bounds = getPathBounds(path);
			if (bounds == null)
				return;

			// If we are outside the closest row, deselect the node

			if (y < bounds.y || y > bounds.y + bounds.height) {
				// Clicks below the last row end here because the closest row is then the last one.
				// A y exactly on the bottom edge still counts as inside.
				clearSelection();
				return;
			}

			// If we are at the right side of the tree, deselect the node

			if (x > (bounds.x + bounds.width)) {
				clearSelection();
			}
		}
	};
}
