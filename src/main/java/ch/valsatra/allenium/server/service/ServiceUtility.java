/*
 * Static factory and settings holder for the server's service layer. Datastore, query and service
 * handler classes are resolved by name through reflection, cached in static fields, and
 * instantiated anew on each call. Server settings are type-404 node records read through a
 * short-lived query in one transaction. Each record is dispatched by its first XML tag. A
 * "thumbnail" record becomes the path-to-value map returned by getThumbnailSettings. A "server"
 * record is copied into AppEnv's property file and, for lifetime and pool size, pushed into the
 * current connection pool. updateServerSettings applies the same dispatch to a single modified
 * record.
 */
package ch.valsatra.allenium.server.service;

import talnora.protocol.acp.AcpDataInterfaceMap;
import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.database.QueryInterface;
import ch.valsatra.net.server.AcpConnectionPool;
import ch.valsatra.net.server.AcpServiceHandler;
import ch.valsatra.net.server.DatastoreInterface;
import ch.valsatra.runtime.ValsaTraException;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.XMLResourceProperty;
import ch.valsatra.util.ValsaTraDateInterface;
import ch.valsatra.util.Logging;
import ch.valsatra.util.SystemUtility;
import ch.valsatra.xml.XmlFirstTagParser;
import ch.valsatra.xml.XmlTagPathParser;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class ServiceUtility
{
    /**
     * Reads AppEnv's registered clock and returns a clone of its time rather than the clock's own
     * object.
     */
    static public ValsaTraDateInterface getModifyTime()
    {
        return AppEnv.getClock().getTime().clone();
    }

    /**
     * generates an instance of the SQL DatastoreInterface
     * 
     * @return datastore
     */
    static public DatastoreInterface createDatastore() throws InstantiationException, IllegalAccessException, ClassNotFoundException
    {
        // The class is resolved only on the first call; later calls skip Class.forName and just
        // create another instance.
        if (datastoreClass == null)
            datastoreClass = Class.forName("ch.valsatra.allenium.database.h2.Datastore");

        return (DatastoreInterface) datastoreClass.newInstance();
    }

    /**
     * generates an instance of the database connection QueryInterface
     * 
     * @return query
     */
    static public QueryInterface createQuery() throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException, ValsaTraException, InterruptedException
    {
        if (queryResourceClass == null)
            queryResourceClass = Class.forName("ch.valsatra.allenium.database.h2.Query");

        // The query is opened before being returned; the callers in this class release it with
        // closeResource in a finally block.
        QueryInterface query = (QueryInterface) queryResourceClass.newInstance();
        query.open();
        return query;
    }

    /**
     * generates an instance of the specific service handler from the name
     * 
     * @return service handler
     */
    static public AcpServiceHandler createServiceHandler(String name) throws ClassNotFoundException, InstantiationException, IllegalAccessException, ValsaTraException
    {
        // Looks in the serviceClass cache first and on a miss resolves the name and caches the
        // class, so each name is resolved once. Each call returns a new handler instance. A name
        // that cannot be resolved surfaces as ClassNotFoundException from Class.forName.
        Class cl = (Class) serviceClass.get(name);

        if (cl == null)
            {
                cl = Class.forName(name);
                serviceClass.put(name, cl);
            }

        if (cl != null)
            return (AcpServiceHandler) cl.newInstance();
        else
            throw new ValsaTraException(1001);
    }

    /**
     * gets the connection pool used for all accesses from the service handler to the database
     * 
     * @return connection pool
     */
    static public AcpConnectionPool getConnectionPool()
    {
        return connectionPool;
    }

    /**
     * sets the connection pool used for all accesses from the service handler to the database
     * 
     * @param pool used pool
     */
    static public void setConnectionPool(AcpConnectionPool pool)
    {
        // An existing pool is deallocated before being replaced; if that fails the error is logged
        // and the new pool is installed anyway. Passing null just releases the current pool.
        if (connectionPool != null)
            {
                try
                    {
                        connectionPool._deallocate();
                    }
                catch (Throwable ex)
                    {
                        Logging.logWarning(ex);
                    }
                connectionPool = null;
            }
        connectionPool = pool;
    }

    /**
     * returns the thumbnail settings previously loaded from the settings
     * @see #loadServerSettings
     * 
     * @return map with the thumbnail settings as name value pairs
     */
    static public HashMap<String, String> getThumbnailSettings()
    {
        // Returns the held map itself. It starts empty and is replaced whole, not merged, whenever
        // a thumbnail record is loaded or updated.
        return thumbnailSettings;
    }

    /**
     * loads all server settings from the database
     */
    static public void loadServerSettings()
    {
        // If creating the query or running nodeAllQuery fails, list stays null and both settings
        // maps keep their previous state.
        ArrayList<AcpNodeRecord> list = null;
        QueryInterface query = null;
        try
            {
                query = ServiceUtility.createQuery();
                query.startTransaction();
                list = query.nodeAllQuery(404);
                query.commit();
            }
        catch (Throwable ex)
            {
                Logging.logWarning(ex);
                try
                    {
                        query.rollback();
                    }
                catch (Throwable tex)
                    {
                        Logging.logWarning(tex);
                    }
            }
        finally
            {
                // closeResource runs on success and on failure alike, releasing the query opened
                // above.
                if (query != null)
                    query.closeResource();
            }

        if (list != null)
            {
                // Both loaders scan the same list independently, and each uses only the first
                // record whose top tag matches.
                ServiceUtility.loadThumbnailSettings(list);
                ServiceUtility.loadServerSettings(list);
            }
    }

    /**
     * updated all server setting from a server node modification
     */
    static public void updateServerSettings(AcpNodeRecord aRecord)
    {
        try
            {
                // Only type-404 records are settings, so any other modified node can be passed in
                // and is ignored.
                if (aRecord.getType() != 404)
                    return;

                // check the tag name first
                XmlFirstTagParser firsttagparser = new XmlFirstTagParser();
                // Only the top tag name is read here; it decides which full parse, if any,
                // follows.
                firsttagparser.parse(aRecord.getData());
                String name = firsttagparser.getName();

                if (SystemUtility.equalObject(name, "thumbnail"))
                    {
                        // parse the data as tree structure
                        XmlTagPathParser parser = new XmlTagPathParser();
                        // The new map replaces the old one, so thumbnail keys missing from the
                        // modified record are dropped.
                        thumbnailSettings = parser.parse(aRecord.getData(), null);
                    }
                else if (SystemUtility.equalObject(name, "server"))
                    {
                        XmlTagPathParser parser = new XmlTagPathParser();
                        HashMap<String, String> settings = parser.parse(aRecord.getData(), null);
                        // Server keys are applied one by one; keys absent from the record leave
                        // their properties unchanged.
                        updateProperties(settings);
                    }
            }
        catch (Throwable ex)
            {
                Logging.logWarning(ex);
            }
    }

    /**
     * checks if the correct database version is available
     * 
     * @throws ValsaTraException thrown, if version does not match tested version
     */
    static public void checkDatabaseVersion() throws ValsaTraException
    {
        // versionChecked becomes true only when the first type-500 node identified as "Database"
        // has version "P.1.1". For example, a version of "P.1.0", no such node, or any exception
        // leaves it false and leads to the throw at the end.
        QueryInterface query = null;
        boolean versionChecked = false;
        try
            {
                query = ServiceUtility.createQuery();
                query.startTransaction();
                ArrayList<AcpNodeRecord> list = query.nodeAllQuery(500);
                query.commit();

                for (int i = 0; i < list.size(); i++)
                    {
                        AcpNodeRecord r = list.get(i);
                        // The break stops at the first "Database" record, so later records with
                        // that identifier are not consulted.
                        if (r.getIdentifier().equals("Database"))
                            {
                                AcpDataInterfaceMap attr = r.getAttributes();
                                versionChecked = attr.getString("version").equals("P.1.1");
                                break;
                            }
                    }
            }
        catch (Throwable ex)
            {
                Logging.logWarning(ex);
                try
                    {
                        query.rollback();
                    }
                catch (Throwable tex)
                    {
                        Logging.logWarning(tex);
                    }
            }
        finally
            {
                if (query != null)
                    query.closeResource();
            }

        // Errors inside the check are logged and not rethrown, so callers see ValsaTraException
        // 40010 for every kind of mismatch or failure.
        if (versionChecked == false)
            throw new ValsaTraException(40010);
    }

    /**
     * loads the thumbnail settings from all settings returned from database
     * 
     * @param aList list of all server settings
     */
    static private void loadThumbnailSettings(ArrayList<AcpNodeRecord> aList)
    {
        try
            {
                // find the thumbnail settings record
                AcpNodeRecord thumbnail = null;
                // A record whose data fails to parse throws into the catch, which ends the scan
                // and leaves the current thumbnail map in place.
                for (int i = 0; i < aList.size(); i++)
                    {
                        AcpNodeRecord r = aList.get(i);

                        // check the tag name first
                        XmlFirstTagParser firsttagparser = new XmlFirstTagParser();
                        firsttagparser.parse(r.getData());
                        String name = firsttagparser.getName();

                        if (SystemUtility.equalObject(name, "thumbnail"))
                            {
                                thumbnail = r;
                                break;
                            }
                    }

                // Without a thumbnail record the previous map is kept.
                if (thumbnail != null)
                    {
                        // parse the data as tree structure
                        XmlTagPathParser parser = new XmlTagPathParser();
                        thumbnailSettings = parser.parse(thumbnail.getData(), null);
                    }
            }
        catch (Throwable ex)
            {
                Logging.logWarning(ex);
            }
    }

    /**
     * loads the server settings from all settings returned from database
     * 
     * @param aList list of all server settings
     */
    static private void loadServerSettings(ArrayList<AcpNodeRecord> aList)
    {
        try
            {
                // find the server settings record
                AcpNodeRecord server = null;
                // Same first-match scan as loadThumbnailSettings, but looking for the "server" top
                // tag.
                for (int i = 0; i < aList.size(); i++)
                    {
                        AcpNodeRecord r = aList.get(i);

                        // check the tag name first
                        XmlFirstTagParser firsttagparser = new XmlFirstTagParser();
                        firsttagparser.parse(r.getData());
                        String name = firsttagparser.getName();

                        if (SystemUtility.equalObject(name, "server"))
                            {
                                server = r;
                                break;
                            }
                    }

                if (server != null)
                    {
                        // parse the data as tree structure
                        XmlTagPathParser parser = new XmlTagPathParser();
                        HashMap<String, String> settings = parser.parse(server.getData(), null);
                        updateProperties(settings);
                    }
            }
        catch (Throwable ex)
            {
                Logging.logWarning(ex);
            }
    }

    /**
     * update all properties from the server settings
     *
     * @param aMap new additional properties to be set
     */
    static private void updateProperties(HashMap<String, String> aMap)
    {
        // Each server.* key maps to a property.* name in AppEnv's property file. For example,
        // server.database.poolsize = "8" sets property.database.poolsize to "8" and calls
        // setPoolsize(8) on the current pool.
        XMLResourceProperty property = AppEnv.getPropertyFile();

        // test for network port gui
        String value = aMap.get("server.net.port.gui");
        value = aMap.get("server.database.lifetime");
        // Lifetime and pool size require a non-empty value; the later keys are stored even when
        // empty, as long as they are present.
        if ((value != null) && (value.length() > 0))
            {
                property.setStringProperty("property.database.lifetime", value);

                // adjust lifetime immediate
                if (connectionPool != null)
                    {
                        try
                            {
                                // A non-numeric value makes parseInt throw, which is logged. The
                                // string has already been stored in the property file, so only the
                                // live pool keeps its old setting.
                                connectionPool.setLifetime(Integer.parseInt(value));
                            }
                        catch (Throwable ex)
                            {
                                Logging.logWarning(ex);
                            }
                    }
            }

        value = aMap.get("server.database.poolsize");
        if ((value != null) && (value.length() > 0))
            {
                property.setStringProperty("property.database.poolsize", value);

                // adjust poolsize immediate
                if (connectionPool != null)
                    {
                        try
                            {
                                connectionPool.setPoolsize(Integer.parseInt(value));
                            }
                        catch (Throwable ex)
                            {
                                Logging.logWarning(ex);
                            }
                    }
            }

        value = aMap.get("server.helppath");
        if ((value != null))
            property.setStringProperty("property.helppath", value);

        // When server.instantupdate is absent, the key server.instantuptate is read instead;
        // either one sets property.instantupdate.
        value = aMap.get("server.instantupdate");
        if (value == null)
            value = aMap.get("server.instantuptate");
        if ((value != null))
            property.setStringProperty("property.instantupdate", value);

        value = aMap.get("server.threadpool");
        if ((value != null))
            property.setStringProperty("property.threadpool", value);

        value = aMap.get("server.inactivitytimeout");
        if ((value != null))
            property.setStringProperty("property.inactivitytimeout", value);
    }

    // private data
    static private HashMap<String, String> thumbnailSettings           = new HashMap<String, String>();
    /**
     * Stays null until the first createQuery call; datastoreClass works the same way for
     * createDatastore.
     */
    static private Class                   queryResourceClass;
    static private Class                   datastoreClass;
    /**
     * Maps each handler name given to createServiceHandler to its resolved class.
     */
    static private HashMap<String, Class>  serviceClass      = new HashMap<String, Class>();
    /**
     * Null until setConnectionPool is called; while it is null, updateProperties only writes the
     * property file and skips the live pool adjustments.
     */
    static private AcpConnectionPool       connectionPool;
}
