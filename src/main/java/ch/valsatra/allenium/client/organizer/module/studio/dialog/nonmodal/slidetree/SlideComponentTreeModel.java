/*
 * Mirrors the component hierarchy of the slide held under the "StudioSlideHandler" state
 * repository entry as a Swing tree model, and keeps the tree selection and the studio selection in
 * step. load builds the tree from the slide, and a repository listener calls updateSlideTree on
 * later changes, which reuses matching nodes instead of rebuilding them all. Selection flows both
 * ways over the info bus as action 54: incoming events select the matching tree path, and
 * setSelectedTreeNode fires events outward. selfEvent is raised around every selection the model
 * makes itself, so the resulting tree callback is not echoed back onto the bus.
 */
package ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.slidetree;

import ch.valsatra.allenium.client.organizer.module.ModelUserActionEvent;
import ch.valsatra.allenium.client.organizer.module.studio.handler.slide.StudioSlideHandler;
import ch.valsatra.allenium.media.pslide.Slide;
import ch.valsatra.allenium.media.pslide.SlideInterface;
import ch.valsatra.allenium.media.pslide.component.PSlideComponent;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.StateRepositoryListener;
import ch.valsatra.runtime.infobus.InfoBusEvent;
import ch.valsatra.runtime.infobus.InfoBusListener;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;
import ch.valsatra.util.Deallocate;

import edu.umd.cs.piccolo.PNode;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class SlideComponentTreeModel extends DefaultTreeModel implements Deallocate {
    /**
     * True while this model itself is changing the tree or its selection; setSelectedTreeNode
     * fires nothing while it is set.
     */
    private transient boolean selfEvent;
    private transient boolean deallocated;

    /**
     * Handles only action 54: a non-null object is looked up in the tree and selected, and a null
     * object clears the selection.
     */
    private transient InfoBusListener selectListener = new InfoBusListener() {
        public void processInfoBusEvent(InfoBusEvent evt) {
            ModelUserActionEvent mua = (ModelUserActionEvent)evt;
            if (mua.getAction() == 54) {
                PNode node = (PNode)mua.getObject();
                if (node != null) {
                    select(node);
                } else {
                    // Raised so the selection listener reacting to the cleared path does not fire
                    // a new event back onto the bus.
                    selfEvent = true;
                    try {
                        tree.setSelectionPath(null);
                    } finally {
                        selfEvent = false;
                    }
                }
            }
        }
    };

    private transient StateRepositoryListener updateListener;

    protected DefaultMutableTreeNode root;
    protected SlideComponentTree tree;
    protected String slidedata;

    public SlideComponentTreeModel() {
        super(null);
        // Both registrations last until _deallocate runs, so an instance keeps receiving events
        // until it is deallocated or finalized.
        AppEnv.infoBus.addInfoBusListener(ModelUserActionEvent.class, selectListener);
        updateListener = new StateRepositoryListener() {
            public void repositoryChanged(String key) {
                updateSlideTree();
            }
        };
        AppEnv.getStateRepository().addRepositoryListener("StudioSlideHandler", updateListener);
    }

    /**
     * Runs once: the deallocated flag makes later calls, such as the one from finalize, do
     * nothing, and each listener is removed at most once.
     */
    public void _deallocate() {
        if (!deallocated) {
            deallocated = true;
            if (selectListener != null) {
                AppEnv.infoBus.removeInfoBusListener(ModelUserActionEvent.class, selectListener);
                selectListener = null;
            }
            if (updateListener != null) {
                AppEnv.getStateRepository().removeRepositoryListener("StudioSlideHandler", updateListener);
                updateListener = null;
            }
        }
    }

    /**
     * Calls _deallocate in case the owner never did; a Throwable from super.finalize is printed,
     * not thrown.
     */
    protected void finalize() {
        _deallocate();
        try {
            super.finalize();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    public DefaultMutableTreeNode getRoot() {
        return root;
    }

    /**
     * Replaces the root with a fresh node for the current slide and then selects the studio's
     * selected node; with no handler or slide, root and the model stay as they were.
     */
    public void load(SlideComponentTree aTree) {
        tree = aTree;
        selfEvent = true;
        try {
            StudioSlideHandler studioObject =
                (StudioSlideHandler)AppEnv.getStateRepository().get("StudioSlideHandler");
            if ((studioObject != null) && (studioObject.getSlide() != null)) {
                Slide slide = studioObject.getSlide();
                root = new DefaultMutableTreeNode(slide);
                setRoot(root);
                addChildren(root, slide);
                // A null selection matches no node, because every node's user object is a non-null
                // component, so nothing gets selected.
                select((PNode)studioObject.getSelected());
            }
        } finally {
            selfEvent = false;
        }
    }

    /**
     * Depth first, in iterator order, adds one node per child that is a PSlideComponent; other
     * children and their subtrees are skipped.
     */
    private void addChildren(DefaultMutableTreeNode aParent, PSlideComponent aComponent) {
        Iterator iter = aComponent.getChildrenIterator();
        while (iter.hasNext()) {
            Object o = iter.next();
            if (o instanceof PSlideComponent) {
                DefaultMutableTreeNode node = new DefaultMutableTreeNode(o);
                aParent.add(node);
                addChildren(node, (PSlideComponent)o);
            }
        }
    }

    /**
     * Passes a user selection to the bus as action 54 with the node's user object, unless
     * selfEvent shows the selection came from this model.
     */
    public void setSelectedTreeNode(DefaultMutableTreeNode aNode) {
        if (!selfEvent)
            AppEnv.infoBus.fireInfoBusEvent(
                new ModelUserActionEvent(54, aNode.getUserObject()),
                selectListener);
    }

    public DefaultMutableTreeNode getSelectedTreeNode() {
        return null;
    }

    public Icon createTreeIcon(PSlideComponent aRecord) {
        return null;
    }

    public String createTreeStatusText(PSlideComponent aRecord) {
        return null;
    }

    public JPopupMenu createTreePopupMenu(DefaultMutableTreeNode aNode) {
        return null;
    }

    public boolean isDropAllowed(DefaultMutableTreeNode aParent, DefaultMutableTreeNode aMoveNode, int aDropAction) {
        return true;
    }

    public void processCopy(DefaultMutableTreeNode aNode, int aPosition) {
    }

    public void processMove(DefaultMutableTreeNode aNode, int aPosition) {
    }

    /**
     * Empty, so edits made in the tree are never written back into the nodes.
     */
    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    /**
     * Breadth-first search by identity for the node whose user object is aNode; the first match is
     * selected with its path expanded, and no match leaves the selection unchanged. Errors are
     * posted as a status message instead of being thrown.
     */
    private void select(PNode aNode) {
        try {
            selfEvent = true;
            Enumeration e = root.breadthFirstEnumeration();
            while (e.hasMoreElements()) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
                if (node.getUserObject() == aNode) {
                    TreeNode[] nodes = getPathToRoot(node);
                    tree.setExpandsSelectedPaths(true);
                    tree.setSelectionPath(new TreePath(nodes));
                    return;
                }
            }
        } catch (Throwable ex) {
            AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
        } finally {
            selfEvent = false;
        }
    }

    /**
     * Runs on every change to the handler entry. Identical record data returns early with no
     * reload, so two notifications carrying the same data string cost one rebuild. Without a
     * slide, all nodes are dropped and slidedata reset.
     */
    private void updateSlideTree() {
        try {
            selfEvent = true;
            StudioSlideHandler studioObject =
                (StudioSlideHandler)AppEnv.getStateRepository().get("StudioSlideHandler");
            if ((studioObject != null) && (studioObject.getSlide() != null)) {
                // If the slide data has not changed, no reload is required
                if ((slidedata != null) && (slidedata.equals(studioObject.getRecord().getData())))
                    return;
                slidedata = studioObject.getRecord().getData();
                Slide slide = studioObject.getSlide();
                updateSlideChildren(root, slide);
            } else {
                tree.removeAll();
                if (root != null)
                    root.removeAllChildren();
                // Cleared so that the next slide that appears is never skipped by the equality
                // check.
                slidedata = null;
            }
            // Needed because nodes were changed directly on the node objects, so no listener was
            // notified of the structural change.
            reload(root);
            if ((studioObject != null) && (studioObject.getSelected() != null))
                select((PNode)studioObject.getSelected());
        } catch (Throwable ex) {
            AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
        } finally {
            selfEvent = false;
        }
    }

    private void updateSlideChildren(DefaultMutableTreeNode aNode, PNode aComponent) {
        // This is a poor mans implementation. For each returned slide component, we verify if the corresponding
        // TreeNode already exists and is already correctly placed in the tree. All additional TreeNodes are removed
        // and new TreeNodes are added as required. Everything is repeated for each slide component and recursively
        // for it's children.
        int i;
        List slideComponents = aComponent.getChildrenReference();
        int nComponents = slideComponents.size();
        int nNodes = aNode.getChildCount();
        int lasti;
        for (i = 0; i < nComponents && i < nNodes; i++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode)aNode.getChildAt(i);
            Object slideComponent = slideComponents.get(i);
            // A component that is not a SlideInterface leaves the node at its index untouched.
            if (slideComponent instanceof SlideInterface) {
                // Identity check: a different object at the same index takes over the node and
                // drops its old subtree, which the recursive call then rebuilds.
                if (child.getUserObject() != slideComponent) {
                    child.setUserObject(slideComponent);
                    child.removeAllChildren();
                }
                updateSlideChildren(child, (PNode)slideComponent);
            }
        }
        lasti = i;
        while (i < nNodes) {
            // Always removes index lasti because each removal shifts the later nodes down; i only
            // counts removals. With 3 nodes and 2 components, lasti is 2 and one node is removed.
            aNode.remove(lasti);
            i++;
        }
        // Appends nodes for components beyond the old node count, e.g. 4 components over 2 nodes
        // adds indexes 2 and 3; after removals, i already equals nNodes, which is at least
        // nComponents, so nothing is added.
        for (; i < nComponents; i++) {
            Object slideComponent = slideComponents.get(i);
            if (slideComponent instanceof SlideInterface) {
                DefaultMutableTreeNode node = new DefaultMutableTreeNode(slideComponent);
                aNode.add(node);
                addChildren(node, (PSlideComponent)slideComponent);
            }
        }
    }
}
