/*
 * Scroll pane that shows a SlideComponentTree for a given model and turns user selections in that
 * tree into model calls. setModel swaps the tree, moving both listeners from the old tree to the
 * new one and deallocating the old one, and _deallocate does the same teardown once. The selection
 * listener checks the "ModuleRights" entry for action 54 before handing a PSlideComponent node to
 * setSelectedTreeNode, and remembers that node so reselecting it does nothing. A cleared selection
 * is reported to the model as the root.
 */
package ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.slidetree;

import ch.valsatra.allenium.client.organizer.module.ModuleRightsInterface;
import ch.valsatra.allenium.gui.GuiConstants;
import ch.valsatra.allenium.media.pslide.component.PSlideComponent;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.Deallocate;
import ch.valsatra.util.Logging;

import java.awt.Color;

import javax.swing.JScrollPane;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class SlideComponentTreePanel extends JScrollPane implements Deallocate {
    private SlideComponentTree              tree;
    /**
     * The last node handed to the model; a selection event for the same node is ignored.
     */
    private DefaultMutableTreeNode          lastSelected;
    private transient boolean               deallocated;

    public SlideComponentTreePanel() {
        super();
        setOpaque(true);
        setBackground(Color.white);
        setBorder(null);
        getViewport().setOpaque(false);
        setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    }

    /**
     * Runs once; errors while detaching the tree are logged as warnings instead of thrown.
     */
    public void _deallocate() {
        if (!deallocated) {
            deallocated = true;
            try {
                if (tree != null) {
                    tree.removeTreeSelectionListener(treeListener);
                    tree.removeTreeExpansionListener(expansionListener);
                    tree._deallocate();
                }
                tree = null;
                treeListener = null;
                expansionListener = null;
            } catch (Throwable ex) {
                Logging.logWarning(ex);
            }
        }
    }

    protected void finalize() {
        _deallocate();
        // Any Throwable from super.finalize is rethrown as a RuntimeException.
        try { super.finalize(); } catch (Throwable e) { throw new RuntimeException(); }
    }

    /**
     * Listeners are detached before the old tree is deallocated; a null model installs no new
     * tree.
     */
    public void setModel(SlideComponentTreeModel aModel) {
        if (tree != null) {
            tree.removeTreeSelectionListener(treeListener);
            tree.removeTreeExpansionListener(expansionListener);
            setViewportView(null);
            tree._deallocate();
        }
        if (aModel != null) {
            // Field initializers run before any constructor body, so both listener fields are
            // already set when they are added here.
            tree = new SlideComponentTree(aModel);
            tree.setFont(GuiConstants.PLAIN_FONT);
            setViewportView(tree);
            tree.addTreeSelectionListener(treeListener);
            tree.addTreeExpansionListener(expansionListener);
        }
    }

    public SlideComponentTree getTree() {
        return tree;
    }

    //
    // Internal methods.
    //

    /**
     * Return the node value for the specific path.
     */
    DefaultMutableTreeNode getTreeNode(TreePath path) {
        return (DefaultMutableTreeNode)path.getLastPathComponent();
    }

    //
    // Tree expansion listener.
    //
    private TreeExpansionListener expansionListener =  new TreeExpansionListener() {
        public void treeExpanded(TreeExpansionEvent event) {
            if (deallocated)
                return;
        }

        public void treeCollapsed(TreeExpansionEvent event) {
        }
    };

    //
    // Tree selection listener.
    //
    private TreeSelectionListener treeListener = new TreeSelectionListener() {
        // Ignores events after deallocation; any failure, including a bad cast of the model, is
        // logged rather than thrown.
        public void valueChanged(TreeSelectionEvent event) {
            if (deallocated)
                return;
            try {
                SlideComponentTreeModel treeModel = (SlideComponentTreeModel)tree.getModel();
                TreePath path = event.getNewLeadSelectionPath();
                if (path != null) {
                    DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)path.getLastPathComponent();
                    if ((selectedNode != null) && (selectedNode != lastSelected)) {
                        // Rights are looked up again on every selection, so a change in the
                        // repository takes effect at the next click.
                        ModuleRightsInterface mr = (ModuleRightsInterface)AppEnv.getStateRepository().get("ModuleRights");
                        if ((selectedNode.getUserObject() instanceof PSlideComponent) &&
                                mr.isActionAllowed(selectedNode.getUserObject(), 54)) {
                            // Updated only when the action is allowed, so a refused node is
                            // checked again when it is clicked again.
                            lastSelected = selectedNode;
                            tree.setEditable(true);
                            treeModel.setSelectedTreeNode(selectedNode);
                        }
                    }
                } else {
                    // A null lead path means the selection was cleared; the root is reported,
                    // whose user object is the slide itself.
                    lastSelected = ((SlideComponentTreeModel)tree.getModel()).getRoot();
                    treeModel.setSelectedTreeNode(lastSelected);
                }
            } catch (Throwable ex) {
                Logging.logWarning(ex);
            }
        }
    };
}
