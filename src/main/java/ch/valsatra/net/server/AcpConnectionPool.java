/*
 * Keeps idle JDBC connections for reuse and hands out connections opened through a
 * DatastoreInterface. getConnection takes the oldest idle connection or opens a new one.
 * releaseConnection puts it back on the idle list, or closes it once poolsize idle connections are
 * held. A repeating Swing timer closes idle connections older than the lifetime. One monitor
 * object guards both lists, and a release uses it to wake a caller that is waiting after a failed
 * open.
 */
package ch.valsatra.net.server;

import ch.valsatra.runtime.ValsaTraException;
import ch.valsatra.util.Deallocate;
import ch.valsatra.util.Logging;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.Timer;

public class AcpConnectionPool implements Deallocate
	{
	/**
	 * loadDriver and checkDatabaseAccessible run before the lists exist, so an exception from
	 * either aborts construction.
	 */
	public AcpConnectionPool(DatastoreInterface aDatastore, int aPoolSize, String aServername, String aDbname, String aUsername, String aPassword, int aLifetime) throws InstantiationException, IllegalAccessException, ClassNotFoundException, SQLException
		{
		datastore = aDatastore;
		servername = aServername;
		dbname = aDbname;
		username = aUsername;
		password = aPassword;
		// -1 is what setLifetime stores for no expiry, so the setLifetime call below starts from
		// the disabled state and creates a timer for any positive lifetime.
		lifetime = -1;
		poolsize = aPoolSize;
		aDatastore.loadDriver();
		aDatastore.checkDatabaseAccessible(aServername, dbname, username, password);
		pool = new ArrayList<>();
		inUse = new ArrayList<>();
		setLifetime(aLifetime);
		}

	/**
	 * The deallocated flag makes repeat calls do nothing. Each close failure is swallowed so one
	 * bad connection does not keep the rest open.
	 */
	public void _deallocate()
		{
		if (!deallocated)
			{
			deallocated = true;
			try
				{
				if (lifetimeTimer != null)
					lifetimeTimer.stop();
				if (pool != null)
					{
					synchronized (monitor)
						{
						while (pool.size() > 0)
							{
							try
								{
								pool.remove(0).connection.close();
								}
							catch (Throwable e)
								{
								}
							}
						while (inUse.size() > 0)
							{
							try
								{
								inUse.remove(0).close();
								}
							catch (Throwable e)
								{
								}
							}
						inUse.clear();
						}
					}
				}
			catch (Throwable ex)
				{
				Logging.logWarning(ex);
				}
			}
		}

	@Override
	protected void finalize()
		{
		_deallocate();
		try
			{
			super.finalize();
			}
		catch (Throwable e)
			{
			}
		}

	/**
	 * Unlike _deallocate, this leaves the timer running and the pool usable; later getConnection
	 * calls open fresh connections.
	 */
	public void clear()
		{
		if (pool != null)
			synchronized (monitor)
				{
				while (pool.size() > 0)
					{
					try
						{
						pool.remove(0).connection.close();
						}
					catch (Throwable e)
						{
						}
					}
				pool.clear();
				while (inUse.size() > 0)
					{
					try
						{
						inUse.remove(0).close();
						}
					catch (Throwable e)
						{
						}
					}
				inUse.clear();
				}
		}

	/**
	 * The number of open connections is not capped here; poolsize only limits the idle ones that
	 * releaseConnection keeps. After a failed open, tryCounter goes 0, 1, 2, 3, 4, so the fifth
	 * failure throws error 1102 after four waits of up to 10 s each.
	 */
	public Connection getConnection() throws SQLException, ValsaTraException, InterruptedException
		{
		final int maxNumberOfTries = 3;
		int tryCounter = 0;

		synchronized (monitor)
			{
			while (true)
				{
				if (pool.size() <= 0)
					try
						{
						Connection con = datastore.createConnection(servername, dbname, username, password);
						inUse.add(con);
						if (Logging.isLogLevelInfo())
							Logging.logInfo("allocate pool=" + pool.size() + " inUse=" + inUse.size());
						return con;
						}
					catch (Throwable ex)
						{
						Logging.logWarning(ex);
						if (tryCounter > maxNumberOfTries)
							throw new ValsaTraException(1102, "No Database Connection available!");
						++tryCounter;
						try
							{
							// wait releases the monitor so releaseConnection can run; after
							// waking, the loop checks for an idle connection again.
							monitor.wait(1000 * 10);
							}
						catch (InterruptedException ex1)
							{
							throw ex1;
							}
						catch (Throwable ex1)
							{
							Logging.logWarning(ex1);
							}
						}
				else
					{
					// The entry is removed before the check, so a closed connection, or one whose
					// isClosed throws, is dropped and the loop moves on to the next.
					ConnectionObj co = pool.remove(0);
					try
						{
						if (!co.connection.isClosed())
							{
							inUse.add(co.connection);
							return co.connection;
							}
						}
					catch (Throwable ex)
						{
						Logging.logWarning(ex);
						}
					}
				}
			}
		}

	/**
	 * A connection not in inUse still joins the idle list, because remove does nothing for it. A
	 * closed connection is only dropped.
	 */
	public void releaseConnection(Connection con)
		{
		synchronized (monitor)
			{
			try
				{
				inUse.remove(con);
				if (!con.isClosed())
					{
					try
						{
						con.clearWarnings();
						}
					catch (Throwable ex)
						{
						Logging.logWarning(ex);
						}
					// Closing here instead of keeping the connection holds the idle list at most
					// poolsize long.
					if (pool.size() >= poolsize)
						try
							{
							con.close();
							}
						catch (Throwable ex)
							{
							Logging.logWarning(ex);
							}
					else
						{
						ConnectionObj co = new ConnectionObj();
						co.connection = con;
						co.time = System.currentTimeMillis();
						// Entries are appended with their release time, so the list stays oldest
						// first; getConnection and the timer both take from index 0.
						pool.add(co);
						}
					}
				if (Logging.isLogLevelInfo())
					Logging.logInfo("deallocate pool=" + pool.size() + " inUse=" + inUse.size());
				monitor.notifyAll();
				}
			catch (Throwable ex)
				{
				Logging.logWarning(ex);
				}
			}
		}

	/**
	 * Counts idle plus handed-out connections, not only those in use.
	 */
	public int getConnectionInUse()
		{
		synchronized (monitor)
			{
			return pool.size() + inUse.size();
			}
		}

	/**
	 * The borrowed connection is returned in finally, even when initialize throws.
	 */
	public void initializeDatabase(String scriptName) throws ValsaTraException, InterruptedException, SQLException, IOException
		{
		Connection theConnection = null;
		try
			{
			theConnection = getConnection();
			datastore.initialize(scriptName, theConnection);
			}
		finally
			{
			if (theConnection != null)
				releaseConnection(theConnection);
			}
		}

	/**
	 * A non-positive value stops and drops the timer. A positive value, compared against
	 * currentTimeMillis differences, sets the timer period to half of it.
	 */
	public void setLifetime(int aLifetime)
		{
		if (aLifetime == lifetime)
			return;
		if (aLifetime <= 0)
			{
			if (lifetimeTimer != null)
				{
				lifetimeTimer.stop();
				lifetimeTimer = null;
				}
			lifetime = -1;
			return;
			}
		lifetime = aLifetime;
		if (lifetimeTimer != null)
			{
			lifetimeTimer.stop();
			lifetimeTimer.setDelay(aLifetime / 2);
			lifetimeTimer.start();
			}
		else
			{
			// With lifetime 60000 the check runs every 30000 ms on the Swing event thread, so an
			// idle connection closes between about 60 and 90 seconds after its release.
			lifetimeTimer = new Timer(lifetime / 2, new ActionListener()
			{
			@Override
			public void actionPerformed(ActionEvent e)
				{
				synchronized (monitor)
					{
					long currentT = System.currentTimeMillis();
					while (pool.size() > 0)
						{
						ConnectionObj co = pool.get(0);
						long deltaT = (currentT - (co.time + lifetime));
						// A negative deltaT means the head entry has not expired, and no later
						// entry can have expired either, since it was released later.
						if (deltaT < 0)
							break;
						boolean closed = false;
						try
							{
							closed = co.connection.isClosed();
							}
						catch (Throwable ex)
							{
							// A connection whose state cannot be read counts as closed and is
							// removed.
							closed = true;
							Logging.logWarning(ex);
							}
						if (!closed && deltaT < 0)
							continue;
						pool.remove(co);
						try
							{
							co.connection.close();
							}
						catch (Throwable ex)
							{
							Logging.logWarning(ex);
							}
						}
					}
				if (Logging.isLogLevelInfo())
					Logging.logInfo("lifetime pool=" + pool.size() + " inUse=" + inUse.size());
				}
			});
			lifetimeTimer.setCoalesce(false);
			lifetimeTimer.setRepeats(true);
			lifetimeTimer.start();
			}
		}

	/**
	 * Only later releases are affected; idle connections above the new size are not closed.
	 */
	public void setPoolsize(int aSize)
		{
		poolsize = aSize;
		}

	/**
	 * time holds the currentTimeMillis value at release, which the timer compares against
	 * lifetime.
	 */
	private class ConnectionObj
		{
		public Connection connection;
		public long time;
		}

	private transient boolean deallocated;
	private DatastoreInterface datastore;
	private String servername;
	private String dbname;
	private String username;
	private String password;
	private int lifetime;
	private int poolsize;
	private Timer lifetimeTimer;
	private ArrayList<ConnectionObj> pool;
	private ArrayList<Connection> inUse;

	/**
	 * This is the lock for both lists and the object getConnection waits on and releaseConnection
	 * notifies.
	 */
	private Object monitor = new Object();
	}
