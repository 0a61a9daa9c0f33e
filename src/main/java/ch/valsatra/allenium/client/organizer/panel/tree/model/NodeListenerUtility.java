/*
 * Applies delete, reorder and insert notifications for node records to a Swing tree whose nodes
 * hold AcpNodeRecord user objects, and keeps the NodeMap index from record id to tree nodes in
 * step. Each public method fetches the tree nodes registered under the parent id, edits their
 * children and reloads them in the model. When an insert's position list does not match the
 * existing children, the loaded branch is dropped with recursiveBranchRemove instead.
 */
package ch.valsatra.allenium.client.organizer.panel.tree.model;

import talnora.protocol.node.AcpNodeRecord;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Utility class to handle node tree changes.
 */
public class NodeListenerUtility
{
  /**
   * Removes the first child with aRecord's id under each tree node registered for aParentid and
   * unregisters it from the NodeMap; a parent left empty gets hasChildren false. An unregistered
   * parent is ignored.
   */
  public synchronized static void processNodeDelete(ModelTreeNodeMap aModel,
      long aParentid,
      AcpNodeRecord aRecord)
  {
    NodeMap nodeMap = aModel.getNodeMap();
    ArrayList<DefaultMutableTreeNode> nodes = nodeMap.getChildrenTreeNodes(aParentid);
    if (nodes == null)
    {
      return;
    }
    Iterator<DefaultMutableTreeNode> iter = nodes.iterator();
    while (iter.hasNext())
    {
      DefaultMutableTreeNode treenode = iter.next();
      AcpNodeRecord object = (AcpNodeRecord) treenode.getUserObject();
      if (object.getId() != aParentid)
      {
        continue;
      }
      else
      {
        Enumeration children = treenode.children();
        while (children.hasMoreElements())
        {
          DefaultMutableTreeNode childnode = (DefaultMutableTreeNode) children.nextElement();
          AcpNodeRecord childobject = (AcpNodeRecord) childnode.getUserObject();
          if (childobject.getId() != aRecord.getId())
          {
            continue;
          }
          else
          {
            treenode.remove(childnode);
            nodeMap.remove(aRecord.getId(), childnode);
            aModel.reload(treenode);
            // Breaking right after the removal stops walking the child enumeration once its list
            // has changed.
            break;
          }
        }
        if (treenode.getChildCount() == 0)
        {
          object.setHasChildren(false);
        }
      }
    }
  }

  /**
   * Moves the child whose id is at position i of aObjectList to index i, under the first
   * registered tree node only. Example: children A,B,C and list C,A,B: C goes to 0, then A to 1,
   * then B to 2, giving C,A,B. Unknown ids are skipped, and unlisted children drift after the
   * listed ones.
   */
  public synchronized static void processNodeSort(ModelTreeNodeMap aModel,
                                                  long aParentid,
                                                  long[] aObjectList)
  {
    NodeMap nodeMap = aModel.getNodeMap();
    ArrayList<DefaultMutableTreeNode> nodes = nodeMap.getChildrenTreeNodes(aParentid);
    if (nodes == null || nodes.size() == 0)
    {
      return;
    }
    DefaultMutableTreeNode parent = nodes.get(0);
    for (int i = 0; i < aObjectList.length; i++)
    {
      long id = aObjectList[i];
      Enumeration iter = parent.children();
      while (iter.hasMoreElements())
      {
        DefaultMutableTreeNode treenode = (DefaultMutableTreeNode) iter.nextElement();
        AcpNodeRecord object = (AcpNodeRecord) treenode.getUserObject();
        if (object.getId() != id)
        {
          continue;
        }
        parent.remove(treenode);
        // When earlier ids in the list had no child, i can exceed the child count and insert would
        // throw, so the index is clamped, which appends.
        parent.insert(treenode, Math.min(i, parent.getChildCount()));
        break;
      }
    }
    aModel.reload(parent);
  }

  /**
   * aPositionList holds the new order of all the parent's child ids, aRecord's included. A
   * one-entry list with an empty parent means aRecord is the sole child and is appended; otherwise
   * its slot is checked against the existing children.
   */
  public synchronized static void processNodeInsert(ModelTreeNodeMap aModel,
                                                    long aParentid,
                                                    AcpNodeRecord aRecord,
                                                    long[] aPositionList)
  {
    NodeMap nodeMap = aModel.getNodeMap();

    // get the tree nodes of the parent
    ArrayList<DefaultMutableTreeNode> parentnodes = nodeMap.getChildrenTreeNodes(aParentid);
    if (parentnodes == null)
    {
      return;
    }

    DefaultMutableTreeNode[] parents = new DefaultMutableTreeNode[parentnodes.size()];
    parents = parentnodes.toArray(parents);
    for (int i=0; i<parents.length; i++)
    {
      DefaultMutableTreeNode treenode = parents[i];
      if (aPositionList.length == 1 && treenode.getChildCount() == 0)
      {
        addNodeRecord(aModel, treenode, aRecord);
      }
      else
      {
        insertNodeRecord(aModel, treenode, aRecord, aPositionList);
      }
    }
  }

  /**
   * Appends aRecord under aParent, registers it and marks the parent as having children; a parent
   * already holding children with user objects is dropped and reloaded instead, and nothing is
   * added.
   */
  private static void addNodeRecord(ModelTreeNodeMap aModel,
                                    DefaultMutableTreeNode aParent,
                                    AcpNodeRecord aRecord)
  {
    int n = aParent.getChildCount();
    if (n > 1)
    {
      aModel.recursiveBranchRemove(aParent, false);
      aModel.reload(aParent);
      return;
    }
    else if (n == 1)
    {
      DefaultMutableTreeNode child = (DefaultMutableTreeNode) aParent.getFirstChild();
      if (child.getUserObject() != null)
      {
        aModel.recursiveBranchRemove(aParent, false);
        aModel.reload(aParent);
        return;
      }
      else
      {
        aParent.removeAllChildren();
      }
    }

    DefaultMutableTreeNode childnode = new DefaultMutableTreeNode();
    childnode.setUserObject(aRecord);
    // A record with children gets a placeholder child holding a record with id -1, so the new node
    // is not shown as a leaf before its children are loaded.
    if (aRecord.isHasChildren())
    {
      // add the dummy child
      DefaultMutableTreeNode dummy = new DefaultMutableTreeNode();
      dummy.setUserObject(new AcpNodeRecord(-1));
      childnode.add(dummy);
    }
    NodeMap nodeMap = aModel.getNodeMap();
    // newTreeNodes creates the entry on first use and returns its live list, so this registers the
    // node for later updates and deletes.
    ArrayList<DefaultMutableTreeNode> aChildNodeList = nodeMap.newTreeNodes(aRecord);
    aChildNodeList.add(childnode);

    // now add the new node to the receiver
    aParent.add(childnode);
    aModel.processAddChildNode(childnode, aRecord);

    // after adding the child mark the parent as having children
    AcpNodeRecord parentrecord = (AcpNodeRecord) aParent.getUserObject();
    parentrecord.setHasChildren(true);
    aModel.reload(aParent);
  }

  private static void insertNodeRecord(ModelTreeNodeMap aModel,
                                       DefaultMutableTreeNode aParent,
                                       AcpNodeRecord aRecord,
                                       long[] aPositionList)
  {
    NodeMap nodeMap = aModel.getNodeMap();

    // The list must name every existing child plus the new one, e.g. 2 children need 3 ids;
    // otherwise a populated branch is dropped, its parent reloaded, and nothing is inserted.
    if (aParent.getChildCount() + 1 != aPositionList.length)
    {
      if (aParent.getChildCount() > 0)
      {
        DefaultMutableTreeNode reloadParent = (DefaultMutableTreeNode) aParent.getParent();
        aModel.recursiveBranchRemove(aParent, false);
        aModel.reload(reloadParent);
      }
      return;
    }

    // check the order if we get a matching tree
    int index = 0;
    // Stays at the last slot, equal to the child count, when the new id ends the list, so the node
    // is appended.
    int insertindex = aPositionList.length - 1;
    Enumeration parentchildren = aParent.children();
    while (parentchildren.hasMoreElements())
    {
      DefaultMutableTreeNode parentchild = (DefaultMutableTreeNode) parentchildren.nextElement();
      AcpNodeRecord nuo = (AcpNodeRecord) parentchild.getUserObject();
      // The slot holding the new id becomes the insert index and is skipped. Example: children
      // A,C, list A,B,C, record B: A matches slot 0, slot 1 is B so insertindex is 1 and C is
      // checked against slot 2; B then goes in at index 1.
      if (aPositionList[index] == aRecord.getId())
      {
        insertindex = index;
        index++;
      }
      if (nuo.getId() != aPositionList[index])
      {
        // A differing order drops the branch and inserts nothing; the parent is reloaded.
        aModel.recursiveBranchRemove(aParent, false);
        aModel.reload(aParent);
        return;
      }
      index++;
    }

    DefaultMutableTreeNode childnode = new DefaultMutableTreeNode();
    childnode.setUserObject(aRecord);
    if (aRecord.isHasChildren())
    {
      // add a dummy child
      DefaultMutableTreeNode dummy = new DefaultMutableTreeNode();
      dummy.setUserObject(new AcpNodeRecord(-1));
      childnode.add(dummy);
    }
    aModel.processAddChildNode(childnode, aRecord);
    ArrayList<DefaultMutableTreeNode> aChildNodeList = nodeMap.newTreeNodes(aRecord);
    aChildNodeList.add(childnode);

    // add the childnode on the right position
    aParent.insert(childnode, insertindex);
    aModel.reload(aParent);
  }
}
