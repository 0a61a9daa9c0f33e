/*
 * Indexes the tree's nodes by record id: each entry holds one record and every
 * DefaultMutableTreeNode that shows that id, so a change to one id reaches all its places in the
 * tree. Entries are created by newTreeNodes and dropped once their last tree node is removed. The
 * update methods set the entry's record as user object on each listed node, reload it (except for
 * account changes) and post a TreeNodeChanged on the info bus.
 */
package ch.valsatra.allenium.client.organizer.panel.tree.model;

import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.system.AcpInfoRecord;

import ch.valsatra.allenium.client.organizer.panel.tree.events.TreeNodeChanged;
import ch.valsatra.collection.TLongObjectHashMap;
import ch.valsatra.collection.TLongObjectIterator;
import ch.valsatra.runtime.AppEnv;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class NodeMap
{
  protected TLongObjectHashMap<NodeMapEntry> nodeMap = new TLongObjectHashMap<NodeMapEntry>();

  protected static class NodeMapEntry
  {
    public AcpNodeRecord record;
    public ArrayList<DefaultMutableTreeNode> treeNodes = new ArrayList<DefaultMutableTreeNode>();

  }

  public NodeMap()
  {
  }

  /**
   * Returns the entry's live list, not a copy, or null for an unknown id; callers use it to find
   * the tree nodes of a parent id.
   */
  public ArrayList<DefaultMutableTreeNode> getChildrenTreeNodes(long aId)
  {
    NodeMapEntry entry = nodeMap.get(aId);
    if (entry != null)
    {
      return entry.treeNodes;
    }
    return null;
  }

  public AcpNodeRecord getRecord(long aId)
  {
    NodeMapEntry entry = nodeMap.get(aId);
    if (entry != null)
    {
      return entry.record;
    }
    return null;
  }

  /**
   * An existing entry keeps its stored record; aRecord is used only when the entry is created.
   */
  public ArrayList<DefaultMutableTreeNode> newTreeNodes(AcpNodeRecord aRecord)
  {
    NodeMapEntry entry = nodeMap.get(aRecord.getId());
    if (entry == null)
    {
      entry = new NodeMapEntry();
      entry.record = new AcpNodeRecord(aRecord);
      nodeMap.put(aRecord.getId(), entry);
    }
    return entry.treeNodes;
  }

  /**
   * Replaces the stored record with a new one built from aRecord and sets that one object on every
   * node, so they all share it; unknown ids are ignored.
   */
  public void updateRecord(DefaultTreeModel aModel, AcpNodeRecord aRecord)
  {
    NodeMapEntry entry = nodeMap.get(aRecord.getId());
    if (entry == null)
    {
      return;
    }
    entry.record = new AcpNodeRecord(aRecord);
    Iterator<DefaultMutableTreeNode> iter = entry.treeNodes.iterator();
    while (iter.hasNext())
    {
      DefaultMutableTreeNode treenode = iter.next();
      treenode.setUserObject(entry.record);
      aModel.reload(treenode);
      AppEnv.infoBus.fireInfoBusEvent(new TreeNodeChanged(treenode), null);
    }
  }

  public void updateInfo(DefaultTreeModel aModel, AcpInfoRecord aRecord)
  {
    NodeMapEntry entry = nodeMap.get(aRecord.getId());
    if (entry == null)
    {
      return;
    }
    // Unlike updateRecord, patches the stored record in place.
    entry.record.updateInfoRecord(aRecord);
    Iterator<DefaultMutableTreeNode> iter = entry.treeNodes.iterator();
    while (iter.hasNext())
    {
      DefaultMutableTreeNode treenode = iter.next();
      treenode.setUserObject(entry.record);
      aModel.reload(treenode);
      AppEnv.infoBus.fireInfoBusEvent(new TreeNodeChanged(treenode), null);
    }
  }

  public void updateAccount(DefaultTreeModel aModel, long aNodeId, boolean aState)
  {
    NodeMapEntry entry = nodeMap.get(aNodeId);
    if (entry == null)
    {
      return;
    }
    // Nodes are not reloaded here; only the event is fired.
    entry.record.setHasAccount(aState);
    Iterator<DefaultMutableTreeNode> iter = entry.treeNodes.iterator();
    while (iter.hasNext())
    {
      DefaultMutableTreeNode treenode = iter.next();
      treenode.setUserObject(entry.record);
      AppEnv.infoBus.fireInfoBusEvent(new TreeNodeChanged(treenode), null);
    }
  }

  public void remove(long aId, DefaultMutableTreeNode aNode)
  {
    NodeMapEntry entry = nodeMap.get(aId);
    if (entry == null)
    {
      return;
    }
    Iterator<DefaultMutableTreeNode> iter = entry.treeNodes.iterator();
    while (iter.hasNext())
    {
      DefaultMutableTreeNode treenode = iter.next();
      // Matches by identity, so only that exact node object is dropped.
      if (treenode == aNode)
      {
        iter.remove();
        break;
      }
    }
    if (entry.treeNodes.size() == 0)
    {
      // no tree node left, drop the entry
      nodeMap.remove(aId);
    }
  }

  public void remove(long aId)
  {
    nodeMap.remove(aId);
  }

  /**
   * Scans every entry's nodes and matches on each node's user-object id, not on the map key; the
   * cost grows with the whole tree.
   */
  public ArrayList<DefaultMutableTreeNode> getTreeNodes(long aId)
  {
    ArrayList<DefaultMutableTreeNode> list = new ArrayList<DefaultMutableTreeNode>();
    TLongObjectIterator<NodeMapEntry> iter = nodeMap.iterator();
    while(iter.hasNext())
    {
      // advance must come before value, which reads the entry that advance moved to.
      iter.advance();
      NodeMapEntry map = iter.value();
      Iterator<DefaultMutableTreeNode> niter = map.treeNodes.iterator();
      while (niter.hasNext())
      {
        DefaultMutableTreeNode node = niter.next();
        AcpNodeRecord record = (AcpNodeRecord) node.getUserObject();
        if (record.getId() == aId)
        {
          list.add(node);
        }
      }
    }
    return list;
  }
}
