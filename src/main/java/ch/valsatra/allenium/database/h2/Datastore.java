/*
 * Opens H2 connections through JDBC, applies session settings, and before use checks that the
 * database can be opened and queried. checkDatabaseAccessible runs the lock check before the
 * consistency check. When either check fails, it deletes lock, index, trace or log files under the
 * process working directory and does not retry by itself.
 */
package ch.valsatra.allenium.database.h2;

import ch.valsatra.net.server.DatastoreInterface;
import ch.valsatra.util.Logging;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public class Datastore implements DatastoreInterface {
    
    public Datastore() {
    }
    
    /**
     * Loading the H2 driver class registers it with DriverManager.
     */
    public void loadDriver()  throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        Class.forName("org.h2.Driver").newInstance();
    }

    public Connection createConnection(String servername, String dbname, String username, String password) throws SQLException {
        
        // H2 jdbc driver
        
        StringBuffer buffer = new StringBuffer();
        buffer.append("jdbc:h2:");
        
        if ((servername != null) && (servername.length() > 0)) {
            buffer.append("//");
            buffer.append(servername);
        } else {
            buffer.append(dbname);
        }
        
        buffer.append(";IFEXISTS=TRUE;DB_CLOSE_ON_EXIT=FALSE");
        
        String source = buffer.toString();
        
        Connection connection = null;
        
        // A null or empty username selects the URL-only overload, and password is then ignored.
        if ((username == null) || (username.length() == 0)) {
            connection = DriverManager.getConnection(source);
        } else {
            connection = DriverManager.getConnection(source, username, password);
        }

        // With auto-commit off, callers must commit or roll back themselves.
        connection.setAutoCommit(false);
        
        return connection;
    }
    
    /**
     * Any failure while applying the settings is logged and swallowed; the finally block still
     * closes the statement after the early return.
     */
    public void initialize(String scriptname, Connection connection) throws SQLException, IOException {
        Statement stmt = null;
        
        try {
            stmt = connection.createStatement();
            
            stmt.execute("SET LOCK_MODE 3");
            stmt.execute("SET LOG 1");
            
            // Trace level 0 switches off H2 tracing to file and to standard output.
            stmt.execute("SET TRACE_LEVEL_FILE 0");
            stmt.execute("SET TRACE_LEVEL_SYSTEM_OUT 0");
        } catch (Throwable ex) {
            Logging.logWarning(ex);
            return;
            
        } finally {
            if (stmt != null) { stmt.close(); }
        }

    }
    
    public void checkDatabaseAccessible(String servername, String dbname, String username, String password) throws SQLException {
        checkDatabaseNotLocked(servername, dbname, username, password);
        checkDatabaseConsistent(servername, dbname, username, password);
    }
        
    private void checkDatabaseNotLocked(String servername, String dbname, String username, String password) throws SQLException {
        // H2 Database Engine
        
        // This error may occur if a database is already in use.
        // Multiple connections and concurrent processes are supported, 
        // but only one process can open the database at any time. 
        // Please note that with default settings, H2 trys to detect concurrent usage and throws an exception:
        // The database is already open in another process
        
        Connection connection = null;
        
        try {
            connection = createConnection(servername, dbname, username, password);
            
        } catch (SQLException ex) {
            Logging.logWarning(ex);
            
            // Only H2's "database already in use" code is handled here; every other connection
            // error propagates.
            if (ex.getErrorCode() != 90020) {
                throw ex;
            }
            
            // remove lock file and wait
            
            String workingDir = new StringBuilder(String.valueOf(System.getProperty("user.dir"))).append(dbname.substring(1)).toString();
            
            File f = new File(new StringBuilder(workingDir).append(".lock.db").toString());
            if ((f != null) && f.exists()) {
                f.delete();
            }
            
            // Pauses one second on this object's monitor; an interrupt is only logged, and the
            // connection stays null.
            synchronized (this) {
                try {
                    wait(1000);
                } catch (InterruptedException ex1) {
                    Logging.logWarning(ex1);
                }
            }
        }

        if (connection != null) {
            connection.close();
        }
    }
    
    /**
     * A failure in createConnection here propagates; only the query failure is handled.
     */
    private void checkDatabaseConsistent(String servername, String dbname, String username, String password) throws SQLException {
        Connection connection = createConnection(servername, dbname, username, password);
        
        Statement stmt = null;
        
        // query t_node for consistency test
        try {
            stmt = connection.createStatement();
            
            stmt.execute("SELECT c_id FROM t_node WHERE c_id = 3");
            
            stmt.close();
        } catch (SQLException ex) {
            Logging.logWarning(ex);
            
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Throwable ign) {
                Logging.logWarning(ign);
            }

            try {
                connection.close();
            } catch (Throwable ign) {
                Logging.logWarning(ign);
            }
            
            connection = null;
            
            String workingDir = new StringBuilder(String.valueOf(System.getProperty("user.dir"))).append(dbname.substring(1)).toString();
            
            // delete .index.db
            File f = new File(new StringBuilder(workingDir).append(".index.db").toString());
            if (f != null) {
                f.delete();
            }
            
            // delete .trace.db
            f = new File(new StringBuilder(workingDir).append(".trace.db").toString());
            if (f != null) {
                f.delete();
            }
            
            // delete .*.log.db
            f = new File(workingDir);
            // The parent is null when the path has none, and listFiles can return null, so both
            // cases skip log deletion.
            File[] logs = (f.getParentFile() != null) ? f.getParentFile().listFiles() : null;
            if (logs != null) {
                for (File log : logs) {
                    // For base name "db", a file such as "db.0.log.db" matches, while "db.lock.db"
                    // does not.
                    if (log.getName().startsWith(f.getName() + ".") && log.getName().endsWith(".log.db")) {
                        log.delete();
                    }
                }
            }
        }
        
        // After a failed query the connection was already closed and nulled, so this closes it
        // only on success.
        if (connection != null) {
            connection.close();
        }
    }

}
