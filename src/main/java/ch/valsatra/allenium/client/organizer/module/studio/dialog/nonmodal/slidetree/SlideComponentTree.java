/*
 * Shows slide components as a single-selection tree with a renderer that uses localized names and
 * model icons and grays out nodes whose module rights deny an action. Click editing is practically
 * off, tooltips come from the model, and a mouse listener sets a hand cursor over rows while
 * clicks beside a node clear the selection. One SlideComponentTransferHandler instance serves as
 * both the transfer handler and the source for the SlideComponentDropTarget, so drag and drop
 * share the dragged path and transferable. All selection through setSelectionPath and
 * setSelectionPaths goes through the node filter, and _deallocate removes listeners and releases
 * the model once.
 */
package ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.slidetree;

import ch.valsatra.allenium.client.organizer.module.ModuleRightsInterface;
import ch.valsatra.allenium.gui.GuiConstants;
import ch.valsatra.allenium.gui.tree.TreeConstants;
import ch.valsatra.allenium.gui.tree.TreeFilterInterface;
import ch.valsatra.allenium.media.pslide.component.PSlideComponent;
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

//*************************************************************************************************
public class SlideComponentTree extends JTree implements Deallocate
//*************************************************************************************************
{
  /**
   * Makes _deallocate run only once and stops mouseMoved from acting after teardown.
   */
  private transient boolean deallocated;
  /**
   * Without a filter, setSelectionPath and setSelectionPaths ignore every non-null path, so
   * nothing can be selected.
   */
  private transient TreeFilterInterface filter;

  /**
   * Path last found under the cursor; lets mouseMoved skip work while it stays on the same row.
   */
  private TreePath lastMouseOverTreePath;

  //***********************************************************
  public SlideComponentTree (TreeModel treeModel)
  //***********************************************************
  {
    super(treeModel);

    this.setRootVisible(true);
    this.setEditable(true);
    this.setShowsRootHandles(true);
    this.setOpaque(true);
    this.setBackground(TreeConstants.BACKGROUND);
    this.setForeground(TreeConstants.FOREGROUND);
    this.setRowHeight(16);
    this.setFont(TreeConstants.FONT);
    this.setOpaque(true);
    // The renderer is an inner class because it reads the tree's own model for icons and status.
    this.setCellRenderer(new NodeDataCellRenderer());
    this.setCellEditor(new NodeDataCellEditor());
    this.setBorder(new EmptyBorder(5,15,1,15));
    
    // The cast needs a BasicTreeUI-based look and feel to be installed.
    BasicTreeUI ui = (BasicTreeUI)this.getUI();
    ui.setExpandedIcon(TreeConstants.EXPANDED_ICON);
    ui.setCollapsedIcon(TreeConstants.COLLAPSED_ICON);
    
    this.setUI(ui);
    
    TreeSelectionModel tsm = this.getSelectionModel();
    // Single selection matches the transfer handler, which drags only the one selection path.
    tsm.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

    // The listener fields are set by field initializers, which run before this constructor body,
    // so they are not null here.
    this.addMouseMotionListener(mouseMotionListener);
    this.addMouseListener(mouseMenuListener);

    // The same handler goes to the drop target, which reads the transferable and drag image from
    // it.
    SlideComponentTransferHandler transferHandler = new SlideComponentTransferHandler();
    this.setTransferHandler(transferHandler);
    this.setDropTarget(new SlideComponentDropTarget(transferHandler));
    this.setDragEnabled(true);
    // Registration makes Swing ask getToolTipText below for per-node text.
    ToolTipManager.sharedInstance().registerComponent(this);
  }
  
  //**********************************************************
  @Override
  public void _deallocate ()
  // Hint: All listeners have to be removed. This has to run without
  // exception, so exceptions are caught and logged.
  //**********************************************************
  {
    if (!this.deallocated)
    {
      try
      {
        // The flag is set first, so a failure later in teardown is not retried on a second call.
        this.deallocated = true;
        ToolTipManager.sharedInstance().unregisterComponent(this);

        this.removeMouseMotionListener(this.mouseMotionListener);
        this.removeMouseListener(this.mouseMenuListener);
        // The model is released too when it supports deallocation.
        if (this.getModel() instanceof Deallocate)
          ((Deallocate)this.getModel())._deallocate();
      }
      catch (Throwable ex)
      {
        Logging.logWarning(ex);
      }
    }
  }

  //**********************************************************
  @Override
  protected void finalize ()
  //**********************************************************
  {
    // Runs teardown on collection if it was not done explicitly; the flag prevents a second run.
    this._deallocate();
    try
    {
      super.finalize();
    }
    catch (Throwable ex)
    {
      throw new RuntimeException();
    }
  }

  //**********************************************************
  public void setNodeFilter (TreeFilterInterface filter)
  //**********************************************************
  {
    this.filter = filter;
  }
  
  //**********************************************************
  public TreeFilterInterface getNodeFilter ()
  //**********************************************************
  {
    return this.filter;
  }
  
  //**********************************************************
  @Override
  public String getToolTipText (MouseEvent ev)
  //**********************************************************
  {
    if (ev == null)
      return null;

    TreePath path = getPathForLocation(ev.getX(), ev.getY());
    if (path == null)
      return null;
    
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
    // Only nodes holding a PSlideComponent get a tooltip; the text comes from the model.
    if (!(node.getUserObject() instanceof PSlideComponent))
      return null;
    PSlideComponent component = (PSlideComponent)node.getUserObject();
    return ((SlideComponentTreeModel)this.getModel()).createTreeStatusText(component);
  }
  
  /**The selection is only applied if the node filter declares the
   * first node selectable.
   */
  //**********************************************************
  @Override
  public void setSelectionPaths (TreePath[] paths)
  //**********************************************************
  {
    try
    {
      // A null or empty array throws here; the exception is logged and the selection stays
      // unchanged. Paths after the first are not checked by the filter.
      TreePath path = paths[0];
      if (path != null)
      {
        DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)path.getLastPathComponent();
        if (filter != null && filter.isSelectable(selectedNode))
          super.setSelectionPaths(paths);
      }
    }
    catch (Throwable ex)
    {
      Logging.logWarning(ex);
    }
  }
  
  //**********************************************************
  @Override
  public void setSelectionPath (TreePath path)
  //**********************************************************
  {
    // A null path clears the selection; otherwise the node filter decides.
    try
    {
      if (path == null)
      {
        super.setSelectionPath(null);
      }
      else
      {
        DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)path.getLastPathComponent();
        // With no filter set, a non-null path is dropped without a message.
        if (filter != null && filter.isSelectable(selectedNode))
        {
          super.setSelectionPath(path);
        }
      }
    }
    catch (Throwable ex)
    {
      Logging.logWarning(ex);
    }
  }

  //*************************************************************************************************
  private class NodeDataCellRenderer extends JLabel
				  implements TreeCellRenderer
  //*************************************************************************************************
  {
    /**
     * Selection state copied from the last render call for use in paintComponent.
     */
    private boolean selected = false;
    private PSlideComponent data = null;
    
    //**********************************************************
    public NodeDataCellRenderer()
    //**********************************************************
    {
    }

    //**********************************************************
    @Override
    public Component getTreeCellRendererComponent (JTree tree, Object value,
		    boolean isSelected, boolean isExpanded, boolean leaf, int row,
		    boolean hasFocus)
    //**********************************************************
    {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
      // getModel here is the enclosing tree's model, not the tree argument.
      SlideComponentTreeModel model = (SlideComponentTreeModel)getModel();

      Font f = TreeConstants.FONT;
      int style = f.getStyle();
      boolean grayed = true;
      this.setOpaque(true);
      this.setVerticalAlignment(TOP);
      if (node.getUserObject() instanceof PSlideComponent)
      {
        this.data = (PSlideComponent)node.getUserObject();
        StringBuffer sb = new StringBuffer();
        sb.append("<html>");
        sb.append("<body>");
        sb.append(AppEnv.getLocalizedString(this.data.getComponentName()));
        sb.append("</body>");
        sb.append("</html>");
        this.setText(sb.toString());
        this.setIcon(model.createTreeIcon(this.data));
        this.selected = isSelected; // Pass selection to paintComponent();
        ModuleRightsInterface mr = (ModuleRightsInterface)AppEnv.getStateRepository().get("ModuleRights");
        // Nodes whose rights deny the action are drawn grayed.
        grayed = !mr.isActionAllowed(this.data, 54);
      }
      else
      {
        this.setIcon(null);
        // grayed stays true in this branch, so nodes without a PSlideComponent, such as a plain
        // root, always use the disabled colours.
        if (node.getUserObject() != null)
          this.setText(node.getUserObject().toString());
        else
          this.setText("");
        this.selected = isSelected;
        this.data = null;
      }
    
      // A new Font with the same name, style and size as TreeConstants.FONT.
      f = new Font(f.getFontName(), style, f.getSize());
      this.setFont(f);

      // Graying takes precedence over selection colours.
      if (grayed)
      {
        this.setForeground(TreeConstants.DISABLED_FOREGROUND);
        this.setBackground(TreeConstants.DISABLED_BACKGROUND);
      }
      else if (isSelected)
      {
        this.setForeground(TreeConstants.SELECTED_FOREGROUND);
        this.setBackground(TreeConstants.SELECTED_BACKGROUND);
      }
      else
      {
        this.setForeground(TreeConstants.FOREGROUND);
        this.setBackground(TreeConstants.BACKGROUND);
      }
      return this;
    }
  
    //**********************************************************
    @Override
    public void paintComponent (Graphics g)
    //**********************************************************
    {
      try
      {
        super.paintComponent(g);
        Icon icon = this.getIcon();
        if (icon != null)
        {
          // For a selected node a rectangle inset 2 pixels is filled behind the icon; a 16x16 icon
          // gets a fill at (2, 2, 12, 12).
          if (this.selected)
          {
            g.setColor(TreeConstants.SELECTED_BACKGROUND);
            g.fillRect(2, 2, icon.getIconWidth()-4, icon.getIconHeight()-4);
          }
          // The icon is drawn again at (0, 0), over the label's own icon painting and the fill.
          icon.paintIcon(this, g, 0, 0);
        }
        g.setColor(Color.gray);
      }
      catch (Throwable ex)
      {
        Logging.logWarning(ex);
      }
    }	
  }

  //*************************************************************************************************
  private static class NodeDataCellEditor extends DefaultCellEditor
  //*************************************************************************************************
  {
    //**************************************************
    public NodeDataCellEditor()
    //**************************************************
    {
      super(new JTextField());
      this.editorComponent.setFont(GuiConstants.PLAIN_FONT);
      this.editorComponent.setOpaque(false);
      this.setClickCountToStart(1000); // Practically disables editing by clicks
    }

    @Override
    public boolean isCellEditable(EventObject eo)
    {
      return super.isCellEditable(eo);
    }	  
  }

  private MouseMotionListener mouseMotionListener = new MouseMotionAdapter()
  //*********************************************************************************
  {
    //**********************************************************
    @Override
    public void mouseMoved(MouseEvent ev)
    // Used to change the cursor when over a node.
    //**********************************************************
    {
      // Once the tree is deallocated, mouse moves no longer change the cursor.
      if (deallocated)
        return;


      TreePath path = getPathForLocation(ev.getX(), ev.getY());
      if (path == null)
      {
        lastMouseOverTreePath = null;
        if (getCursor().getType() != Cursor.DEFAULT_CURSOR)
          setCursor(Cursor.getDefaultCursor());
      }
      else
      {
        // Compared by identity, not equals.
        if (path == lastMouseOverTreePath)
          return; // State has not changed because already on this node.

        lastMouseOverTreePath = path;
					  
        // Changing the cursor on the tree
        Cursor oldCursor = getCursor();
        // The cursor is set only when it is not already the hand cursor.
        if (oldCursor.getType() != TreeConstants.HAND_CURSOR.getType())
          setCursor(TreeConstants.HAND_CURSOR);
      }
    }
  };

  private MouseAdapter mouseMenuListener = new MouseAdapter()
  //*********************************************************************************
  {
    //**********************************************************
    @Override
    public void mouseClicked (MouseEvent ev)
    //**********************************************************
    {
      int x = ev.getX();
      int y = ev.getY();
      // The closest path maps clicks below the last row to the last row, so those clicks fall
      // outside its bounds and clear the selection.
      TreePath path = getClosestPathForLocation(x, y);
      Rectangle nodeBounds = getPathBounds(path);
      // Null when the tree has no rows to match.
      if (nodeBounds == null)
        return;

      // Horizontal and vertical, deselect if the mouse is beyond the area
      //              <tt>bounds</tt>.
      if (y < nodeBounds.y || y > nodeBounds.y+nodeBounds.height)
        clearSelection();
      else if (x > nodeBounds.x+nodeBounds.width)
        clearSelection();
    }
  };
}
