/*
 * Declares parent-child link operations on nodes identified by long ids, where each link to a
 * parent has an integer position. A node can have several parents, since parent queries return
 * lists and two-argument deletes name the parent. The recursive queries take a caller-supplied
 * TLongArrayList to receive ids instead of returning a new list.
 */
package ch.valsatra.allenium.database;

import ch.valsatra.collection.TLongArrayList;

import java.sql.SQLException;

public interface TreeQueryInterface {
    
    public int treeParentCount(long nodeId) throws SQLException;
    
    public int treeChildrenCount(long nodeId) throws SQLException;
    
    public TLongArrayList treeChildrenIdQuery(long nodeId) throws SQLException;
    
    public void treeDelete(long nodeId) throws SQLException;
    
    public void treeDelete(long nodeId, long parentNodeId) throws SQLException;
    
    public void treeChildrenDelete(long nodeId) throws SQLException;
    
    public void treeInsert(long nodeId, long parentNodeId, int position) throws SQLException;
    
    public void treeUpdate(long nodeId, long oldParentNodeId, long newParentNodeId, int position) throws SQLException;
    
    /**
     * Takes both a from and a to position plus a shift amount, so it acts on a position range
     * under one parent rather than on a single link.
     */
    public void treeShift(long nodeId, long parentNodeId, int fromPosition, int toPosition, int shift) throws SQLException;
    
    /**
     * The caller creates and owns the list that receives the ids, so one list can gather results
     * across several calls.
     */
    public void treeRecursiveChildrenIdQuery(long nodeId, TLongArrayList ids) throws SQLException;
    
    public void treeRecursiveParentIdQuery(long nodeId, TLongArrayList ids) throws SQLException;
    
    public TLongArrayList treeParentIdQuery(long nodeId) throws SQLException;
    
    public int treePositionQuery(long nodeId, long parentNodeId) throws SQLException;
}
