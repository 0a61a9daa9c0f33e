package ch.valsatra.allenium.database;

import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.system.AcpInfoRecord;

import ch.valsatra.collection.TLongArrayList;
import ch.valsatra.runtime.ValsaTraException;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Node database interface
 */
public interface NodeQueryInterface
{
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
    ArrayList<AcpNodeRecord> nodeAllQuery(int aType) throws SQLException, IOException, ParserConfigurationException, SAXException;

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
    ArrayList<AcpInfoRecord> nodeInfoAllQuery(int aType) throws SQLException, IOException, ParserConfigurationException, SAXException;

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
    ArrayList<AcpNodeRecord> nodeChildrenQuery(long aParentid) throws IOException, SQLException, ParserConfigurationException, SAXException;

    /**
     * Query children id's of a specific node sorted by identifier. The parent must be a folder.
     * 
     * @param aParentid - node id of a folder
     * @param aAscending - order of children names
     * @return list of children id's
     * @exception IOException - if an i/o error occurs.
     * @exception SQLException - if a database error occurs.
     * @exception ParserConfigurationException - if an xml error occurs.
     * @exception SAXException - if an xml error occurs.
     */
    TLongArrayList nodeChildrenIdQuery(long aParentid, boolean aAscending) throws IOException, SQLException, ParserConfigurationException, SAXException;

    /**
     * Delete node from database. The node cannot be in use.
     * 
     * @param aNodeId - node id
     * @exception SQLException - if a database error occurs.
     */
    void nodeDelete(long aNodeId) throws SQLException;

    /**
     * Insert a node into the database.
     * 
     * @param aNode record
     * @exception SQLException - if a database error occurs.
     * @exception IOException - if an i/o error occurs.
     */
    void nodeInsert(AcpNodeRecord aNode) throws SQLException, IOException;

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
    ArrayList<AcpNodeRecord> nodeInUse(long aNodeId, int aType) throws SQLException, IOException, ParserConfigurationException, SAXException, ValsaTraException;

    /**
     * Update information part of node.
     * 
     * @param aInfo - node info
     * @exception SQLException - if a database error occurs.
     */
    void nodeInfoUpdate(AcpInfoRecord aInfo) throws SQLException;

    /**
     * Update node record
     * 
     * @param aNode  node record
     * @exception SQLException - if a database error occurs.
     * @exception IOException - if an i/o error occurs.
     */
    void nodeUpdate(AcpNodeRecord aNode) throws SQLException, IOException;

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
    AcpNodeRecord nodeQuery(long aNodeId) throws SQLException, IOException, ParserConfigurationException, SAXException;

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
    ArrayList<AcpNodeRecord> nodeQuery(long[] aIdList) throws SQLException, IOException, ParserConfigurationException, SAXException;

    /**
     * Query roots of the tree.
     * 
     * @return list of nodes
     * @exception SQLException - if a database error occurs.
     * @exception IOException - if an i/o error occurs.
     * @exception ParserConfigurationException - if an xml error occurs.
     * @exception SAXException - if an xml error occurs.
     */
    ArrayList<AcpNodeRecord> nodeRootQuery() throws SQLException, IOException, ParserConfigurationException, SAXException;

    /**
     * Query roots of the tree ordered by name.
     * 
     * @param aAscending - sort order of children names
     * @return list of nodes id's
     * @exception IOException - if an i/o error occurs.
     * @exception SQLException - if a database error occurs.
     * @exception ParserConfigurationException - if an xml error occurs.
     * @exception SAXException - if an xml error occurs.
     */
    TLongArrayList nodeRootIdQuery(boolean aAscending) throws SQLException, IOException, ParserConfigurationException, SAXException;

    /**
     * Search nodes by name, comment and type.
     * 
     * @param aName - node name
     * @param aComment - node comment
     * @param aType - type of node
     * @param aLimit - max amount of entries in found list
     * @return list of nodes
     * @exception SQLException - if a database error occurs.
     * @exception IOException - if an i/o error occurs.
     * @exception ParserConfigurationException - if an xml error occurs.
     * @exception SAXException - if an xml error occurs.
     */
    ArrayList<AcpNodeRecord> nodeLikeQuery(String aName, String aComment, int aType, int aLimit) throws SQLException, IOException, ParserConfigurationException, SAXException;

    /**
     * Search nodes by attribute and type (like)
     * 
     * @param aType - type of node
     * @param aAttribute - attribute
     * @return node list
     * @exception SQLException - if a database error occurs.
     * @exception IOException - if an i/o error occurs.
     * @exception ParserConfigurationException - if an xml error occurs.
     * @exception SAXException - if an xml error occurs.
     */
    ArrayList<AcpNodeRecord> nodeLikeAttributeQuery(int aType, String aAttribute) throws SQLException, IOException, ParserConfigurationException, SAXException;

    /**
     * Search nodes by attribute value and type
     * @param aType - type of node
     * @param aAttribute - attribute
     * @param aValue - attribute value
     * @return node list
     * @exception SQLException - if a database error occurs.
     * @exception IOException - if an i/o error occurs.
     * @exception ParserConfigurationException - if an xml error occurs.
     * @exception SAXException - if an xml error occurs.
     */
    ArrayList<AcpNodeRecord> nodeAttributeQuery(int aType, String aAttribute, String aValue) throws SQLException, IOException, ParserConfigurationException, SAXException;

    /**
     * Serach nodes by content (like)
     * 
     * @param aType - type of node
     * @param aData - data
     * @return node list
     * @exception SQLException - if a database error occurs.
     * @exception IOException - if an i/o error occurs.
     * @exception ParserConfigurationException - if an xml error occurs.
     * @exception SAXException - if an xml error occurs.
     */
    ArrayList<AcpNodeRecord> nodeLikeDataQuery(int aType, String aData) throws SQLException, IOException, ParserConfigurationException, SAXException;

    /**
     * Serach nodes by content (equal)
     * @param aType - type of node
     * @param aData - data
     * @return node list
     * @exception SQLException - if a database error occurs.
     * @exception IOException - if an i/o error occurs.
     * @exception ParserConfigurationException - if an xml error occurs.
     * @exception SAXException - if an xml error occurs.
     */
    ArrayList<AcpNodeRecord> nodeEqualDataQuery(int aType, String aData) throws SQLException, IOException, ParserConfigurationException, SAXException;
}
