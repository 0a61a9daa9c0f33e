package ch.valsatra.allenium.database;

import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.system.AcpInfoRecord;

import ch.valsatra.collection.TLongArrayList;
import ch.valsatra.collection.TLongHashSet;
import ch.valsatra.runtime.ValsaTraException;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Common abstract part of all database layers
 *
 */
public abstract class CommonQuery extends BasicQuery
{

    /**
     * Deletes a large object entry.
     * 
     * @param aId - id of the node
     * @exception SQLException - if a database error occurs.
     */
    public void lobDelete(long aId) throws SQLException
    {
        // Every method here has the same shape. The statement is prepared before try, and
        // closeResource runs in finally, so the resource is released even when a bind, the query
        // or a row reader throws.
        prepareStatement("DELETE FROM t_lob WHERE c_id=?");
        try {
            setLong(1, aId);
            executeUpdate();
        }
        finally {
            closeResource();
        }
    }

    /**
     * Checks if large object entry exists in database.
     * 
     * @param aNodeId - id of the node
     * @return   true - if the node exists in database
     * @exception SQLException - if a database error occurs.
     */
    public boolean lobExistsQuery(long aNodeId) throws SQLException
    {
        prepareStatement("SELECT COUNT(*) FROM t_lob WHERE c_id=?");
        try {
            setLong(1, aNodeId);
            executeQuery();
            // COUNT(*) always returns exactly one row, even when no row matches, so the result of
            // next() is not checked here.
            next();
            return (getInteger(1) != 0);
        }
        finally {
            closeResource();
        }
    }

    /**
     * read node info from resultset
     * 
     * @return node information
     * @exception SQLException
     * @exception IOException
     * @exception ParserConfigurationException
     * @exception SAXException
     */
    protected AcpInfoRecord nodeInfoRead() throws SQLException, IOException, ParserConfigurationException, SAXException
    {
        // The column names must be present in the current row, so the calling query has to select
        // t_node.* or *. The same applies to the abstract nodeRecordRead.
        AcpInfoRecord node = new AcpInfoRecord();
        node.setId(getLong("c_id"));
        node.setType(getInteger("c_type"));
        node.setIdentifier(getString("c_identifier"));
        node.setImageId(getLong("c_imageid"));
        node.setOwnerId(getLong("c_ownerid"));
        node.setProtection(getInteger("c_protection"));
        node.setModifyId(getLong("c_modifyid"));
        // c_modifytime holds the packed date that setDate writes (nodeInfoUpdate, nodeInsert), so
        // it is read back through getDate, as nodeRecordRead does.
        node.setModifyTime(getDate("c_modifytime"));
        node.setComment(getString("c_comment"));
        // hasChildren comes from a separate COUNT query on t_tree for each row read, not from a
        // column of t_node.
        node.setHasChildren(treeChildrenCount(node.getId()) > 0);
        return node;
    }

    /**
     * read node record from resultset
     * 
     * @return node information
     * @exception SQLException
     * @exception IOException
     * @exception ParserConfigurationException
     * @exception SAXException
     */
    protected abstract AcpNodeRecord nodeRecordRead() throws SQLException, IOException, ParserConfigurationException, SAXException;

    /**
     * Queries all nodes of a specific type.
     * 
     * @param aType - type of the node
     * @return list of nodes
     * @exception SQLException - if a database error occurs.
     * @exception IOException - if an i/o error occurs.
     * @exception ParserConfigurationException - if an xml error occurs.
     * @exception SAXException - if an xml error occurs.
     */
    public ArrayList<AcpNodeRecord> nodeAllQuery(int aType) throws SQLException, IOException, ParserConfigurationException, SAXException
    {
        // nodeInfoAllQuery uses the same SQL. The two differ only in which reader builds each row.
        prepareStatement("SELECT * FROM t_node WHERE c_type=? ORDER BY c_identifier ASC");
        try {
            setInteger(1, aType);
            executeQuery();
            ArrayList<AcpNodeRecord> list = new ArrayList<AcpNodeRecord>();
            while (next()) {
                list.add(nodeRecordRead());
            }
            return list;
        }
        finally {
            closeResource();
        }
    }

    /**
     * Queries all nodes info of a specific type.
     * 
     * @param aType - type of the node
     * @return list of nodes
     * @exception SQLException - if a database error occurs.
     * @exception IOException - if an i/o error occurs.
     * @exception ParserConfigurationException - if an xml error occurs.
     * @exception SAXException - if an xml error occurs.
     */
    public ArrayList<AcpInfoRecord> nodeInfoAllQuery(int aType) throws SQLException, IOException, ParserConfigurationException, SAXException
    {
        prepareStatement("SELECT * FROM t_node WHERE c_type=? ORDER BY c_identifier ASC");
        try {
            setInteger(1, aType);
            executeQuery();
            ArrayList<AcpInfoRecord> list = new ArrayList<AcpInfoRecord>();
            while (next()) {
                list.add(nodeInfoRead());
            }
            return list;
        }
        finally {
            closeResource();
        }
    }

    /**
     * Query children of a specific node. The parent must be a folder.
     * 
     * @param aParentid - node id of a folder.
     * @return list of children nodes
     * @exception IOException - if an i/o error occurs.
     * @exception ParserConfigurationException - if an xml error occurs.
     * @exception SAXException - if an xml error occurs.
     * @exception SQLException - if a database error occurs.
     */
    public ArrayList<AcpNodeRecord> nodeChildrenQuery(long aParentid) throws IOException, SQLException, ParserConfigurationException, SAXException
    {
        // The join yields one row per t_tree link. Children come back in folder order by
        // c_position.
        prepareStatement("SELECT t_node.* FROM t_node, t_tree WHERE t_tree.c_parentid=? AND t_tree.c_childid=t_node.c_id ORDER BY t_tree.c_position ASC");
        try {
            setLong(1, aParentid);
            executeQuery();
            ArrayList<AcpNodeRecord> children = new ArrayList<AcpNodeRecord>();
            for (;next();) {
                children.add(nodeRecordRead());
            }
            return children;
        }
        finally {
            closeResource();
        }
    }

    /**
     * Query children id's of a specific node sorted by identifier. The parent must be a folder.
     * 
     * @param aParentid - node id of a folder
     * @param aAscending - order of children names
     * @return list of children id's
     * @exception IOException - if an i/o error occurs.
     * @exception SQLException - if a database error occurs.
     */
    public TLongArrayList nodeChildrenIdQuery(long aParentid, boolean aAscending) throws IOException, SQLException
    {
        // Only ASC or DESC can be appended, because the direction comes from a boolean. Unlike
        // nodeChildrenQuery, the order is by identifier, not by tree position.
        prepareStatement("SELECT t_node.c_id FROM t_node, t_tree WHERE t_tree.c_parentid=? AND t_tree.c_childid=t_node.c_id ORDER BY t_node.c_identifier " + (aAscending ? "ASC" : "DESC"));
        try {
            setLong(1, aParentid);
            executeQuery();
            TLongArrayList children = new TLongArrayList();
            for (;next();) {
                children.add(getLong(1));
            }
            return children;
        }
        finally {
            closeResource();
        }
    }

    /**
     * Delete node from database. The node cannot be in use.
     * 
     * @param aNodeId - node id
     * @exception SQLException - if a database error occurs.
     */
    public void nodeDelete(long aNodeId) throws SQLException
    {
        // Only the t_node row is removed. Rows for the same id in t_tree, t_treeroot, t_lob and
        // t_thumbnail are removed through their own delete methods.
        prepareStatement("DELETE FROM t_node WHERE c_id=?");
        try {
            setLong(1, aNodeId);
            executeUpdate();
        }
        finally {
            closeResource();
        }
    }

    /**
     * Update information part of node.
     * 
     * @param info - information record
     * @exception SQLException - if a database error occurs.
     */
    public void nodeInfoUpdate(AcpInfoRecord info) throws SQLException
    {
        // Parameter indexes follow the placeholder order. The id is bound last because it belongs
        // to the WHERE clause. c_type is not changed by this update.
        prepareStatement("UPDATE t_node SET c_identifier=?, c_comment=?, c_ownerid=?, c_protection=?, c_imageid=?, c_modifyid=?, c_modifytime=? WHERE c_id=?");
        try {
            setString(1, info.getIdentifier());
            setString(2, info.getComment());
            setLong(3, info.getOwnerId());
            setInteger(4, info.getProtection());
            setLong(5, info.getImageId());
            setLong(6, info.getModifyId());
            setDate(7, info.getModifyTime());
            setLong(8, info.getId());
            executeUpdate();
        }
        finally {
            closeResource();
        }
    }

    /**
     * Query if a node is used by other nodes.
     * 
     * @param aNodeId - node id of the resource
     * @param aType - type of nodes
     * @return list of nodes wich are using the resource
     * @exception ValsaTraException - if an exception occurs.
     * @exception SQLException - if a database error occurs.
     * @exception IOException - if an i/o error occurs.
     * @exception ParserConfigurationException - if an xml error occurs.
     * @exception SAXException - if an xml error occurs.
     */
    public ArrayList<AcpNodeRecord> nodeInUse(long aNodeId, int aType) throws SQLException, IOException, ParserConfigurationException, SAXException, ValsaTraException
    {
        // The result concatenates the five per-resource lookups in this order. A node that uses
        // the resource in more than one way appears once for each lookup. aType takes no part
        // here.
        ArrayList<AcpNodeRecord> list = new ArrayList<AcpNodeRecord>();
        list.addAll(nodeMovieInUse(aNodeId));
        list.addAll(nodeImageInUsed(aNodeId));
        list.addAll(nodeShapeInUse(aNodeId));
        list.addAll(nodeLabelInUse(aNodeId));
        list.addAll(nodeSlideUsed(aNodeId));
        return list;
    }

    /**
     * Query nodes with node id.
     * 
     * @param aIdList - list of node id's
     * @return list of nodes
     * @exception SQLException - if a database error occurs.
     * @exception IOException - if an i/o error occurs.
     * @exception ParserConfigurationException - if an xml error occurs.
     * @exception SAXException - if an xml error occurs.
     */
    public ArrayList<AcpNodeRecord> nodeQuery(long[] aIdList) throws SQLException, IOException, ParserConfigurationException, SAXException
    {
        // Returns early because "IN ()" with no values is not valid SQL.
        if (aIdList.length == 0) {
            return new ArrayList<AcpNodeRecord>();
        }
        createStatement();
        try {
            // Example: {7, 3, 9} gives "SELECT * FROM t_node WHERE c_id IN (7,3,9) ORDER BY
            // c_identifier". Rows come back sorted by identifier, not in input order. An id
            // without a row is simply absent, and a repeated id still yields one row.
            StringBuffer sql = new StringBuffer();
            sql.append("SELECT * FROM t_node WHERE c_id IN (");
            sql.append(aIdList[0]);
            for (int i = 1; i < aIdList.length; ++i) {
                sql.append(',');
                sql.append(aIdList[i]);
            }
            sql.append(") ORDER BY c_identifier");
            executeQuery(sql.toString());
            ArrayList<AcpNodeRecord> list = new ArrayList<AcpNodeRecord>();
            while (next()) {
                list.add(nodeRecordRead());
            }
            return list;
        }
        finally {
            closeResource();
        }
    }

    /**
     * Query node with node id.
     * 
     * @param aNodeId - node id
     * @return node or null if no node was found
     * @exception SQLException - if a database error occurs.
     * @exception IOException - if an i/o error occurs.
     * @exception ParserConfigurationException - if an xml error occurs.
     * @exception SAXException - if an xml error occurs.
     */
    public AcpNodeRecord nodeQuery(long aNodeId) throws SQLException, IOException, ParserConfigurationException, SAXException
    {
        prepareStatement("SELECT * FROM t_node WHERE c_id=?");
        try {
            setLong(1, aNodeId);
            executeQuery();
            if (!next()) {
                return null;
            }
            return nodeRecordRead();
        }
        finally {
            closeResource();
        }

    }

    /**
     * Query list of nodes which are using the movie resource.
     * 
     * @param aNodeId - node id of the resource
     * @return list of nodes wich are using the resource
     * @exception SQLException - if a database error occurs.
     * @exception IOException - if an i/o error occurs.
     * @exception ParserConfigurationException - if an xml error occurs.
     * @exception SAXException - if an xml error occurs.
     */
    protected abstract ArrayList<AcpNodeRecord> nodeMovieInUse(long aNodeId) throws SQLException, IOException, ParserConfigurationException, SAXException;

    /**
     * Query list of nodes which are using the image resource.
     * 
     * @param aNodeId - node id of the resource
     * @return list of nodes wich are using the resource
     * @exception ValsaTraException - if an exception occurs.
     * @exception SQLException - if a database error occurs.
     * @exception IOException - if an i/o error occurs.
     * @exception ParserConfigurationException - if an xml error occurs.
     * @exception SAXException - if an xml error occurs.
     */
    protected abstract ArrayList<AcpNodeRecord> nodeImageInUsed(long aNodeId) throws ValsaTraException, SQLException, IOException, ParserConfigurationException, SAXException;

    /**
     * Query list of nodes which are using the shape resource.
     * 
     * @param aNodeId - node id of the resource
     * @return list of nodes wich are using the resource
     * @exception ValsaTraException - if an exception occurs.
     * @exception SQLException - if a database error occurs.
     * @exception IOException - if an i/o error occurs.
     * @exception ParserConfigurationException - if an xml error occurs.
     * @exception SAXException - if an xml error occurs.
     */
     protected abstract ArrayList<AcpNodeRecord> nodeShapeInUse(long aNodeId) throws ValsaTraException, SQLException, IOException, ParserConfigurationException, SAXException;
    
    /**
     * Query list of nodes which are using the label resource.
     * 
     * @param aNodeId - node id of the resource
     * @return list of nodes wich are using the resource
     * @exception SQLException - if a database error occurs.
     * @exception IOException - if an i/o error occurs.
     * @exception ParserConfigurationException - if an xml error occurs.
     * @exception SAXException - if an xml error occurs.
     */
    protected abstract ArrayList<AcpNodeRecord> nodeLabelInUse(long aNodeId) throws SQLException, IOException, ParserConfigurationException, SAXException;
    
    /**
     * Query list of nodes which are using the slide resource.
     * 
     * @param aNodeId - node id of the resource
     * @return list of nodes wich are using the resource
     * @exception SQLException - if a database error occurs.
     * @exception IOException - if an i/o error occurs.
     * @exception ParserConfigurationException - if an xml error occurs.
     * @exception SAXException - if an xml error occurs.
     */
    protected abstract ArrayList<AcpNodeRecord> nodeSlideUsed(long aNodeId) throws SQLException, IOException, ParserConfigurationException, SAXException;
    
    /**
     * Query roots of the tree.
     * 
     * @return list of nodes
     * @exception SQLException - if a database error occurs.
     * @exception IOException - if an i/o error occurs.
     * @exception ParserConfigurationException - if an xml error occurs.
     * @exception SAXException - if an xml error occurs.
     */
    public ArrayList<AcpNodeRecord> nodeRootQuery() throws SQLException, IOException, ParserConfigurationException, SAXException
    {
        // Roots are ordered by their position in t_treeroot. nodeRootIdQuery orders by identifier
        // instead.
        prepareStatement("SELECT  t_node.* FROM t_node, t_treeroot WHERE t_treeroot.c_rootid=t_node.c_id ORDER BY t_treeroot.c_position ASC");
        try {
            ArrayList<AcpNodeRecord> list = new ArrayList<AcpNodeRecord>();
            executeQuery();
            while (next()) {
                list.add(nodeRecordRead());
            }
            return list;
        }
        finally {
            closeResource();
        }
    }

    /**
     * Query roots of the tree ordered by name.
     * 
     * @param aAscending - sort order of children names
     * @return list of nodes id's
     * @exception IOException - if an i/o error occurs.
     * @exception SQLException - if a database error occurs.
     */
    public TLongArrayList nodeRootIdQuery(boolean aAscending) throws IOException, SQLException
    {
        // As in nodeChildrenIdQuery, the sort direction comes only from the boolean.
        prepareStatement("SELECT  t_node.c_id FROM t_node, t_treeroot WHERE t_treeroot.c_rootid=t_node.c_id ORDER BY t_node.c_identifier " + (aAscending ? "ASC" : "DESC"));
        try {
            TLongArrayList list = new TLongArrayList();
            executeQuery();
            while (next()) {
                list.add(getLong(1));
            }
            return list;
        }
        finally {
            closeResource();
        }
    }

    /**
     * Search nodes by name, comment and type.
     * 
     * @param aName - node name
     * @param aComment - node comment
     * @param aType - type of node or -1 for any type
     * @param aLimit - max amount of entries in found list
     * @return list of nodes
     * @exception SQLException - if a database error occurs.
     * @exception IOException - if an i/o error occurs.
     * @exception ParserConfigurationException - if an xml error occurs.
     * @exception SAXException - if an xml error occurs.
     */
    public ArrayList<AcpNodeRecord> nodeLikeQuery(String aName, String aComment, int aType, int aLimit) throws SQLException, IOException, ParserConfigurationException, SAXException
    {
        createStatement();
        try {
            StringBuffer sql = new StringBuffer();
            // aType -1 leaves out the type filter. Otherwise the name and comment tests are
            // wrapped in parentheses so their OR stays under the type condition.
            sql.append("SELECT * FROM t_node WHERE");
            boolean typeset = false;
            boolean identifierset = false;
            if (aType != -1) {
                sql.append(" c_type=");
                sql.append(aType);
                sql.append(" AND (");
                typeset = true;
            }
            // A null or empty name or comment adds no test. Example: type 4, name "ab", comment
            // "x" gives "c_type=4 AND ( upper(c_identifier) LIKE upper('%ab%') OR upper(c_comment)
            // LIKE upper('%x%'))". upper on both sides makes the match case-insensitive.
            if (aName != null && aName.length() > 0) {
                sql.append(" upper(c_identifier) LIKE upper('%");
                // The text is spliced into a quoted SQL literal rather than bound as a parameter.
                // It passes through replaceLikeAndQuoteCharacters first.
                sql.append(replaceLikeAndQuoteCharacters(aName));
                sql.append("%')");
                identifierset = true;
            }
            if (aComment != null && aComment.length() > 0) {
                if (identifierset) {
                    sql.append(" OR");
                }
                sql.append(" upper(c_comment) LIKE upper('%");
                sql.append(replaceLikeAndQuoteCharacters(aComment));
                sql.append("%')");
            }
            else if (!identifierset) {
                sql.append(" 1=1");
            }
            if (typeset) {
                sql.append(')');
            }
            sql.append(" ORDER BY c_identifier ASC");
            // aLimit is appended as an int. The row limit is applied after sorting by identifier.
            sql.append(" LIMIT ");
            sql.append(aLimit);
            executeQuery(sql.toString());
            ArrayList<AcpNodeRecord> list = new ArrayList<AcpNodeRecord>();
            while (next()) {
                list.add(nodeRecordRead());
            }
            return list;
        }
        finally {
            closeResource();
        }
    }

    /**
     * Query number of children of a node.
     * 
     * @param aNodeid - node id of a folder
     * @return number of children nodes
     * @exception SQLException - if a database error occurs.
     */
    public int treeChildrenCount(long aNodeid) throws SQLException
    {
        // The count covers t_tree links, so a node linked twice under the same parent counts
        // twice.
        prepareStatement("SELECT COUNT(*) FROM t_tree WHERE t_tree.c_parentid=?");
        try {
            setLong(1, aNodeid);
            executeQuery();
            if (!next()) {
                return 0;
            }
            return getInteger(1);
        }
        finally {
            closeResource();
        }
    }

    /**
     * Query list of children id's of a node
     * 
     * @param aParentid - node id of a node
     * @return list of chilren id's
     * @exception SQLException - if a database error occurs.
     */
    public TLongArrayList treeChildrenIdQuery(long aParentid) throws SQLException
    {
        // Ordered by c_position, so this matches the order of nodeChildrenQuery, not the order of
        // nodeChildrenIdQuery.
        prepareStatement("SELECT c_childid FROM t_tree WHERE c_parentid=? ORDER BY c_position ASC");
        try {
            setLong(1, aParentid);
            executeQuery();
            TLongArrayList list = new TLongArrayList();
            while (next()) {
                list.add(getLong(1));
            }
            return list;
        }
        finally {
            closeResource();
        }
    }

    /**
     * Delete a node from all parent folders
     * 
     * @param aChildid - node id of a node which has to be deleted
     * @exception SQLException - if a database error occurs.
     */
    public void treeDelete(long aChildid) throws SQLException
    {
        // Removes the node from every parent folder. Its entry in t_treeroot and its own children
        // links are left in place.
        prepareStatement("DELETE FROM t_tree WHERE c_childid=?");
        try {
            setLong(1, aChildid);
            executeUpdate();
        }
        finally {
            closeResource();
        }
    }

    /**
     * Delete all children of a folder.
     * 
     * @param aParentId - node id of the folder whose children have to be deleted
     * @exception SQLException - if a database error occurs.
     */
    public void treeChildrenDelete(long aParentId) throws SQLException
    {
        prepareStatement("DELETE FROM t_tree WHERE c_parentid=?");
        try {
            setLong(1, aParentId);
            executeUpdate();
        }
        finally {
            closeResource();
        }
    }

    /**
     * delete child from parent
     * 
     * @param aParentid - node id of a node which is the parent of the node to delete in the tree structure
     * @param aChildid - node id of a node which has to be deleted in the tree structure.
     * @exception SQLException - if a database error occurs.
     */
    public void treeDelete(long aParentid, long aChildid) throws SQLException
    {
        // Removes only the one link between this parent and child. Other parents keep the node.
        prepareStatement("DELETE FROM t_tree WHERE c_parentid=? AND c_childid=?");
        try {
            setLong(1, aParentid);
            setLong(2, aChildid);
            executeUpdate();
        }
        finally {
            closeResource();
        }
    }

    /**
     * Insert a new child into a parent into specific position
     * 
     * @param aParentid - node id of the parent folder
     * @param aChildid - node id of the child to insert
     * @param aPosition - order of children in the parent folder
     * @exception SQLException - if a database error occurs.
     */
    public void treeInsert(long aParentid, long aChildid, int aPosition) throws SQLException
    {
        // No positions are shifted here. To open a slot at aPosition, the caller runs treeShift
        // first.
        prepareStatement("INSERT INTO t_tree (c_parentid, c_childid, c_position) VALUES (?, ?, ?)");
        try {
            setLong(1, aParentid);
            setLong(2, aChildid);
            setInteger(3, aPosition);
            executeUpdate();
        }
        finally {
            closeResource();
        }
    }

    /**
     * Query number of places in the tree where this node was used
     * 
     * @param aNodeid - node id of a node
     * @return number of parent entries
     * @exception SQLException - if a database error occurs.
     */
    public int treeParentCount(long aNodeid) throws SQLException
    {
        // Counts links in t_tree only. Appearances in the root folder are counted by
        // treeRootCount.
        prepareStatement("SELECT COUNT(*) FROM t_tree WHERE c_childid=?");
        try {
            setLong(1, aNodeid);
            executeQuery();
            if (!next()) {
                return 0;
            }
            return getInteger(1);
        }
        finally {
            closeResource();
        }
    }

    /**
     * Query list of all parents id's of a node
     * 
     * @param childid - node id of a child node
     * @return list of all parents id's
     * @exception SQLException - if a database error occurs.
     */
    public TLongArrayList treeParentIdQuery(long childid) throws SQLException
    {
        // There is no ORDER BY, so parent ids come back in whatever order the database returns.
        prepareStatement("SELECT c_parentid FROM t_tree WHERE c_childid=?");
        try {
            setLong(1, childid);
            executeQuery();
            long id;
            TLongArrayList ids = new TLongArrayList();
            while (next()) {
                id = getLong(1);
                ids.add(id);
            }
            return ids;
        }
        finally {
            closeResource();
        }
    }

    /**
     * Query position of a node in the given folder
     * 
     * @param aParentId - node id of a folder
     * @param aNodeId - node id of a node in a folder
     * @return position or -1 if the node is not in the folder
     * @exception SQLException - if a database error occurs.
     */
    public int treePositionQuery(long aParentId, long aNodeId) throws SQLException
    {
        // Only the first matching row is read. -1 is returned when the node has no link under this
        // parent.
        prepareStatement("SELECT c_position FROM t_tree WHERE c_parentid=? AND c_childid=?");
        try {
            setLong(1, aParentId);
            setLong(2, aNodeId);
            executeQuery();
            if (!next()) {
                return -1;
            }
            return getInteger(1);
        }
        finally {
            closeResource();
        }

    }

    /**
     * Create gap between two positions inside a folder. Moves all positions with answer >= aStartPosition and <=
     * aEndPos.
     * 
     * @param aParentId - node id of parent folder
     * @param aChildid - node id of a node which is excluded from the shift, 0 for none
     * @param aStartPosition - start gap position of folder
     * @param aEndPosition - end gap position of folder, negative for no end
     * @param aValue - value
     * @exception SQLException - if a database error occurs.
     */
    public void treeShift(long aParentId, long aChildid, int aStartPosition, int aEndPosition, int aValue) throws SQLException
    {
        // The SQL is built as text because the end bound and the exclusion are optional. Only int
        // and long values are appended, so no quoting is needed. A negative aValue closes a gap:
        // -1 gives "c_position+-1", which SQL reads as adding minus one.
        createStatement();
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("UPDATE t_tree SET c_position=c_position+");
            sb.append(aValue);
            sb.append(" WHERE c_position >=");
            sb.append(aStartPosition);
            // Example: start 3, end 5, value 1 moves positions 3, 4 and 5 to 4, 5 and 6 inside
            // aParentId only. A row already at 6 is untouched, so two rows share 6 until the
            // caller moves one of them. With end -1, every position from 3 upward moves.
            if (aEndPosition >= 0) {
                sb.append(" AND c_position <=");
                sb.append(aEndPosition);
            }
            sb.append(" AND c_parentid=");
            sb.append(aParentId);
            // 0 means "exclude nothing", so a node with id 0 can never be excluded from the shift.
            if (aChildid != 0) {
                sb.append(" AND c_childid!=");
                sb.append(aChildid);
            }
            execute(sb.toString());
        }
        finally {
            closeResource();
        }
    }

    /**
     * Update a node in a folder.
     * 
     * @param aOldparentid - node id of a folder (old parent)
     * @param aNewparentid - node id of new parent
     * @param aChildid - node id of a node
     * @param aPosition - position in the new parent folder
     * @exception SQLException - if a database error occurs.
     */
    public void treeUpdate(long aOldparentid, long aNewparentid, long aChildid, int aPosition) throws SQLException
    {
        // Moves the link in place by rewriting the parent and position of the row. If the child is
        // not under aOldparentid, no row matches and nothing changes.
        prepareStatement("UPDATE t_tree SET c_parentid=?, c_position=? WHERE c_parentid=? AND c_childid=?");
        try {
            setLong(1, aNewparentid);
            setInteger(2, aPosition);
            setLong(3, aOldparentid);
            setLong(4, aChildid);
            executeUpdate();
        }
        finally {
            closeResource();
        }
    }

    /**
     * Query list of all children of a node. Every node is listed only once.
     * 
     * @param aParentid - node id of a folder
     * @param aChildrenlist - list of all children id's
     * @exception SQLException - if a database error occurs.
     */
    public void treeRecursiveChildrenIdQuery(long aParentid, TLongArrayList aChildrenlist) throws SQLException
    {
        long id;

        TLongArrayList list = new TLongArrayList();
        // This query has no ORDER BY, so sibling order in the result is not the folder order given
        // by c_position.
        prepareStatement("SELECT c_childid FROM t_tree WHERE c_parentid=?");
        try {
            setLong(1, aParentid);
            executeQuery();
            while (next()) {
                id = getLong(1);
                // aChildrenlist is both the result and the visited set. Each id is added once, so
                // a node under several parents is listed once and a cycle in t_tree cannot recurse
                // forever. The linear contains check makes large trees quadratic.
                if (!aChildrenlist.contains(id)) {
                    list.add(id);
                    aChildrenlist.add(id);
                }
            }
        }
        finally {
            closeResource();
        }
        // size is read once. Recursive calls append to aChildrenlist, never to the local list, so
        // this loop covers exactly the ids found directly under aParentid.
        int size = list.size();
        for (int i = 0; i < size; ++i) {
            // The recursion runs only after the finally block has closed this query. The nested
            // calls prepare their own statements, so they must not run while this result set is
            // still being read.
            treeRecursiveChildrenIdQuery(list.get(i), aChildrenlist);
            // search all parents ...
            TLongArrayList parents = treeParentIdQuery(list.get(i));
            int psize = parents.size();
            for (int pi = 0; pi < psize; ++pi) {
                if (parents.get(pi) != aParentid) {
                    treeRecursiveParentIdQuery(parents.get(pi), aChildrenlist);
                }
            }

        }
    }

    /**
     * Query list of all parent id's of a folder. Every parent is listed only once.
     * 
     * @param folderid - node id of a folder
     * @param parentids - list of all parents
     * @exception SQLException - if a database error occurs.
     */
    public void treeRecursiveParentIdQuery(long folderid, TLongArrayList parentids) throws SQLException
    {
        prepareStatement("SELECT c_parentid FROM t_tree WHERE c_childid=?");
        TLongArrayList list = new TLongArrayList();
        try {
            setLong(1, folderid);
            executeQuery();
            long id;
            while (next()) {
                id = getLong(1);
                // parentids doubles as the visited set. Each ancestor appears once and a cycle
                // ends. folderid itself is added only if it is reached again as its own ancestor.
                if (!parentids.contains(id)) {
                    parentids.add(id);
                    list.add(id);
                }
            }
        }
        finally {
            closeResource();
        }
        // As in the children walk, recursion waits until this query is closed.
        int size = list.size();
        for (int i = 0; i < size; ++i) {
            treeRecursiveParentIdQuery(list.get(i), parentids);
        }
    }

    /**
     * Create gap between two position in the root folder.
     * 
     * @param aChildid - node id of a node which is excluded from the shift, 0 for none
     * @param aStartPosition - start position in root folder
     * @param aEndPosition - end position in root folder, negative for no end
     * @param aValue - value which has to be added
     * @exception SQLException - if a database error occurs.
     */
    public void treeRootShift(long aChildid, int aStartPosition, int aEndPosition, int aValue) throws SQLException
    {
        // Same rules as treeShift, but without a parent filter. All rows of t_treeroot shift
        // together whatever their c_usergroupid or c_module.
        createStatement();
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("UPDATE t_treeroot SET c_position=c_position +");
            sb.append(aValue);
            sb.append(" WHERE c_position >=");
            sb.append(aStartPosition);
            if (aEndPosition >= 0) {
                sb.append(" AND c_position <=");
                sb.append(aEndPosition);
            }
            if (aChildid != 0) {
                sb.append(" AND c_rootid!=");
                sb.append(aChildid);
            }
            execute(sb.toString());
        }
        finally {
            closeResource();
        }
    }

    /**
     * Query position in a the root folder of a node id.
     * 
     * @param aRootId - root node id
     * @return position in the folder or -1 if node id is not aprt of the root folder
     * @exception SQLException - if a database error occurs.
     */
    public int treeRootPositionQuery(long aRootId) throws SQLException
    {
        // -1 is returned when the id is not in the root folder. With several rows, only the first
        // is read.
        prepareStatement("SELECT c_position FROM t_treeroot WHERE c_rootid=?");
        try {
            setLong(1, aRootId);
            executeQuery();
            if (!next()) {
                return -1;
            }
            return getInteger(1);
        }
        finally {
            closeResource();
        }
    }

    /**
     * Query list of id's of all children of a root folder.
     * 
     * @return list of children id's
     * @exception SQLException - if a database error occurs.
     */
    public TLongArrayList treeRootChildrenIdQuery() throws SQLException
    {
        createStatement();
        try {
            // Ordered by c_position, matching nodeRootQuery.
            executeQuery("SELECT c_rootid FROM t_treeroot ORDER BY c_position ASC");
            TLongArrayList list = new TLongArrayList();
            while (next()) {
                list.add(getLong(1));
            }
            return list;
        }
        finally {
            closeResource();
        }
    }

    /**
     * Query number of nodes wich are referencing this node in the root folder.
     * 
     * @param aRootid - node id
     * @return number of referencies of this rootid
     * @exception SQLException - if a database error occurs.
     */
    public int treeRootCount(long aRootid) throws SQLException
    {
        // Counts rows for this id. A value above 1 means the id is listed more than once in the
        // root folder.
        prepareStatement("SELECT COUNT(*) FROM t_treeroot WHERE c_rootid=?");
        try {
            setLong(1, aRootid);
            executeQuery();
            if (!next()) {
                return 0;
            }
            return getInteger(1);
        }
        finally {
            closeResource();
        }
    }

    /**
     * Query length of root folder.
     * 
     * @return count of number og items in the root folder
     * @exception SQLException - if a database error occurs.
     */
    public int treeRootCount() throws SQLException
    {
        createStatement();
        try {
            executeQuery("SELECT COUNT(*) FROM t_treeroot");
            if (!next()) {
                return 0;
            }
            return getInteger(1);
        }
        finally {
            closeResource();
        }
    }

    /**
     * Delete a node from the root folder.
     * 
     * @param aRootid - node id
     * @exception SQLException - if a database error occurs.
     */
    public void treeRootDelete(long aRootid) throws SQLException
    {
        prepareStatement("DELETE FROM t_treeroot WHERE c_rootid=?");
        try {
            setLong(1, aRootid);
            executeUpdate();
        }
        finally {
            closeResource();
        }
    }

    /**
     * Insert a node into the root folder at specific position.
     * 
     * @param aRootid - node id
     * @param aPosition - position
     * @exception SQLException - if a database error occurs.
     */
    public void treeRootInsert(long aRootid, int aPosition) throws SQLException
    {
        // c_usergroupid and c_module are always written as 0 and an empty string. The other root
        // queries here do not filter on them.
        prepareStatement("INSERT INTO t_treeroot (c_rootid, c_usergroupid, c_module, c_position) VALUES (?,0,'',?)");
        try {
            setLong(1, aRootid);
            setInteger(2, aPosition);
            executeUpdate();
        }
        finally {
            closeResource();
        }
    }

    /**
     * Update position of a node id in the root folder.
     * 
     * @param aRootid - node id
     * @param aPosition - position
     * @exception SQLException - if a database error occurs.
     */
    public void treeRootUpdate(long aRootid, int aPosition) throws SQLException
    {
        // Updates only the position. Other root entries are not shifted, so keeping positions
        // unique is up to the caller.
        prepareStatement("UPDATE t_treeroot SET c_position=? WHERE c_rootid=?");
        try {
            setInteger(1, aPosition);
            setLong(2, aRootid);
            executeUpdate();
        }
        finally {
            closeResource();
        }
    }

    /**
     * Query all entries of the root folder.
     * 
     * @return Hashset of all id's inside the root folder
     * @exception SQLException - if a database error occurs.
     */
    public TLongHashSet treeRootEntryQuery() throws SQLException
    {
        createStatement();
        try {
            executeQuery("SELECT c_rootid FROM t_treeroot");
            long rootid;
            // Duplicate root ids collapse into one entry in the set, and the order is lost.
            TLongHashSet list = new TLongHashSet();
            while (next()) {
                rootid = getLong("c_rootid");
                list.add(rootid);
            }
            return list;
        }
        finally {
            closeResource();
        }
    }

    /**
     * Clear thumbnail table
     * 
     * @exception SQLException - if a database error occurs.
     */
    public void thumbnailDelete() throws SQLException
    {
        createStatement();
        try {
            // Removes every row of t_thumbnail, unlike the overload that deletes a single id.
            execute("TRUNCATE TABLE t_thumbnail");
        }
        finally {
            closeResource();
        }
    }

    /**
     * Delete thumbnail entry from table
     * 
     * @param aNodeid - node id f the image entry
     * @exception SQLException - if a database error occurs.
     */
    public void thumbnailDelete(long aNodeid) throws SQLException
    {
        prepareStatement("DELETE FROM t_thumbnail WHERE c_id=?");
        try {
            setLong(1, aNodeid);
            executeUpdate();
        }
        finally {
            closeResource();
        }
    }
}
