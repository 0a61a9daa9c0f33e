/*
 * Declares operations on root entries, which work like tree links but with no parent id: each root
 * node has an integer position. The single-argument count and the entry query returning a
 * TLongHashSet let callers test membership, while the list query keeps the root ordering.
 */
package ch.valsatra.allenium.database;

import ch.valsatra.collection.TLongArrayList;
import ch.valsatra.collection.TLongHashSet;

import java.sql.SQLException;

public interface TreeRootQueryInterface {
    
    public void treeRootDelete(long nodeId) throws SQLException;
    
    public void treeRootInsert(long nodeId, int position) throws SQLException;
    
    public TLongArrayList treeRootChildrenIdQuery() throws SQLException;
    
    public int treeRootCount(long nodeId) throws SQLException;
    
    public int treeRootCount() throws SQLException;
    
    public void treeRootUpdate(long nodeId, int position) throws SQLException;
    
    public void treeRootShift(long nodeId, int fromPosition, int toPosition, int shift) throws SQLException;
    
    public int treeRootPositionQuery(long nodeId) throws SQLException;
    
    public TLongHashSet treeRootEntryQuery() throws SQLException;
}
