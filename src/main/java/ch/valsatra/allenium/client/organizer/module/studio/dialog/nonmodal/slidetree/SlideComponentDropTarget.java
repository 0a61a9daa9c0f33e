/*
 * Shows where a dragged slide-tree node will land and turns the drop into a copy or move on the
 * tree's SlideComponentTreeModel. On each dragOver it selects the node under the cursor, works out
 * an insert index into markerPosition, draws a horizontal insert line on the hovered row, paints a
 * translucent image of the dragged row from the transfer handler, and scrolls near the edges. The
 * transfer handler supplies the transferable and the drag image, and calls exportDone here when
 * the drag ends. Whether a drop is allowed, and where it goes, depends on the model's selected
 * tree node, which serves as the drop parent.
 */
package ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.slidetree;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.gui.tree.TreeNodeTransferable;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;
import ch.valsatra.util.Logging;
import ch.valsatra.util.RenderingHintManager;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.image.BufferedImage;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

public class SlideComponentDropTarget extends DropTarget
{
  /**
   * Bounds of the row the insert line was last drawn on; null until the first line is drawn, so
   * clearing before then does nothing.
   */
  private Rectangle lastRowBounds;
  /**
   * Whether the line sits on the bottom edge of lastRowBounds; painting and clearing both read it,
   * so clearing overdraws the same y.
   */
  private boolean bottomLine;
  /**
   * Child index in the hovered node's parent at which the model inserts the dropped node; 0 when
   * the hovered node is the selected node.
   */
  private int markerPosition;
  private SlideComponentTransferHandler handler;
  /**
   * A 20-pixel band inside each edge of the visible area; a cursor inside this band triggers
   * scrolling.
   */
  private Insets autoscrollInsets = new Insets(20, 20, 20, 20);
  /**
   * Area where the drag image was last drawn; it starts empty, so the first erase repaints
   * nothing.
   */
  private Rectangle rect2D = new Rectangle();

  public SlideComponentDropTarget (SlideComponentTransferHandler transferHandler)
  {
    this.handler = transferHandler;
  }
    
  @Override
  public void dragEnter (DropTargetDragEvent dragEvent)
  {
    // Reset so a drag that never reaches a row still inserts at index 0.
    markerPosition = 0;
		
    super.dragEnter(dragEvent);
    // Entry is always accepted; dragOver makes the real decision on every move.
    dragEvent.acceptDrag(dragEvent.getDropAction());
  }

  @Override
  public void dragOver (DropTargetDragEvent dragEvent)
  {
    JTree tree = (JTree)dragEvent.getDropTargetContext().getComponent();
    Point loc = dragEvent.getLocation();
    // The marker update runs first because it can change the selection, and isDropAllowed below
    // checks against that selection.
    updateDragMark(tree, loc);
    paintImage(tree, loc);
    autoscroll(tree, loc);

    // The drag is accepted or rejected only after the superclass has handled dragOver.
    super.dragOver(dragEvent);
    if (isDropAllowed(tree, dragEvent.getDropAction()))
      dragEvent.acceptDrag(dragEvent.getDropAction());
    else
      dragEvent.rejectDrag();
  }
  
  public void dragExit (DropTargetDragEvent dragEvent)
  {
    // Image and line are drawn straight onto the tree's Graphics, so they are erased and a repaint
    // removes any leftovers.
    JTree tree = (JTree)dragEvent.getDropTargetContext().getComponent();
    clearImage(tree);
    clearInsertMarker(tree);
    tree.repaint();
    
    super.dragExit(dragEvent);
  }
    
  /**
   * Called by the transfer handler when the drag ends, also when no drop happened, so direct
   * painting does not stay on the tree.
   */
  protected void exportDone (JTree tree)
  {
    clearImage(tree);
    clearInsertMarker(tree);
    tree.repaint();
  }
    
  @Override
  public void drop (DropTargetDropEvent dropEvent)
  {
    JTree tree = (JTree)dropEvent.getDropTargetContext().getComponent();
    // Feedback is erased before the model changes the tree.
    clearImage(tree);
    clearInsertMarker(tree);

    // The && short-circuits, so processCopy or processMove in executeDrop runs only after the
    // model has allowed the drop.
    if (isDropAllowed(tree, dropEvent.getDropAction()) && executeDrop(tree, dropEvent.getDropAction()))
    {
      super.drop(dropEvent);
      dropEvent.acceptDrop(dropEvent.getDropAction());
    }
    else
	  {
      dropEvent.rejectDrop();
	  }
  }
    
    //*****************************************************************************
    // Private Methods
    //*****************************************************************************

  //**********************************************************
  private final void paintImage (JTree tree, Point point)
  //**********************************************************
  {
    // Null when the handler has no dragged path or could not render it; nothing is drawn then.
    BufferedImage image = handler.getDragImage(tree);
    if (image != null)
    {
      tree .paintImmediately(rect2D.getBounds()); // Erase the image painted at the previous location.
      // The image is drawn 15 pixels up and left of the cursor; for a cursor at (100, 40) and an
      // 80x16 image the recorded area is (85, 25, 80, 16), which the next call erases.
      rect2D.setRect((int)point.getX()-15, (int)point.getY()-15, image.getWidth(), image.getHeight());
      // Drawing goes directly onto the component's Graphics outside the normal paint cycle, so the
      // image lasts only until that region is repainted; the context must be disposed.
      Graphics2D g2d = (Graphics2D)tree.getGraphics();
      g2d.setRenderingHints(RenderingHintManager.getQualityRenderingHints());
      g2d.drawImage(image, (int)point.getX()-15, (int)point.getY()-15, tree);
      g2d.dispose();
    }
  }
    
  //**********************************************************
  private final void clearImage (JTree tree)
  //**********************************************************
  {
    // Repaints the recorded area synchronously. rect2D is not reset, so repeated calls repaint the
    // same area.
    tree.paintImmediately(rect2D.getBounds());
  }
    
  //*******************************************************
  private Insets getAutoscrollInsets ()
  //*******************************************************
  {
    return autoscrollInsets;
  }
    
  //**********************************************************
  private void autoscroll (JTree tree, Point cursorLocation)
  // Scrolls the tree when the cursor gets near the border of the visible area.
  //**********************************************************
  {
    Insets insets = getAutoscrollInsets();
    Rectangle rectBounds = tree.getVisibleRect();
    // Visible area shrunk by the insets; for a visible rect (0, 0, 200, 300) this is (20, 20, 160,
    // 260), so a cursor at y = 290 causes scrolling.
    Rectangle outer = new Rectangle(rectBounds.x+insets.left,
                                    rectBounds.y+insets.top,
                                    rectBounds.width-(insets.left+insets.right),
                                    rectBounds.height-(insets.top+insets.bottom));
    if (!outer.contains(cursorLocation))
    {
      // The image is erased before scrolling; the next dragOver paints it again at the cursor.
      clearImage(tree);
      // A 40x40 square centred on the cursor; scrollRectToVisible moves the view just far enough
      // to show it, which is up to 20 pixels beyond the cursor.
      Rectangle scrollRect = new Rectangle(cursorLocation.x-insets.left,
                                           cursorLocation.y-insets.top,
                                           insets.left+insets.right,
                                           insets.top+insets.bottom);
      tree.scrollRectToVisible(scrollRect);
    }
  }
  
  /************************************************************************************************/
  /* Methods supporting the insert line, like updateDragMark(Point)    															*/
  /************************************************************************************************/
  
  private void updateDragMark (JTree tree, Point location)
  {
    // The closest path gives a row for any location, even below the last row.
    int row = tree.getRowForPath(tree.getClosestPathForLocation(location.x, location.y));
    TreePath path = tree.getPathForRow(row);
  
    if (path != null) // Don't show mark if there is no row at the location.
    {
      // Selection is updated first; the model's selected node is then compared with the hovered
      // node below.
      selectDragNode(tree, path, location);

      // Clear old insert mark line
      Rectangle rowBounds = tree.getPathBounds(path);
      // The old line is erased while lastRowBounds and bottomLine still describe it.
      clearInsertMarker(tree);

      // Paint new line
      int dy = rowBounds.y+rowBounds.height/2;

      DefaultMutableTreeNode child = (DefaultMutableTreeNode)path.getLastPathComponent();
      DefaultMutableTreeNode parent = (DefaultMutableTreeNode)child.getParent();

      DefaultMutableTreeNode selected = ((SlideComponentTreeModel)tree.getModel()).getSelectedTreeNode();
      // Hovering the selected node means inserting as its first child. bottomLine keeps its
      // previous value in this branch.
      if (child == selected)
        markerPosition = 0;
      else
      {
        markerPosition = parent.getIndex(child);	    
        // For a row at y = 32 with height 16, dy is 40; a cursor at y = 44 gives a bottom line, so
        // index 2 becomes 3 and the node goes after the hovered row.
        bottomLine = dy < location.y;  // Only bottom or top marker
        if (bottomLine)
          markerPosition++;
      }
		
      lastRowBounds = rowBounds;
      paintInsertMarker(tree, location);
    }
  }
	
  /**
   * Selects the node under the location, or its parent if the location is
   * outside the node's bounds. The root node clears the selection.
   */
  private void selectDragNode (JTree tree, TreePath path, Point location)
  {
    DefaultMutableTreeNode selected = ((SlideComponentTreeModel)tree.getModel()).getSelectedTreeNode();
    DefaultMutableTreeNode node = null;
  	
    DefaultMutableTreeNode pathnode = (DefaultMutableTreeNode)path.getLastPathComponent();
    AcpNodeRecord pathData = (AcpNodeRecord)pathnode.getUserObject();
    Rectangle bounds = tree.getPathBounds(path);
    // A location inside the row's bounds targets that node; one beside it, such as in the indent
    // area, targets its parent.
    if (bounds.contains(location))
      node = pathnode;
  	
    if (node == null)
    {
      node = (DefaultMutableTreeNode)pathnode.getParent();
      path = new TreePath(node.getPath());
    }
  	
    // Selection changes only when the target differs from the model's selected node, so hovering
    // the same node does not reselect or re-expand it.
    if (selected != node)
    {
      pathData = (AcpNodeRecord)node.getUserObject();
      // A record of type 0 clears the selection; any other is selected and expanded so its
      // children show as insert positions. setSelectionPath on SlideComponentTree still applies
      // the tree's node filter.
      if (pathData.getType() == 0)
      {
        tree.clearSelection();
      }
      else
      {
        tree.setSelectionPath(path);
        tree.expandPath(path);
      }
    }
  }
  
  /**Used by the transfer handler. The model can ask it to tell the received transferable
   * the new location to add.
   */
  public int getMarkerPosition ()
  {
    return markerPosition;
  }
  
  private void clearInsertMarker (JTree tree)
  {
    if (lastRowBounds != null)
    {
      Graphics g = tree.getGraphics();
      // The old line is overdrawn in white rather than repainted, at the y computed from
      // lastRowBounds and bottomLine.
      g.setColor(Color.white);
      int y = lastRowBounds.y;
      if (bottomLine)
        y += lastRowBounds.height;
      g.drawLine(lastRowBounds.x,y,lastRowBounds.x+lastRowBounds.width,y);
      g.dispose();
    }
  }
	
  private void paintInsertMarker (JTree tree, Point location)
  {
    Graphics2D g = (Graphics2D)tree.getGraphics();
    g.setRenderingHints(RenderingHintManager.getQualityRenderingHints());
  	

    if (lastRowBounds != null)
    {
      // The line spans the full width of the row bounds, on the top edge or, with bottomLine, the
      // bottom edge.
      g.setColor(Color.black);
      int y = lastRowBounds.y;
      if (bottomLine)
        y += lastRowBounds.height;
      g.drawLine(lastRowBounds.x,y,lastRowBounds.x+lastRowBounds.width,y);
    }
    g.dispose();
  
  }
  
  /** Executes the copy or move in the model at the marker position.
   * Always returns false, so the drop event itself is rejected.
   */
  private boolean executeDrop (JTree tree, int action)
  {
    try
    {
      // Other actions, such as a link, leave the model unchanged.
      if (action == DnDConstants.ACTION_COPY || action == DnDConstants.ACTION_MOVE)
      {
        // The model's selected node is the drop parent; it is compared with the dragged node
        // below.
        MutableTreeNode parent = ((SlideComponentTreeModel)tree.getModel()).getSelectedTreeNode();
        SlideComponentTreeModel model = ((SlideComponentTreeModel)tree.getModel());
        // The path comes from the handler's stored transferable, not from the drop event.
        TreePath path = (TreePath)handler.getTransferable().getTransferData(TreeNodeTransferable.TREE_PATH_FLAVOR);
        DefaultMutableTreeNode selectedDragNode = (DefaultMutableTreeNode)path.getLastPathComponent();
  		  
        if (selectedDragNode != parent) // Ignore drop on same location, 
        {
          if (action == DnDConstants.ACTION_COPY)
            model.processCopy(selectedDragNode, markerPosition);
          else
            model.processMove(selectedDragNode, markerPosition);
        }
      }
    }
    catch (Throwable ex)
    {
      // Failures are reported as a status message on the info bus; the method still returns false.
      AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
    }
    return false;
  }
  
  /**
   * Asks the model whether the dragged node may be dropped on the selected node.
   */
  private boolean isDropAllowed (JTree tree, int dropAction)
  {
    boolean dropAllowed = false;
    try
    {
      DefaultMutableTreeNode parent = ((SlideComponentTreeModel)tree.getModel()).getSelectedTreeNode();
      // With no selected node there is no drop parent, so the drop is refused.
      if (parent == null)
        return false;

      SlideComponentTreeModel model = (SlideComponentTreeModel)tree.getModel();
      TreePath path = (TreePath)handler.getTransferable().getTransferData(TreeNodeTransferable.TREE_PATH_FLAVOR);
      DefaultMutableTreeNode selectedDragNode = (DefaultMutableTreeNode)path.getLastPathComponent();
      dropAllowed = model.isDropAllowed(parent, selectedDragNode, dropAction);
    }
    catch (Throwable ex)
    {
      // A missing transferable, for example a drag from another component, throws here; it is
      // logged and the drop is refused.
      Logging.logWarning(ex);
      return false;
    }
    
    return dropAllowed;
  }


}
