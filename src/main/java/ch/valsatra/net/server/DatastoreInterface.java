package ch.valsatra.net.server;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Database-specific part of AcpConnectionPool. The pool calls loadDriver and
 * checkDatabaseAccessible once in its constructor. It calls createConnection whenever no usable
 * idle connection is left, and initialize from initializeDatabase.
 */
public interface DatastoreInterface
	{
	/**
	 * loads the Driver
	 * @throws ClassNotFoundException 
	 * @throws IllegalAccessException 
	 * @throws InstantiationException 
	 */
	public void loadDriver() throws InstantiationException, IllegalAccessException, ClassNotFoundException;

	/**
	 * create a new connection
	 * @return the new connection
	 * @throws SQLException 
	 */
	public Connection createConnection(String servername, String dbname, String username, String password)
			throws SQLException;

	/**
	 * initialize the database
	 * 
	 * @param scriptName
	 *            the script or any other method to initialize the database
	 * @throws SQLException
	 *             in case of Sql-Exception
	 * @throws IOException 
	 */
	public void initialize(String scriptName, Connection theConnection) throws SQLException, IOException;

	/**
	 * @param servername name of the server
	 * @param dbname name of the database
	 * @param username name of the user
	 * @param password the password
	 * @throws SQLException
	 */
	public void checkDatabaseAccessible(String servername, String dbname, String username, String password)
			throws SQLException;
	}
