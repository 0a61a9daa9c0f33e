/*
 * Caches node records on the client in a static LRU keyed by node id and serves them to callers
 * and to LobCache. setConfiguration builds the cache and subscribes a listener; until it runs,
 * queries go straight to the server and getCacheObject returns null. Queries check the cache
 * first, send one request for whatever is missing and store the answers. The listener keeps held
 * records in step with update, info update, lob update and delete events.
 */
package ch.valsatra.allenium.client.runtime.cache;

import talnora.protocol.node.AcpNodeDeleteReq;
import talnora.protocol.node.AcpNodeLobUpdateReq;
import talnora.protocol.node.AcpNodeQueryReq;
import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.node.AcpNodeUpdateInfoReq;
import talnora.protocol.node.AcpNodeUpdateReq;
import talnora.protocol.system.AcpInfoRecord;
import talnora.protocol.system.AcpResponseMessage;

import ch.valsatra.allenium.client.runtime.ClientEnv;
import ch.valsatra.collection.TLongHashSet;
import ch.valsatra.runtime.ValsaTraException;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.cache.LRUCache;
import ch.valsatra.runtime.infobus.InfoBusEvent;
import ch.valsatra.runtime.infobus.InfoBusListener;
import ch.valsatra.util.Logging;

import java.util.ArrayList;

//##################################################################
// * Node cache implementation
//##################################################################
public class NodeCache
	{
	/**
	 * Record count used when setConfiguration gets zero or less.
	 */
	private static final int DEFAULT_MAX_OBJECT_COUNT = 10000;

	private static InfoBusListener listener;
	private static LRUCache<Long, AcpNodeRecord> cache;

	//##################################################################
	// * sets cache configuration for active object count
	//##################################################################
	public static synchronized void setConfiguration(int aMaxSize)
		{
		// Each call replaces the cache and drops every cached record.
		if (aMaxSize <= 0)
			{
			aMaxSize = DEFAULT_MAX_OBJECT_COUNT;
			}
		// Each call replaces the cache and drops every cached record. The listener is registered
		// on every call (the info bus keeps it once), since a restart clears the info bus.
		cache = new LRUCache<Long, AcpNodeRecord>(aMaxSize);
		if (listener == null)
			listener = new NodeChangeListener();
		AppEnv.infoBus.addInfoBusListener(AcpNodeUpdateReq.class, listener);
		AppEnv.infoBus.addInfoBusListener(AcpNodeUpdateInfoReq.class, listener);
		AppEnv.infoBus.addInfoBusListener(AcpNodeLobUpdateReq.class, listener);
		AppEnv.infoBus.addInfoBusListener(AcpNodeDeleteReq.class, listener);
		}

	//##################################################################
	// * clears node cache
	//##################################################################
	public static void clear()
		{
		try
			{
			if (cache != null)
				{
				cache.clear();
				}
			}
		catch (Throwable ex)
			{
			Logging.logWarning(ex);
			}
		}

	//##################################################################
	// * queries specified node with specified id
	//##################################################################
	public static AcpNodeRecord queryNodeRecord(long aId) throws ValsaTraException
		{
		// Cache errors are logged and the query falls through to the server.
		try
			{
			if (cache != null)
				{
				AcpNodeRecord o = cache.get(aId);
				if (o != null)
					{
					return o;
					}
				}
			}
		catch (Throwable ex)
			{
			Logging.logWarning(ex);
			}
		AcpResponseMessage response = ClientEnv.getClientConnection().send(new AcpNodeQueryReq(aId));
		if (!response.isSuccess())
			{
			throw response.getCause();
			}
		AcpNodeRecord record = (AcpNodeRecord) response.getObject();
		// The answer is stored under its own id rather than aId.
		if (cache != null && record != null)
			{
			try
				{
				cache.put(record.getId(), record);
				}
			catch (Throwable ex)
				{
				Logging.logWarning(ex);
				}
			}
		return record;
		}

	//##################################################################
	// * queries specified nodes with specified list of ids
	//##################################################################
	public static ArrayList<AcpNodeRecord> queryNodeRecords(long[] aIdList) throws ValsaTraException
		{
		// Cached records come first, in request order, then server records in the order returned,
		// so the result need not follow aIdList. A missing id listed twice is requested only once,
		// since the set keeps distinct ids.
		ArrayList<AcpNodeRecord> list = new ArrayList<AcpNodeRecord>();
		TLongHashSet ids = new TLongHashSet();
		try
			{
			if (cache != null)
				{
				for (int i = 0; i < aIdList.length; i++)
					{
					Object o = cache.get(aIdList[i]);
					if (o != null)
						{
						list.add((AcpNodeRecord) o);
						}
					else
						{
						ids.add(aIdList[i]);
						}
					}
				}
			else
				{
				for (int i = 0; i < aIdList.length; i++)
					{
					ids.add(aIdList[i]);
					}
				}
			}
		catch (Throwable ex)
			{
			Logging.logWarning(ex);
			}
		// A request is sent only when some id was not cached; a null answer leaves just the cached
		// records.
		if (ids.size() > 0)
			{
			AcpResponseMessage response = ClientEnv.getClientConnection().send(new AcpNodeQueryReq(ids.toArray()));
			if (!response.isSuccess())
				{
				throw response.getCause();
				}
			ArrayList<AcpNodeRecord> newlist = (ArrayList<AcpNodeRecord>) response.getObject();
			if (newlist != null)
				{
				for (int i = 0; i < newlist.size(); i++)
					{
					try
						{
						AcpNodeRecord record = newlist.get(i);
						if (record != null)
							{
							if (cache != null)
								{
								cache.put(record.getId(), record);
								}
							list.add(record);
							}
						}
					catch (Throwable ex)
						{
						Logging.logWarning(ex);
						}
					}
				return list;
				}
			}
		return list;
		}

	//##################################################################
	// * listener to be notified on node changes
	//##################################################################
	private static class NodeChangeListener implements InfoBusListener
		{
		//##################################################################
		//* method to handle info bus events
		//##################################################################
		public void processInfoBusEvent(InfoBusEvent evt)
			{
			try
				{
				if (cache == null)
					{
					return;
					}
				if (evt instanceof AcpNodeUpdateReq)
					{
					// Update events replace a record only when that id is already cached, so
					// events never add nodes; a new AcpNodeRecord is built from the event's record
					// before storing it.
					AcpNodeRecord record = ((AcpNodeUpdateReq) evt).getRecord();
					if (cache.get(record.getId()) != null)
						{
						cache.put(record.getId(), new AcpNodeRecord(record));
						}
					}
				else if (evt instanceof AcpNodeUpdateInfoReq)
					{
					AcpInfoRecord info = ((AcpNodeUpdateInfoReq) evt).getRecord();
					AcpNodeRecord record = cache.get(info.getId());
					if (record != null)
						{
						// Info updates change the cached record in place, so callers holding that
						// object see the change.
						record.updateInfoRecord(info);
						}
					}
				else if (evt instanceof AcpNodeLobUpdateReq)
					{
					AcpNodeRecord record = ((AcpNodeLobUpdateReq) evt).getNode();
					if (cache.get(record.getId()) != null)
						{
						cache.put(record.getId(), new AcpNodeRecord(record));
						}
					}
				else if (evt instanceof AcpNodeDeleteReq)
					{
					AcpNodeRecord record = ((AcpNodeDeleteReq) evt).getNodeRecord();
					cache.remove(record.getId());
					}
				}
			catch (Throwable ex)
				{
				Logging.logWarning(ex);
				}
			}
		}
	//##################################################################
	// * returns cached object for the specified id
	//##################################################################
	public static AcpNodeRecord getCacheObject(long aId)
		{
		// Reads the cache only and never asks the server; LobCache uses it to tell whether a node
		// record is held.
		try
			{
			if (cache == null)
				{
				return null;
				}
			return cache.get(aId);
			}
		catch (Throwable ex)
			{
			Logging.logWarning(ex);
			}
		return null;
		}

	//##################################################################
	//* sets new object for the specified cache key
	//##################################################################
	public static void setCachedObject(long aId, AcpNodeRecord aObject)
		{
		// Does nothing until setConfiguration has run; errors are logged, not thrown.
		try
			{
			if (cache != null)
				{
				try
					{
					cache.put(aId, aObject);
					}
				catch (Throwable ex)
					{
					Logging.logWarning(ex);
					}
				}
			}
		catch (Throwable ex)
			{
			Logging.logWarning(ex);
			}
		}
	}
