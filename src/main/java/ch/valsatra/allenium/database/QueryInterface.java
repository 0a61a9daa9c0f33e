package ch.valsatra.allenium.database;

import ch.valsatra.runtime.ValsaTraException;
import ch.valsatra.util.Deallocate;

import java.io.IOException;
import java.sql.SQLException;

/**
 * interface for classes executing queries
 * 
 * considered methods:
 * - start and commit transaction
 * - prepare and execute with parameters
 * - parameters and results limited to strings, long, int, boolean, byte[]
 *  
 *
 */
public interface QueryInterface extends Deallocate, LobQueryInterface, NodeQueryInterface, ThumbnailQueryInterface, TreeQueryInterface, TreeRootQueryInterface {
	
    /**
     * start a transaction
     * 
     * @throws java.sql.SQLException
     */
    public void startTransaction() throws SQLException;
    
    /**
     * handle interrupted transaction
     * 
     * returns true if transaction should be tried again
     */
    public boolean tryTransactionAgain(Throwable ex);
    
    /**
     * commit transaction
     * 
     * @throws java.sql.SQLException
     */
    public void commit() throws SQLException;
    
    /**
     * rollback after an error
     * 
     * @throws java.sql.SQLException
     */
    public void rollback() throws SQLException;
    
    /**
     * Statements and results live inside the implementation: prepareStatement and executeQuery
     * return nothing, so the setters and getters act on the current ones.
     */
    public void prepareStatement(String sql) throws SQLException;
    
    public void createStatement() throws SQLException;
    
    public void setLong(int parameter, long value) throws SQLException;
    
    public void setString(int parameter, String value) throws SQLException;
    
    public void setBoolean(int parameter, boolean value) throws SQLException;

    public void setInteger(int parameter, int value) throws SQLException;
    
    public void setBinaryData(int parameter, byte[] data) throws SQLException;
    
    /**
     * Binary data is read by column name only, and reading may fail with IOException as well as
     * SQLException.
     */
    public byte[] getBinaryData(String parameter) throws SQLException, IOException;
    
    public long getLong(int index) throws SQLException;
    
    public String getString(int index) throws SQLException;
    
    public boolean getBoolean(int index) throws SQLException;
    
    public int getInteger(int index) throws SQLException;
    
    public long getLong(String parameter) throws SQLException;
    
    public int getInteger(String parameter) throws SQLException;
    
    public String getString(String parameter) throws SQLException;
    
    public boolean getBoolean(String parameter) throws SQLException;
    
    /**
     * Results are stepped through with next; the getters take no row argument, so they read from
     * the current position.
     */
    public boolean next() throws SQLException;
    
    public void execute(String statement) throws SQLException;
    
    public void executeQuery() throws SQLException;
    
    public void executeQuery(String statement) throws SQLException;
    
    public void executeUpdate() throws SQLException;
    
    /**
     * open may block: it can throw InterruptedException, which callers must handle or pass on.
     */
    public void open() throws SQLException, ValsaTraException, InterruptedException;
    
    /**
     * close query related resources
     * 
     */
    public void closeResource();
    
}
