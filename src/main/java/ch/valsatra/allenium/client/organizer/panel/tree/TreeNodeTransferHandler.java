package ch.valsatra.allenium.client.organizer.panel.tree;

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
 * A {@link TransferHandler} to handle making the tree nodes draggable
 *
 */
public class TreeNodeTransferHandler extends TransferHandler 
{
    private static final long    serialVersionUID = -5441277058957805901L;

    /**
     * Drag state of the current export, set in createTransferable and read by getDragImage and by
     * the drop target through getTransferable.
     */
    private DefaultMutableTreeNode draggedNode;
    private NodeRecordTree          tree;
    private TreePath               dragPath;
    private Transferable           transferable;

    /**
     * Create a Transferable to use as the source for a data transfer.
     * 
     * @param c
     *            The component holding the data to be transfered. This argument is provided to enable
     *            sharing of TransferHandlers by multiple components.
     * @return The representation of the data to be transfered.
     * 
     */
    @Override
    protected Transferable createTransferable(JComponent c)
    {
        // Reset first, so a refused drag does not leave the previous transferable for the drop
        // target to read.
        transferable = null;
        if (c instanceof NodeRecordTree)
        {
            // No drag starts without the rights object in the state repository.
            ModuleRightsInterface rights = (ModuleRightsInterface)AppEnv.getStateRepository().get("ModuleRights");
            if(rights != null)
            {
                tree = (NodeRecordTree) c;
                // Get the selected node for this transfer
                dragPath = tree.getSelectionPath();
    
                // avoid null referencing exceptions
                if (dragPath != null)
                {
                    draggedNode = (DefaultMutableTreeNode)dragPath.getLastPathComponent();
                                                        
                    // does the selected node hold an AcpNodeRecord
                    if (draggedNode.getUserObject() instanceof AcpNodeRecord)
                    {
                        // Only create a transferable if the node may be moved or copied
                        AcpNodeRecord record = (AcpNodeRecord)draggedNode.getUserObject();
                        // A drag starts only if the rights check passes for action code 2 or 3 on
                        // the node's record.
                        if(rights.isActionAllowed(record, record.getType(), 2) == true ||
                           rights.isActionAllowed(record, record.getType(), 3) == true)
                        {
                            transferable = new TreeNodeTransferable(dragPath);
                        }
                    }
                }
            }
        }

        return transferable;
    }
    
    public Transferable getTransferable()
    {
        return transferable;
    }
    

    /**
     * Invoked after data has been exported; clears the drag state and the drop marks of the tree.
     * 
     * This method will be invoked on the drag source components TransferHandler.
     * 
     * @param aSource
     *            The component that was the source of the data.
     * @param aData
     *            The data that was transfered or possibly null if the action is {@link TransferHandler#NONE}.
     * @param aAction
     *            The actual action that was performed.
     */
    @Override
    protected void exportDone(JComponent aSource, Transferable aData, int aAction)
    {
        // After this, getDragImage returns null, since it needs draggedNode. dragPath is kept.
        draggedNode = null;
        super.exportDone(aSource, aData, aAction);
        // The drop target paints on this tree, so it is told to erase its image and line.
        if(tree != null && tree.getDropTarget() instanceof TreeNodeDropTarget)
        {
            ((TreeNodeDropTarget)tree.getDropTarget()).exportDone(tree);
        }
    }

    /**
     * Return the type of transfer actions supported by the source. One or more of COPY, MOVE or LINK.
     * 
     * This method is implemented to return COPY_OR_MOVE. This can be changed if different behavior is desired.
     * 
     * @param c
     *            The component holding the data to be transfered. This argument is provided to enable sharing of TransferHandlers by multiple components.
     * @return The type of transfer actions supported by the source.
     * 
     */
    @Override
    public int getSourceActions(JComponent c)
    {
        return TreeNodeTransferHandler.COPY_OR_MOVE;
    }

    /**
     * Indicates whether a component would accept an import of the given set of data flavors prior to actually
     * attempting to import it.
     * 
     * @param aComponent
     *            A component doing the drop.
     * @param aFlavors
     *            A set of data flavors.
     * @return True if the data transfer is acceptible, false if not accepted.
     * 
     */
    @Override
    public boolean canImport(JComponent aComponent, DataFlavor[] aFlavors)
    {
        // Only the flavor is checked here; rights and position are checked by the drop target.
        if (aComponent != null && aFlavors != null && aComponent instanceof JTree)
        {
            for(int i = 0;i < aFlavors.length; i++)
            {
                if(aFlavors[i].equals(TreeNodeTransferable.TREE_PATH_FLAVOR) == true)
                {
                    return true;
                }
            }
            return false;
        }
        return false;
    }
    
    /**
     * Renders the dragged node's cell, unselected and unfocused, at half opacity and at the size
     * of its row bounds. Returns null when no drag is active or rendering throws, e.g. when the
     * dragged row is not visible.
     */
    public BufferedImage getDragImage(JTree tree)
    {
        BufferedImage image = null;
        
        try
        {
            if(dragPath != null && draggedNode != null)
            {
                Rectangle pathBounds = tree.getPathBounds(dragPath);
                TreeCellRenderer r = tree.getCellRenderer();
                DefaultTreeModel m = (DefaultTreeModel)tree.getModel();
                boolean nIsLeaf = m.isLeaf(dragPath.getLastPathComponent());
                JComponent lbl = (JComponent)r.getTreeCellRendererComponent(tree, draggedNode, false, tree.isExpanded(dragPath), nIsLeaf, 0, false);
                lbl.setBounds(pathBounds);
                // Premultiplied ARGB starts fully transparent. With the label non-opaque, only the
                // text and icon are painted, at 50% alpha.
                image = new BufferedImage(lbl.getWidth(), lbl.getHeight(), BufferedImage.TYPE_INT_ARGB_PRE);
                Graphics2D graphics = image.createGraphics();
                graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
                lbl.setOpaque(false);
                lbl.paint(graphics);
                graphics.dispose();
            }
        }
        catch(RuntimeException e)
        {
        }
        return image;
    }
}
