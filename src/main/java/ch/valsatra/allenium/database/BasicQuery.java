/*
 * Wraps one pooled JDBC connection and a stack of up to four statement and result-set slots, so a
 * nested query can run while an outer result set is still being read. prepareStatement and
 * createStatement open a new slot only when the current one already holds a statement. The
 * setters, execute methods and getters all work on the top slot, and closeResource closes it and
 * steps back down. _deallocate closes what remains, commits and returns the connection to the
 * pool.
 */
package ch.valsatra.allenium.database;

import ch.valsatra.allenium.server.service.ServiceUtility;
import ch.valsatra.runtime.ValsaTraException;
import ch.valsatra.util.ValsaTraDateInterface;
import ch.valsatra.util.Logging;
import ch.valsatra.util.date.ValsaTraDateFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Convenience wrapper for JDBC Connection, Statement, ResultSet and PreparedStatement
 *
 */
public abstract class BasicQuery implements QueryInterface
{
	/**
	 * prepareStatement and createStatement throw IllegalArgumentException when a fifth statement
	 * would be needed.
	 */
	private static final int		MAX_NESTED_STATEMENTS = 4;

	/**
	 * rs and stmt are parallel arrays indexed by activeSet; slot 0 is used first, and a slot is
	 * null once closed.
	 */
	private ResultSet[]			rs = new ResultSet[MAX_NESTED_STATEMENTS];
	private Statement[]			stmt = new Statement[MAX_NESTED_STATEMENTS];
	protected Connection		connection;
	private   int				activeSet;				// Stack pointer
	private   boolean			deallocated;

	public BasicQuery()
	{
	}

	/**
	 * Since finalize() may never be called, make sure that
	 * resources are always released. Whenever the query
	 * gets deallocated, this method MUST be called!!
	 */
	public void _deallocate()
	{
		// The flag makes a second call, e.g. from finalize after an explicit call, do nothing, so
		// the connection is not handed back twice.
		if (!deallocated)
		{
			deallocated = true;
			
			try {
				// Each closeResource pops one slot but never goes below 0, so the call after the
				// loop closes slot 0 itself. Failures are only logged, so later slots and the
				// connection are still released.
				while (activeSet > 0)		// make sure to release all resources left
				{
					try {
						closeResource();
					} catch (Throwable ex) {
						Logging.logWarning(ex);
					}
				}
				try {
					closeResource();
				} catch (Throwable ex) {
					Logging.logWarning(ex);
				}
			
				if (connection != null)
				{
					// Pending work is committed, not rolled back, before release; if commit fails,
					// that is logged and the release still happens.
					try {
						commit();
					} catch (Throwable ex) {
						Logging.logWarning(ex);
					}
					ServiceUtility.getConnectionPool().releaseConnection(connection);
					connection = null;				
				}
			} catch (Throwable ex) {
				Logging.logWarning(ex);
			}
		}		
	}
	
	protected void finalize()
	{		
		_deallocate();
		
		try {
			super.finalize();
		}
		catch (Throwable th) {}
	}

   	/**
   	 * Open the query. Acquire database connection etc.
   	 * 
   	 * @throws SQLException
   	 * @throws ValsaTraException
	 * @throws InterruptedException
   	 */
   	public void open() throws SQLException, ValsaTraException, InterruptedException
	{
		// Acquire database connection
		connection = ServiceUtility.getConnectionPool().getConnection();
	}

	public void startTransaction() throws SQLException
	{
		// Auto-commit is switched off on the one shared connection, so commit and rollback cover
		// statements in every slot.
		connection.setAutoCommit(false);
	}

	public void commit() throws SQLException
	{
		connection.commit();
	}

	public void rollback() throws SQLException
	{
		connection.rollback();
	}

	public void prepareStatement(String sql) throws SQLException
	{
		// For example, with slot 0 occupied the next call moves to slot 1. At slot 3 with a
		// statement present, the call throws instead.
		if (stmt[activeSet] != null)
		{
			if (activeSet == stmt.length-1)
				throw new IllegalArgumentException();
			activeSet++;	
		}
		stmt[activeSet] = connection.prepareStatement(sql);
	}

	public void createStatement() throws SQLException
	{
		if (stmt[activeSet] != null)
		{
			if (activeSet == stmt.length-1)
				throw new IllegalArgumentException();
			activeSet++;	
		}
		stmt[activeSet] = connection.createStatement();
	}
	
	/**
	 * The setters cast to PreparedStatement, so the top slot must come from prepareStatement.
	 */
	public void setLong(int index, long value) throws SQLException
	{
		((PreparedStatement)stmt[activeSet]).setLong(index,value);
	}

	public void setString(int index, String value) throws SQLException
	{
		((PreparedStatement)stmt[activeSet]).setString(index,value);
	}

	/**
	 * Booleans are stored as byte 1 or 0; getBoolean treats any nonzero byte as true.
	 */
	public void setBoolean(int index, boolean value) throws SQLException
	{
		((PreparedStatement)stmt[activeSet]).setByte(index,(byte)(value==true ? 1 : 0));
	}

	public void setInteger(int index, int value) throws SQLException
	{
		((PreparedStatement)stmt[activeSet]).setInt(index,value);
	}

	public void setDate(int aIndex, ValsaTraDateInterface aDate) throws SQLException
	{
		((PreparedStatement)stmt[activeSet]).setLong(aIndex, convertDateToLong(aDate));			
	}

    /**
     * Store the content of the byte[] aValue in a
     * BLOB field in the database.
     * 
     * @param index
     * @param aValue
     * @throws SQLException
     */
    public void setBinaryData(int index, byte[] aValue) throws SQLException
    {
        ByteArrayInputStream bufreader;
		bufreader = new ByteArrayInputStream(aValue);		
		int length = aValue.length;
        ((PreparedStatement) stmt[activeSet]).setBinaryStream(index, bufreader, length);
    }

    /**
     * Store the content of the InputStream aStream in a
     * BLOB field in the database. The content will have 
     * the exactly aLength bytes of data to be loaded.
     * 
     * @param index
     * @param aStream
     * @param aLength
     * @throws SQLException
     */
	public void setBinaryStream(int index, InputStream aStream, int aLength) throws SQLException
	{
        ((PreparedStatement) stmt[activeSet]).setBinaryStream(index, aStream, aLength);
	}
	
	public byte[] getBinaryData(String index) throws SQLException,IOException
	{
		/* Get the binary stream. Note that database is responsible
		 * to properly close the stream */
		InputStream buffreader =  rs[activeSet].getBinaryStream(index);
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (buffreader!= null)
		{
		    // read the data granule-by-granule
            final int granularity = 1024;
            byte[]    buffer = new byte[granularity];
            // The stream is read in 1024-byte chunks until read returns -1. A null stream, as JDBC
            // gives for SQL NULL, yields an empty array.
            for (;;)
            {
                int nread = buffreader.read(buffer,0,buffer.length);
                if (nread < 0)
                    break;
                out.write(buffer,0,nread);
            }
		}

		return out.toByteArray();
	}
	
	public InputStream getBinaryStream(String aIndex) throws SQLException
	{
		return rs[activeSet].getBinaryStream(aIndex);
	}

	public long getLong(int index) throws SQLException
	{
		return rs[activeSet].getLong(index);
	}
	
	public String getString(int index) throws SQLException
	{
		// Here SQL NULL comes back as null, while getString(String) returns "" for it. The numeric
		// getters return 0, as JDBC does.
		String value = rs[activeSet].getString(index);
		if (rs[activeSet].wasNull() == true)
			return null;
		return value;
	}

	public boolean getBoolean(int index) throws SQLException
	{
		byte value = rs[activeSet].getByte(index);
		return (value != 0) ? true : false;
	}
	
	public int getInteger(int index) throws SQLException
	{
		return rs[activeSet].getInt(index);
	}

	public long getLong(String index) throws SQLException
	{
		return rs[activeSet].getLong(index);
	}

	public ValsaTraDateInterface getDate(int aIndex) throws SQLException
	{	
		return convertLongToDate(rs[activeSet].getLong(aIndex));
	}
	
	public ValsaTraDateInterface getDate(String aIndex) throws SQLException
	{	
		return convertLongToDate(rs[activeSet].getLong(aIndex));
	}

	protected ValsaTraDateInterface convertLongToDate(long aValue)
	{
		// Undoes convertDateToLong by peeling off mixed-radix digits. For example, 61000 becomes
		// 61 after dividing by 1000, so second is 61%60=1, minute is 1, and hour, day, month and
		// year are all 0. The fields round-trip only while month stays below 13, day below 32, and
		// so on.
		aValue /= 1000;
		int second = (int) (aValue % (long)60);
		aValue /= 60;
		int minute = (int) (aValue % (long)60);
		aValue /= 60;
		int hour = (int) (aValue % (long)24);
		aValue /= 24;
		int day = (int) (aValue % (long)32);
		aValue /= 32;
		int month = (int) (aValue % (long)13);
		aValue /= 13;
		int year = (int) aValue; 
		
		return ValsaTraDateFactory.newDate(year, month, day, hour, minute, second);
	}

	protected long convertDateToLong(ValsaTraDateInterface aDate)
	{
		// Packs the fields with month in base 13 and day in base 32, then multiplies by 1000. For
		// in-range fields, numeric order therefore matches calendar order, but the result is not
		// time since an epoch.
		long l = (((((aDate.getYear()*13L+aDate.getMonth())*32+aDate.getDay())*24+aDate.getHour())*60+aDate.getMinute())*60+aDate.getSecond())*1000;
		return l;
	}

	public int getInteger(String index) throws SQLException
	{
		return rs[activeSet].getInt(index);
	}

	public String getString(String index) throws SQLException
	{
		String value = rs[activeSet].getString(index);
		if (rs[activeSet].wasNull() == true)
			return "";
		return value;
	}

	public boolean getBoolean(String index) throws SQLException
	{
		byte value = rs[activeSet].getByte(index);
		return (value != 0) ? true : false;
	}
	
	public boolean next() throws SQLException
	{
		return rs[activeSet].next();
	}

	/**
	 * Needs a slot from prepareStatement, whereas executeQuery(String) and execute pair with
	 * createStatement.
	 */
	public void executeQuery() throws SQLException
	{
		rs[activeSet] = ((PreparedStatement)stmt[activeSet]).executeQuery();	
	}
	
	public void executeUpdateAndGetGeneratedKey() throws SQLException
	{
		((PreparedStatement)stmt[activeSet]).executeUpdate();
		// The generated keys take the slot's result-set place, so next and the getters then read
		// the keys.
		rs[activeSet] = ((PreparedStatement)stmt[activeSet]).getGeneratedKeys();
	}
	
	public void executeQuery(String sql) throws SQLException
	{
		rs[activeSet] = stmt[activeSet].executeQuery(sql);
	}

	public void execute(String sql) throws SQLException
	{
		stmt[activeSet].execute(sql);	
	}

	public void executeUpdate() throws SQLException
	{
		((PreparedStatement)stmt[activeSet]).executeUpdate();
	}

	public void closeResource()
	{
		closeResultSet();
		closeStatement();
		// activeSet stays at 0 after slot 0 is closed, so the next prepare or create reuses that
		// slot.
		if (activeSet > 0)
			activeSet--;
	}

	public Statement getActiveStatement()
	{
		return stmt[activeSet];
	}
	
	public ResultSet getActiveResultSet()
	{
		return rs[activeSet];
	}
	
	public void closeResultSet()
	{
		if (rs[activeSet] != null)
		{
			try {
				rs[activeSet].close();
			} catch (Throwable ex) {
				Logging.logWarning(ex);
			}
			rs[activeSet] = null;
	    }
	}

	public void closeStatement()
	{
		if (stmt[activeSet] != null)
		{
			try {
				stmt[activeSet].close();
			} catch (Throwable ex) {
				Logging.logWarning(ex);
			}
			stmt[activeSet] = null;
	    }
	}
	
	public boolean wasNull()
	{
		try {
			return rs[activeSet].wasNull();
		} catch (Throwable ex) {
			// Any failure, such as an empty top slot, is reported as not null.
			return false;
		}
	}

	protected String replaceQuoteCharacters(String text)
	{
		// SQL ' character : ' => ''
		String replace = text.replaceAll("'", "''");
		
		// avoid MySQL "escape" issues : "\" => "\\"
		replace = replace.replaceAll("\\\\", "\\\\\\\\");
		
		replace = replace.replaceAll("\"", "\\\"");			
		return replace;
	}

	/**
	 * Quotes and backslashes are handled first, so the backslash added before % is not doubled;
	 * e.g. 50%'s becomes 50\%''s.
	 */
	protected String replaceLikeAndQuoteCharacters(String text)
	{			
		String replace = replaceQuoteCharacters(text);		
		// LIKE wildcard : % => \%
		replace = replace.replaceAll("%", "\\\\%");			
		return replace;
	}
}
