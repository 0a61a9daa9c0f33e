/*
 * A Swing tree model for an object-selection dialog whose nodes are filled lazily by batch jobs.
 * load() binds the model to the tree, makes a hidden root holding record 0 and queues a
 * RootNodeLoader. That loader's callback, processRootNodeLoaded, builds one node per record and
 * puts a placeholder child (record type -1) under each record that reports children. Expanding a
 * node whose only child is such a placeholder queues a ChildrenNodeLoader, whose callback,
 * processChildrenNodesLoaded, swaps the placeholder for real children. The deallocated flag and
 * the loader fields are shared by these callbacks so queued jobs can be removed and late results
 * ignored, and setTree must run before load because load passes the current tree field on.
 */
package ch.valsatra.allenium.client.organizer.module.adapter.dialog.modal.objectselect;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.organizer.module.ModelTreeUtility;
import ch.valsatra.allenium.client.organizer.panel.tree.NodeRecordTree;
import ch.valsatra.allenium.client.organizer.panel.tree.NodeRecordTreeModelInterface;
import ch.valsatra.allenium.client.organizer.panel.tree.model.ModelTreeJobInteface;
import ch.valsatra.allenium.client.organizer.panel.tree.model.NodeMap;
import ch.valsatra.allenium.client.organizer.panel.tree.model.jobs.ChildrenNodeLoader;
import ch.valsatra.allenium.client.organizer.panel.tree.model.jobs.RootNodeLoader;
import ch.valsatra.allenium.client.organizer.panel.tree.model.jobs.TreePathExpander;
import ch.valsatra.allenium.client.organizer.panel.tree.model.jobs.TreePathExpanderListener;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;
import ch.valsatra.util.Logging;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/** Base tree model
 *
 */
public class ObjectSelectTreeModel extends DefaultTreeModel implements NodeRecordTreeModelInterface,ModelTreeJobInteface,
TreePathExpanderListener {

  private static final long serialVersionUID = 2658323971609083017L;

  /**
   * Once set, every loader callback returns early, so results arriving after _deallocate leave the
   * tree untouched.
   */
  private transient boolean deallocated;


  // loader.
  private transient TreePathExpander pathExpander;
  /**
   * Pending root loaders; each is removed when it reports back, and an empty list means the last
   * one has finished.
   */
  private transient ArrayList<RootNodeLoader> rootLoader = new ArrayList<RootNodeLoader>();
  /**
   * At most one children job is kept here; expandTreeNode removes the previous one from the batch
   * queue before queuing another.
   */
  private transient ChildrenNodeLoader childrenLoader;

  /**
   * Record id to select once the next children load finishes; 0 means nothing to select, and it is
   * reset after every children load.
   */
  private transient long nodeToSelectAfterExpand;

  /**
   * Set by setTree or createHiddentRootNode and used by every selection and scrolling method, so
   * those fail until a tree is set.
   */
  protected NodeRecordTree tree;

  /**
   * The root is null until load creates the hidden root node.
   */
  public ObjectSelectTreeModel() {
    super(null);
  }

  /** deallocate all references and loaders
   *
   */
  public void _deallocate() {
    // The guard makes repeated calls, such as an explicit one followed by the one in finalize, do
    // nothing.
    if (!deallocated) {
      deallocated=true;
      if (rootLoader.size()>0) {
        Iterator<RootNodeLoader> iter=rootLoader.iterator();
        while (iter.hasNext()) {
          RootNodeLoader ld = iter.next();
          AppEnv.removeBatchJob(ld.getId());
          // Removing through the iterator keeps the loop valid while the list shrinks.
          iter.remove();
        }
      }

      // childrenLoader is not cleared here; its callback still returns early because deallocated
      // is set.
      if (childrenLoader!=null) {
        AppEnv.removeBatchJob(childrenLoader.getId());
      }

      if (pathExpander!=null) {
        AppEnv.removeBatchJob(pathExpander.getId());
        pathExpander=null;
      }
    }
  }

  @Override
  protected void finalize() {
    _deallocate();
    try {
      super.finalize();
    } catch (Throwable e) {}
  }

  /** set tree
   *
   * @param aTree - tree
   */
  public void setTree(NodeRecordTree aTree) {
    tree = aTree;
  }

  /* (non-Javadoc)
   * @see ch.valsatra.allenium.client.organizer.panel.tree.NodeRecordTreeModelInterface#setSelectedTreeNode(javax.swing.tree.DefaultMutableTreeNode)
   */
  public void setSelectedTreeNode(DefaultMutableTreeNode aNode) {
    // The path runs from the hidden root down to the node, which is the form the tree needs for
    // scrolling and selection.
    TreePath path = new TreePath(aNode.getPath());
    tree.scrollPathToVisible(path);
    tree.setSelectionPath(path);
  }

  /* (non-Javadoc)
   * @see ch.valsatra.allenium.client.organizer.panel.tree.NodeRecordTreeModelInterface#load()
   */
  public void load() {
    // init the hidden root
    createHiddentRootNode(tree);
    // root is the field set by setRoot inside createHiddentRootNode; if that call failed and
    // returned null, root keeps its earlier value.
    loadRootNodes(root);
  }

  /* (non-Javadoc)
   * @see ch.valsatra.allenium.client.organizer.panel.tree.NodeRecordTreeModelInterface#expandTreeNode(javax.swing.tree.DefaultMutableTreeNode)
   */
  public void expandTreeNode(DefaultMutableTreeNode aTreeNode) {
    // Any children job still queued is removed first, so only the most recent expansion is loaded.
    if (childrenLoader!=null){
      AppEnv.removeBatchJob(childrenLoader.getId());
    }
    // Only a node whose single child is the placeholder gets loaded; a node with three real
    // children, or with one child whose type is not -1, is left as it is.
    if (aTreeNode.getChildCount()==1) {
      DefaultMutableTreeNode child=(DefaultMutableTreeNode)aTreeNode.getChildAt(0);
      if ((child.getUserObject()!=null)&&(((AcpNodeRecord)child.getUserObject()).getType()==-1)){
        // load childs
        childrenLoader=new ChildrenNodeLoader(this,aTreeNode);
        AppEnv.addBatchJob(childrenLoader);
      }
    }
  }

  /**
   * The id is stored before expanding so the children callback can select the matching child; if
   * no job starts, the id waits for the next children load.
   */
  public void expandTreeAndselectNode(DefaultMutableTreeNode aTreeNode,long aId) {
    nodeToSelectAfterExpand=aId;
    expandTreeNode(aTreeNode);
  }

  /** remove all children of the coresponding node if any an naturally the node to remove itself
   *
   * @param aNode
   * @param aRemoveThis
   */
  public void recursiveBranchRemove(DefaultMutableTreeNode aNode,boolean aRemoveThis) {
    // Children are copied to an array first because removeFromParent would change the child list
    // while it was being enumerated.
    int n=aNode.getChildCount();
    if (n>0) {
      DefaultMutableTreeNode[] childnodes=new DefaultMutableTreeNode[n];
      Enumeration children=aNode.children();
      int i=0;
      while (children.hasMoreElements()) {
        childnodes[i++]=(DefaultMutableTreeNode)children.nextElement();
      }
      // Removal is depth-first: each subtree is emptied before its own node is detached.
      for (i=0;i<n;i++) {
        recursiveBranchRemove(childnodes[i],true);
      }
    }
    if (aRemoveThis) {
      aNode.removeFromParent();
    }
  }

  /**
   * Failures while creating or queuing the job are posted to the info bus rather than thrown to
   * the caller.
   */
  private void loadRootNodes(TreeNode aParentNode) {
    try {
      RootNodeLoader ld=new RootNodeLoader(this,aParentNode);
      rootLoader.add(ld);
      AppEnv.addBatchJob(ld);
    } catch (Throwable exception) {
      AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(exception));
    }
  }

  public void processRootNodeLoaded(RootNodeLoader aLoader){
    // The loader leaves the list before the deallocated check, so late results still shrink it.
    rootLoader.remove(aLoader);
    if (deallocated) {
      return;
    }
    // On error, or when deallocated, the method returns before restoreWorkingsetPath is reached.
    if (aLoader.getException()!=null) {
      AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(aLoader.getException()));
      return;
    }
    try {
      DefaultMutableTreeNode parentNode=(DefaultMutableTreeNode)aLoader.getParent();
      // Clears whatever the parent held before, such as children from an earlier load.
      parentNode.removeAllChildren();

      Iterator<AcpNodeRecord> iter=aLoader.getNodeList().iterator();
      while (iter.hasNext()) {
        AcpNodeRecord record=iter.next();
        DefaultMutableTreeNode child=new DefaultMutableTreeNode();
        child.setUserObject(record);
        parentNode.add(child);
        // A placeholder gives the node an expand handle without loading its children yet.
        if (record.isHasChildren()) {
          DefaultMutableTreeNode dummy=new DefaultMutableTreeNode();
          dummy.setUserObject(new AcpNodeRecord(-1));
          child.add(dummy);
        }
      }
      // reload() without arguments tells listeners that the whole structure changed.
      reload();
    } catch (Throwable ex) {
      AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
    }
    // restoreWorkingsetPath runs only after the last pending root loader reports success; with a
    // single loader from load(), that is its own callback.
    if (rootLoader.size()==0) {
      // last one
      restoreWorkingsetPath();
    }
  }

  /**
   * Uses the same placeholder form as the loaders, so expandTreeNode recognises it.
   */
  public void insertDummyNode(DefaultMutableTreeNode aParent) {
    DefaultMutableTreeNode dummy=new DefaultMutableTreeNode();
    dummy.setUserObject(new AcpNodeRecord(-1));
    aParent.add(dummy);
  }

  public void processChildrenNodesLoaded(DefaultMutableTreeNode aParent,ArrayList<AcpNodeRecord> aList,Throwable exception) {
    if (deallocated) {
      return;
    }
    // Cleared before the error check, so a later expansion does not try to remove a job that has
    // already finished.
    childrenLoader=null;
    if (exception!=null){
      AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(exception));
      nodeToSelectAfterExpand=0;
      return;
    }
    try {
      // only replace the children if the first one is the dummy
      if (aParent.getChildCount()>0) {
        // remove dummy
        DefaultMutableTreeNode dummy=(DefaultMutableTreeNode)aParent.getFirstChild();
        AcpNodeRecord r=(AcpNodeRecord)dummy.getUserObject();
        if (r.getType()!=-1) {
          nodeToSelectAfterExpand=0;
          return;
        }
        aParent.removeAllChildren();
      }

      DefaultMutableTreeNode nodeToSelect=null;

      Iterator<AcpNodeRecord> iter=aList.iterator() ;
      while (iter.hasNext()) {
        AcpNodeRecord record=iter.next();
        DefaultMutableTreeNode child=new DefaultMutableTreeNode();
        child.setUserObject(record);
        // With nodeToSelectAfterExpand 42 and records 7, 42 and 9, the node for 42 is selected; if
        // several records share the id, the last one wins.
        if (record.getId()==nodeToSelectAfterExpand) {
          nodeToSelect=child;
        }
        if (record.isHasChildren()) {
          DefaultMutableTreeNode dummy=new DefaultMutableTreeNode();
          dummy.setUserObject(new AcpNodeRecord(-1));
          child.add(dummy);
        }
        aParent.add(child);
      }
      // reload(aParent) reports a change only for this subtree, not the whole tree.
      reload(aParent);
      if (nodeToSelect!=null) {
        setSelectedTreeNode(nodeToSelect);
      }
    } catch (Throwable ex) {
      AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
    }
    // dirty fix for now!!
    nodeToSelectAfterExpand=0;
  }

  /**
   * Icon choice is left to ModelTreeUtility and depends on both the record and its parent.
   */
  public Icon createTreeIcon(AcpNodeRecord aRecord,AcpNodeRecord aParent) {
    return ModelTreeUtility.createTreeIcon(aRecord,aParent);
  }

  /**
   * Passes false as the third argument to ModelTreeUtility.
   */
  public String createTreeStatusText(AcpNodeRecord aRecord,AcpNodeRecord aParent) {
    return ModelTreeUtility.createTreeStatusText(aRecord,aParent,false);
  }

  public boolean isProtected(AcpNodeRecord aRecord) {
    return ModelTreeUtility.isProtected(aRecord);
  }

  /* (non-Javadoc)
   * @see ch.valsatra.allenium.client.organizer.panel.tree.NodeRecordTreeModelInterface#createTreePopupMenu(javax.swing.tree.DefaultMutableTreeNode)
   */
  public JPopupMenu createTreePopupMenu(DefaultMutableTreeNode aNode) {
    // No context menu is offered in this model.
    return null;
  }

  public NodeMap getNodeMap() {
    // This model keeps no node map.
    return null;
  }

  /**
   * Walks the path, skips index 0 (the hidden root) and joins the record ids with commas; for
   * root, A(5) and B(9) it builds "5,9".
   */
  public void saveTreePath(TreePath aPath) {
    StringBuffer strpath=new StringBuffer();

    Object[] comps=aPath.getPath();
    // dirty fix here. we don't use the rood node anymore because there is no real root!
    for (int i=1;i<comps.length;i++) {
      AcpNodeRecord n=(AcpNodeRecord)((DefaultMutableTreeNode)comps[i]).getUserObject();
      // The comma goes before every id except the first, which sits at index 1.
      if (i>1) {
        strpath.append(',');
      }
      strpath.append(n.getId());
    }
  }

  /**
   * Editing is not offered in this model.
   */
  public void startEditingSelectedNode() {
  }

  /* (non-Javadoc)
   * @see ch.valsatra.allenium.client.organizer.panel.tree.NodeRecordTreeModelInterface#getRoot()
   */
  public DefaultMutableTreeNode getRoot() {
    // The root is the DefaultMutableTreeNode created in createHiddentRootNode, so the cast matches
    // what load installs.
    return (DefaultMutableTreeNode)super.getRoot();
  }

  /**
   * Returns null when nothing is selected.
   */
  public DefaultMutableTreeNode getSelectedTreeNode() {
    TreePath path=tree.getSelectionPath();
    if (path!=null){
      return (DefaultMutableTreeNode)path.getLastPathComponent();
    }
    return null;
  }

  /**
   * Scrolling failures are logged as warnings, not passed to the caller.
   */
  public void scrollToSelectedNode() {
    if (tree.getSelectionPath()!=null) {
      try {
        tree.scrollPathToVisible(tree.getSelectionPath());
      } catch (Throwable ex) {
        Logging.logWarning(ex);
      }
    }
  }

  /**
   * Called once the last root loader succeeds; empty here, so subclasses can restore a saved path
   * by overriding it.
   */
  protected void restoreWorkingsetPath() {}

  /**
   * A null or empty path selects the first row instead of queuing an expansion; otherwise any
   * pending expander is removed and replaced.
   */
  public void expandTreePath(String aPath) {
    if ((aPath==null)||(aPath.length()==0)) {
      tree.setSelectionRow(0);
      return;
    }
    if (pathExpander!=null) {
      AppEnv.removeBatchJob(pathExpander.getId());
    }
    pathExpander=new TreePathExpander(this,getRoot(),aPath);
    AppEnv.addBatchJob(pathExpander);
  }

  /**
   * Callback from TreePathExpander; pathExpander is cleared first so a finished job is never
   * removed again.
   */
  public void processTreeExpanded(DefaultMutableTreeNode aNode, Throwable aException) {
    pathExpander=null;
    if (deallocated) {
      return;
    }
    // Row 0 is the fallback selection both on failure and when no node was found.
    if (aException!=null) {
      AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(aException));
      tree.setSelectionRow(0);
    } else {
      if (aNode!=null) {
        TreePath path=new TreePath(aNode.getPath());
        tree.scrollPathToVisible(path);
        tree.setSelectionPath(path);
      } else {
        tree.setSelectionRow(0);
      }
    }
  }

  /**
   * Binds the given tree to this model and installs a root holding record 0; returns that record,
   * or null after posting the failure to the info bus.
   */
  protected AcpNodeRecord createHiddentRootNode(NodeRecordTree aTree) {
    try {
      tree=aTree;
      tree.setModel(this);

      DefaultMutableTreeNode aroot=new DefaultMutableTreeNode();
      AcpNodeRecord record = new AcpNodeRecord(0);
      aroot.setUserObject(record);
      setRoot(aroot);
      return record;
    } catch (Throwable exception) {
      AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(exception));
      return null;
    }
  }

  /**
   * Drag and drop is refused for every node and action.
   */
  public boolean isDropAllowed(DefaultMutableTreeNode aParent,DefaultMutableTreeNode aMoveNode,int aDropAction) {
    return false;
  }

  /**
   * Copying is not supported here.
   */
  public void processCopy(DefaultMutableTreeNode aNode,int aPosition) {
  }

  /**
   * Moving is not supported here.
   */
  public void processMove(DefaultMutableTreeNode aNode,int aPosition) {
  }

}
