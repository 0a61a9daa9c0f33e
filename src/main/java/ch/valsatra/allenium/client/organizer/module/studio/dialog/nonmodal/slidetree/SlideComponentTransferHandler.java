package ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.slidetree;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.organizer.module.ModuleRightsInterface;
import ch.valsatra.allenium.gui.tree.TreeNodeTransferable;
import ch.valsatra.runtime.AppEnv;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * The transfer handler processes DnD data transfer within the slide component tree.
 */
public class SlideComponentTransferHandler extends TransferHandler
{
  private DefaultMutableTreeNode draggedNode;
  private SlideComponentTree tree;
  private TreePath dragPath;
  private Transferable transferable;
	  
  /**
   * This method is called to create the transferable by the drag &
   * drop framework. The transferable is null if no transfer is allowed.
   */
  @Override
  protected Transferable createTransferable(JComponent c)
  {
    // Reset first so a refused drag does not leave behind the transferable of an earlier one.
    this.transferable = null;
    if (c instanceof SlideComponentTree)
    {
      // Drag is only allowed if module rights are available and permit it.
      ModuleRightsInterface mr = (ModuleRightsInterface)AppEnv.getStateRepository().get("ModuleRights");
      if (mr != null)
      {	  
        this.tree = (SlideComponentTree)c;
        this.dragPath = this.tree.getSelectionPath(); // With multi-selection you have a path array.
        if (this.dragPath != null)
        {
          this.draggedNode = (DefaultMutableTreeNode)dragPath.getLastPathComponent();
          if (draggedNode.getUserObject() instanceof AcpNodeRecord)
          {
            AcpNodeRecord data = (AcpNodeRecord)this.draggedNode.getUserObject();
            // Either action code 2 or 3 permits the drag; without module rights nothing is
            // exported.
            if (mr.isActionAllowed(data, data.getType(), 2) || mr.isActionAllowed(data, data.getType(), 3))
              this.transferable = new TreeNodeTransferable(dragPath);
          }
        }
      }
    }
	  
    return this.transferable;
  }
	  
  /**Call this method on the DropTarget to process the drop. Otherwise you cant ask the transferable
   * for the TreePath. 
   */
  public Transferable getTransferable()
  {
    return this.transferable;
  }
    
  /**
   * This method is called to do transfer cleanup either immediatley
   * after a sucessfull drop or immediatley after the exportAsDrag
   * call (if no drop was performed).
   */
  @Override
  protected void exportDone(JComponent source, Transferable data, int action)
  {
    // Clearing draggedNode stops getDragImage from producing images after the export.
    this.draggedNode = null;
    
    super.exportDone(source, data, action);
    
    // tree is only set once a drag has started on a SlideComponentTree.
    if (this.tree != null)
      if (this.tree.getDropTarget() instanceof SlideComponentDropTarget)
        ((SlideComponentDropTarget)this.tree.getDropTarget()).exportDone(this.tree);
  }
  
  @Override
  public int getSourceActions(JComponent c)
  {
    // Both copy and move are offered; the drop target receives whichever drop action is in effect.
    return TransferHandler.COPY_OR_MOVE;
  }

  /**
   * This method verifies that the supplied TransferFlavor is supported
   * by the component.
   */
  @Override
  public boolean canImport(JComponent component, DataFlavor[] flavors)
  {
    if ((component == null) || (flavors == null) || !(component instanceof JTree))
      return false;

    for (int i=0; i<flavors.length; i++)
    {
      if (flavors[i].equals(TreeNodeTransferable.TREE_PATH_FLAVOR))
      {
        return true;
      }
    }
    return false;
  }
	
  /*
   * Generate the transfer image to follow the cursor
   */
  public BufferedImage getDragImage (JTree tree)
  {
    BufferedImage image = null;
    try
    {
      if ((this.dragPath != null) && (this.draggedNode != null))
      {
        Rectangle pathBounds = tree.getPathBounds(this.dragPath);

        TreeCellRenderer r = tree.getCellRenderer();
				
        DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
        boolean isLeaf = model.isLeaf(this.dragPath.getLastPathComponent());
        // The shared renderer paints the node unselected at row 0. It makes itself opaque again on
        // its next call, so setOpaque(false) below does not carry over to normal rows.
        JComponent lbl = (JComponent) r.getTreeCellRendererComponent(tree, this.draggedNode, false, tree.isExpanded(this.dragPath), isLeaf, 0, false);
        lbl.setBounds(pathBounds);

        // Throws if the row has zero width or height; that, or a path without bounds, ends in the
        // catch and yields null.
        image = new BufferedImage(lbl.getWidth(), lbl.getHeight(), BufferedImage.TYPE_INT_ARGB_PRE);

        Graphics2D graphics = image.createGraphics();
        // Half transparent, painted into a premultiplied ARGB image.
        graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
        lbl.setOpaque(false);
        lbl.paint(graphics);
        graphics.dispose();
      }
    }
    catch (RuntimeException e)
    {
      // nothing valid here, return null
    }
    return image;
  }
	
  
}
