package ch.valsatra.allenium.database;

import java.io.IOException;
import java.sql.SQLException;

/** 
 * Interface to access large objects in tables
 * 
 */
public interface LobQueryInterface
{
    /**
     * Add data to the existing entry.
     * 
     * @param aId - id of a node
     * @param aData - byte array of new data
     * @exception SQLException - if a database error occurs.
     */
    public void lobConcate(long aId, byte[] aData) throws SQLException;

    /**
     * Deletes a large object entry.
     * 
     * @param aId - id of the node
     * @exception SQLException - if a database error occurs.
     */
    public void lobDelete(long aId) throws SQLException;

    /**
     * Clear the data of a large object entry.
     * 
     * @param aId - id of the node
     * @exception SQLException - if a database error occurs.
     */
    public void lobClear(long aId) throws SQLException;

    /**
     * Looks up an existing entry with the same content as aData.
     * 
     * @param aData - byte array of new data
     * @return nodeid of the matching entry
     * @exception SQLException - if a database error occurs.
     * @exception IOException - if an i/o error occurs.
     */
    public long lobIdQuery(byte[] aData) throws SQLException, IOException;

    /**
     * Checks if aNodeId entry exists in database.
     * 
     * @param aNodeId - id of node to check
     * @return true if entry exists
     * @exception SQLException - if a database error occurs.
     */
    public boolean lobExistsQuery(long aNodeId) throws SQLException;

    /**
     * Inserts a large object into the database
     * 
     * @param aId -id of the node
     * @param aData - byte array of new data
     * @exception SQLException - if a database error occurs.
     * @exception IOException - if an i/o error occurs.
     */
    public void lobInsert(long aId, byte[] aData) throws SQLException, IOException;

    /**
     * Updates the data
     * 
     * @param aId - id of the node
     * @param aData - byte array of new data
     * @exception SQLException - if a database error occurs.
     * @exception IOException - if an i/o error occurs.
     */
    public void lobUpdate(long aId, byte[] aData) throws SQLException, IOException;

    /**
     * gets a large object as byte array from the database
     * 
     * @param aId - id of the node
     * @return byte array of large object
     * @exception SQLException - if a database error occurs.
     * @exception IOException - if an i/o error occurs.
     */
    public byte[] lobQuery(long aId) throws SQLException, IOException;

    /**
     * Queries the size of a large object.
     * 
     * @param aId - id of a node
     * @return size of the large object
     * @exception SQLException - if a database error occurs.
     */
    public int lobSize(long aId) throws SQLException;
}
