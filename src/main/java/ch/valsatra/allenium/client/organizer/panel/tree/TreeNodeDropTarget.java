/*
 * Runs drag and drop inside a JTree: while the cursor moves, it picks the node under it as the
 * drop parent and selects it. It draws a black insert line and a translucent drag image straight
 * onto the tree's graphics, and scrolls the tree near its edges. On drop it asks the tree model to
 * copy or move the dragged node at the computed child index. The drag image and the transferable
 * come from the shared TreeNodeTransferHandler, which calls exportDone here once an export
 * finishes so the painted marks are cleared.
 */
package ch.valsatra.allenium.client.organizer.panel.tree;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.organizer.module.ModuleRightsInterface;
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
import java.awt.dnd.DropTargetEvent;
import java.awt.image.BufferedImage;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

public class TreeNodeDropTarget extends DropTarget
{
    private static final long  serialVersionUID = 5791665648362464656L;

    /**
     * Row where the insert line was last drawn; it stays null until a dragOver finds a path, so
     * clearInsertMarker does nothing before then.
     */
    private Rectangle          lastRowBounds;
    /**
     * Chooses the bottom edge of lastRowBounds instead of the top; clearing and painting both read
     * it, so the erase lands on the same pixel row that was drawn.
     */
    private boolean            bottomLine;
    /**
     * Child index under the selected parent where the dropped node is inserted; it is passed
     * unchanged to processCopy or processMove.
     */
    private int                markerPosition;
    private Insets             autoscrollInsets = new Insets(20, 20, 20, 20);
    /**
     * Area last covered by the drag image; repainting it erases the image.
     */
    private Rectangle          rect2D = new Rectangle();
    private TreeNodeTransferHandler handler;
    
    public TreeNodeDropTarget(TreeNodeTransferHandler aHandler)
    {
        handler = aHandler;
    }

    @Override
    public void dragEnter(DropTargetDragEvent aDtde)
    {
        markerPosition = 0;
        super.dragEnter(aDtde);
        aDtde.acceptDrag(aDtde.getDropAction());
    }

    @Override
    public void dragOver(DropTargetDragEvent aDtde)
    {
        JTree tree = (JTree)aDtde.getDropTargetContext().getComponent();
        Point loc = aDtde.getLocation();

        // Selection and marker are updated before the image is painted so the image lies on top;
        // autoscroll runs last, after both are drawn.
        updateDragMark(tree, loc);
        paintImage(tree, loc);
        autoscroll(tree, loc);

        super.dragOver(aDtde);
        // The answer depends on the node that updateDragMark just selected, since isDropAllowed
        // treats the selection as the drop parent.
        if(isDropAllowed(tree, aDtde.getDropAction()) == true)
        {
            aDtde.acceptDrag(aDtde.getDropAction());
        }
        else
        {
            aDtde.rejectDrag();
        }
    }

    @Override
    public void dragExit(DropTargetEvent aDtde)
    {
        JTree tree = (JTree)aDtde.getDropTargetContext().getComponent();

        clearImage(tree);
        clearInsertMarker(tree);
        tree.repaint();
        super.dragExit(aDtde);
    }

    /**
     * Called from the transfer handler's exportDone with the source tree; it removes the image and
     * the insert line and repaints the tree.
     */
    protected void exportDone(JTree aTree)
    {
        clearImage(aTree);
        clearInsertMarker(aTree);
        aTree.repaint();
    }

    @Override
    public void drop(DropTargetDropEvent aDtde)
    {
        JTree tree = (JTree)aDtde.getDropTargetContext().getComponent();

        // Marks are removed before the model changes, while lastRowBounds and rect2D still
        // describe what was painted.
        clearImage(tree);
        clearInsertMarker(tree);

        if(isDropAllowed(tree, aDtde.getDropAction()) == true && executeDrop(tree, aDtde.getDropAction()) == true)
        {
            super.drop(aDtde);
            aDtde.acceptDrop(aDtde.getDropAction());
        }
        else
        {
            aDtde.rejectDrop();
        }
    }

    private final void paintImage(JTree aTree, Point aPoint)
    {
        BufferedImage image = handler.getDragImage(aTree);
        
        if (image != null)
        {
            // The old image area is repainted before rect2D moves. For example, a cursor at (100,
            // 50) puts the new rectangle at (85, 35), the image's size.
            aTree.paintImmediately(rect2D.getBounds());
            rect2D.setRect((int)aPoint.getX() - 15, (int)aPoint.getY() - 15, image.getWidth(), image.getHeight());
            
            Graphics2D g2d = (Graphics2D)aTree.getGraphics();
            g2d.setRenderingHints(RenderingHintManager.getQualityRenderingHints());
            g2d.drawImage(image, (int)aPoint.getX() - 15, (int)aPoint.getY() - 15, aTree);
            g2d.dispose();
        }
    }

    private final void clearImage(JTree aTree)
    {
        aTree.paintImmediately(rect2D.getBounds());
    }

    private Insets getAutoscrollInsets()
    {
        return autoscrollInsets;
    }

    private void autoscroll(JTree aTree, Point aCursorLocation)
    {
        Insets insets = getAutoscrollInsets();
        Rectangle outer = aTree.getVisibleRect();
        // Example: a visible rect of (0,0,300,200) gives an inner rect of (20,20,260,160).
        Rectangle inner = new Rectangle(outer.x + insets.left, outer.y + insets.top, outer.width - (insets.left + insets.right),
                outer.height - (insets.top + insets.bottom));

        // A cursor at y=10 lies outside the inner rect, so a 40x40 rect starting at (x-20, -10) is
        // scrolled into view and the tree moves up.
        if(inner.contains(aCursorLocation) == false)
        {
            clearImage(aTree);
            Rectangle scrollRect = new Rectangle(aCursorLocation.x - insets.left, aCursorLocation.y - insets.top, insets.left
                    + insets.right, insets.top + insets.bottom);
            aTree.scrollRectToVisible(scrollRect);
        }
    }

    private void updateDragMark(JTree aTree, Point aLocation)
    {
        // The closest path is used, so a cursor below the last row still maps to that last row.
        int row = aTree.getRowForPath(aTree.getClosestPathForLocation(aLocation.x, aLocation.y));
        TreePath path = aTree.getPathForRow(row);
        if(path != null)
        {
            selectDragNode(aTree, path, aLocation);
            Rectangle rowBounds = aTree.getPathBounds(path);

            clearInsertMarker(aTree);
            // dy is the vertical middle of the row; a cursor below it puts the insert point after
            // the node.
            int dy = rowBounds.y + rowBounds.height/2;
          
            DefaultMutableTreeNode child = (DefaultMutableTreeNode)path.getLastPathComponent();
            DefaultMutableTreeNode parent = (DefaultMutableTreeNode)child.getParent();
            
            DefaultMutableTreeNode selected = ((NodeRecordTreeModelInterface)aTree.getModel()).getSelectedTreeNode();
            // Over the selected node itself, which is the drop parent, the node goes in as the
            // first child.
            if(child == selected)
            {
                markerPosition = 0;
            }
            else
            {
                // Example: the child has index 2 and the cursor is in its lower half, so
                // markerPosition becomes 3 and the line is drawn at the row's bottom edge.
                markerPosition = parent.getIndex(child);
                bottomLine = dy < aLocation.y;
                if(bottomLine == true)
                {
                    markerPosition++;
                }
            }

            lastRowBounds = rowBounds;
            paintInsertMarker(aTree, aLocation);
        }
    }

    private void selectDragNode(JTree aTree, TreePath aPath, Point aLocation)
    {
        DefaultMutableTreeNode selected = ((NodeRecordTreeModelInterface)aTree.getModel()).getSelectedTreeNode();
        DefaultMutableTreeNode node = null;

        ModuleRightsInterface mua = (ModuleRightsInterface)AppEnv.getStateRepository().get("ModuleRights");
        DefaultMutableTreeNode pathnode = (DefaultMutableTreeNode)aPath.getLastPathComponent();
        AcpNodeRecord record = (AcpNodeRecord)pathnode.getUserObject();
        
        Rectangle bounds = aTree.getPathBounds(aPath);

        // The hovered node becomes the target only if the cursor is inside its row bounds and the
        // rights object allows action 100 for its record; otherwise its parent is used.
        if(bounds.contains(aLocation) == true && mua.isActionAllowed(record, record.getType(), 100) == true)
        {
            node = pathnode;
        }

        if(node == null)
        {
            node = (DefaultMutableTreeNode)pathnode.getParent();
            aPath = new TreePath(node.getPath());
        }

        // Selection is only changed when the target differs, so repeated dragOver events don't
        // select and expand the same path again.
        if(selected != node)
        {
            record = (AcpNodeRecord)node.getUserObject();
            
            // Nodes of type 0 are never selected as drop target
            if(record.getType() == 0)
            {
                aTree.clearSelection();
            }
            else
            {
                aTree.setSelectionPath(aPath);
                aTree.expandPath(aPath);
            }
        }
    }

    /**
     * Returns the index computed by the latest updateDragMark.
     */
    public int getMarkerPosition()
    {
        return markerPosition;
    }

    private void clearInsertMarker(JTree aTree)
    {
        if(lastRowBounds != null)
        {
            Graphics g = aTree.getGraphics();
            // The previous insert line is overdrawn in white, using the same y rule as
            // paintInsertMarker.
            g.setColor(Color.white);
            int y = lastRowBounds.y;
            if(bottomLine == true)
            {
                y += lastRowBounds.height;
            }            
            g.drawLine(lastRowBounds.x, y, lastRowBounds.x + lastRowBounds.width, y);
            g.dispose();
        }
    }

    private void paintInsertMarker(JTree aTree, Point aLocation)
    {
        Graphics2D g = (Graphics2D)aTree.getGraphics();
        g.setRenderingHints(RenderingHintManager.getQualityRenderingHints());
        if(lastRowBounds != null)
        {
            g.setColor(Color.black);
            int y = lastRowBounds.y;
            if(bottomLine == true)
            {
                y += lastRowBounds.height;
            }
            g.drawLine(lastRowBounds.x, y, lastRowBounds.x + lastRowBounds.width, y);
        }
        g.dispose();
    }
    
    private boolean executeDrop(JTree aTree, int aAction)
    {
        try
        {
            // Only copy and move reach the model; other actions leave the tree unchanged.
            if(aAction == DnDConstants.ACTION_COPY || aAction == DnDConstants.ACTION_MOVE)
            {
                MutableTreeNode parent = ((NodeRecordTreeModelInterface)aTree.getModel()).getSelectedTreeNode();
                NodeRecordTreeModelInterface model = ((NodeRecordTreeModelInterface)aTree.getModel());
                                
                TreePath movePath = (TreePath)handler.getTransferable().getTransferData(TreeNodeTransferable.TREE_PATH_FLAVOR);

                DefaultMutableTreeNode moveNode = (DefaultMutableTreeNode)movePath.getLastPathComponent();
                
                // Nothing happens when the dragged node is itself the selected drop parent, so a
                // node is never dropped into itself.
                if(moveNode != parent)
                {
                    if(aAction == DnDConstants.ACTION_COPY)
                    {
                        model.processCopy(moveNode, markerPosition);
                    }
                    else
                    {
                        model.processMove(moveNode, markerPosition);                        
                    }
                }
            }
        }
        catch(Throwable ex)
        {
            // Any failure, such as a transfer flavor that is not available, is reported as a
            // status message through the info bus.
            AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
        }
        return false;
    }
    
    private boolean isDropAllowed(JTree aTree, int aDropAction)
    {
        try
        {
            DefaultMutableTreeNode parent = ((NodeRecordTreeModelInterface)aTree.getModel()).getSelectedTreeNode();
            // The selection is the candidate parent; if there is none, for example after it was
            // cleared over a type 0 node, the drop is refused.
            if(parent == null)
            {
                return false;
            }
            
            NodeRecordTreeModelInterface model = ((NodeRecordTreeModelInterface)aTree.getModel());
            TreePath movePath = (TreePath)handler.getTransferable().getTransferData(TreeNodeTransferable.TREE_PATH_FLAVOR);

            DefaultMutableTreeNode moveNode = (DefaultMutableTreeNode)movePath.getLastPathComponent();
            // The final decision on parent, dragged node and action belongs to the model.
            return model.isDropAllowed(parent, moveNode, aDropAction);            
        }
        catch(Throwable ex)
        {
            // Failures are logged as warnings and the drop is refused.
            Logging.logWarning(ex);
        }
        return false;
    }
}
