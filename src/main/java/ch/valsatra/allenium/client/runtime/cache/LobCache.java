/*
 * Keeps node lob bytes and thumbnails on the client in a static, process-wide cache, and fetches
 * them from the server on a miss. setMemoryCacheConfiguration must run first: it builds the
 * id-to-key map, the digest-keyed LRU of entries and the repository of byte arrays, and until then
 * queryLobRecord returns null. setFileCacheConfiguration adds a file repository for large full
 * lobs. queryLobRecord lets only one caller fetch a given node id at a time, reads node records
 * through NodeCache and writes results back into both caches. NodeChangeListener drops a node's
 * entry when its lob is updated or the node is deleted.
 */
package ch.valsatra.allenium.client.runtime.cache;

import talnora.protocol.node.AcpNodeDeleteReq;
import talnora.protocol.node.AcpNodeLobQueryReq;
import talnora.protocol.node.AcpNodeLobUpdateReq;
import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.system.AcpResponseMessage;

import ch.valsatra.allenium.client.runtime.ClientEnv;
import ch.valsatra.allenium.media.pslide.util.SlideLobData;
import ch.valsatra.collection.TLongObjectHashMap;
import ch.valsatra.process.EventSemaphore;
import ch.valsatra.runtime.ValsaTraException;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.cache.FileRepository;
import ch.valsatra.runtime.cache.LRUCache;
import ch.valsatra.runtime.infobus.InfoBusEvent;
import ch.valsatra.runtime.infobus.InfoBusListener;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;
import ch.valsatra.util.Logging;
import ch.valsatra.util.SystemUtility;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

//##################################################################
// * Lob cache implementation with memory and file support
//##################################################################
public class LobCache
	{
	/**
	 * Byte budget for lobs plus thumbnails held in memory, used when setMemoryCacheConfiguration
	 * gets a value of zero or less.
	 */
	private static final int DEFAULT_MAX_MEMORY_SIZE = 10000000;
	private static final int DEFAULT_MAX_OBJECT_COUNT = 1000;
	private static final int DEFAULT_MAX_FILE_CACHE_OBJECT_COUNT = 30;
	/**
	 * Full lobs longer than this many bytes go to the file repository instead of memory.
	 */
	private static final int DEFAULT_FILE_CACHE_THRESHOLD = 1000000;

	/**
	 * Byte arrays keyed by an entry's lobId, which is set to the content digest; they are kept
	 * apart from the LRU so eviction can subtract their sizes.
	 */
	private static HashMap<String, LobEntry> lobRepository;
	private static FileRepository fileRepository;
	/**
	 * LRU of entries keyed by content digest; its size limit counts objects, while eviction also
	 * checks the byte totals below.
	 */
	private static LRUCache<String, CacheEntry> cache;
	private static int maxMemorySize;
	/**
	 * thumbnailCacheSize and lobCacheSize are running byte totals of what lobRepository holds,
	 * compared against maxMemorySize on eviction.
	 */
	private static int thumbnailCacheSize;
	private static int lobCacheSize;
	// ! if <= 0 no file caching is performed
	private static int fileCacheThreshold;
	private static InfoBusListener listener;
	/**
	 * One semaphore per node id whose fetch is in progress; later callers for the same id wait on
	 * it.
	 */
	private static TLongObjectHashMap<EventSemaphore> retrieveListener;
	/**
	 * Maps a node id to the digest key of its entry in cache.
	 */
	private static TLongObjectHashMap<String> idCacheKeyMap;

	/**
	 * Per-node LRU record: node id, digest of the first content stored for it, a lock count that
	 * blocks eviction while nonzero, and keys into the file and memory repositories.
	 */
	private static class CacheEntry
		{
		public long id;
		public String digest;
		public long lockcount;
		public String fileId;
		public String lobId;
		}

	/**
	 * Lob bytes and thumbnail bytes of one entry; either may be null, so one entry can hold both.
	 */
	private static class LobEntry
		{
		public byte[] lob;
		public byte[] thumbnail;
		}

	//##################################################################
	// * sets cache configuration for memory usage and active object count
	//##################################################################
	public static synchronized void setMemoryCacheConfiguration(int aMemorySize, int aMaxSize)
		{
		// Non-positive arguments fall back to the defaults, e.g. (0, 0) gives a 10000000 byte
		// budget and 1000 entries.
		if (aMemorySize <= 0)
			{
			aMemorySize = DEFAULT_MAX_MEMORY_SIZE;
			}
		if (aMaxSize <= 0)
			{
			aMaxSize = DEFAULT_MAX_OBJECT_COUNT;
			}
		maxMemorySize = aMemorySize;
		idCacheKeyMap = new TLongObjectHashMap<String>();
		lobRepository = new HashMap<String, LobEntry>();
		cache = new LRUCache<String, CacheEntry>(aMaxSize)
			{
			@Override
			protected boolean removeEldestEntry(Map.Entry<String, CacheEntry> aEldest)
				{
				// The eldest entry is only considered once memory is over budget, e.g. 2000000
				// thumbnail bytes plus 9000000 lob bytes exceed 10000000, and then only if
				// unlocked and the base rule agrees.
				if (maxMemorySize < thumbnailCacheSize + lobCacheSize)
					{
					CacheEntry entry = aEldest.getValue();
					boolean removed = false;
					synchronized (cache)
						{
						if (entry.lockcount == 0)
							{
							removed = super.removeEldestEntry(aEldest);
							if (removed && entry.id > 0)
								{
								idCacheKeyMap.remove(entry.id);
								}
							}
						}
					// On eviction the entry's bytes leave lobRepository and the totals, and any
					// cached file is deleted, so nothing stays unreachable.
					if (removed)
						{
						if (entry.lobId != null)
							{
							LobEntry lob = lobRepository.remove(entry.lobId);
							if (lob != null)
								{
								if (lob.lob != null)
									{
									lobCacheSize = (lobCacheSize - lob.lob.length);
									}
								if (lob.thumbnail != null)
									{
									thumbnailCacheSize = (thumbnailCacheSize - lob.thumbnail.length);
									}
								}
							}
						if (entry.fileId != null)
							{
							fileRepository.delete(entry.fileId);
							}
						return true;
						}
					}
				return false;
				}
			};
		// Each call replaces the maps and the cache, dropping cached content.
		retrieveListener = new TLongObjectHashMap<EventSemaphore>();
		// Each call replaces the maps and the cache, dropping cached content. The listener is
		// registered on every call (the info bus keeps it once), since a restart clears the info bus.
		if (listener == null)
			listener = new NodeChangeListener();
		AppEnv.infoBus.addInfoBusListener(AcpNodeLobUpdateReq.class, listener);
		AppEnv.infoBus.addInfoBusListener(AcpNodeDeleteReq.class, listener);
		}

	//##################################################################
	// * sets cache configuration for file caching
	//##################################################################
	public static void setFileCacheConfiguration(String aFileCacheDirectory, int aFileCacheSize, int aFileCacheThreshold) throws ValsaTraException
		{
		// Non-positive arguments fall back to 30 files and 1000000 bytes, so after this runs file
		// caching is always on; it is off only while this method has never run.
		if (aFileCacheSize <= 0)
			{
			aFileCacheSize = DEFAULT_MAX_FILE_CACHE_OBJECT_COUNT;
			}
		if (aFileCacheThreshold <= 0)
			{
			aFileCacheThreshold = DEFAULT_FILE_CACHE_THRESHOLD;
			}
		fileRepository = new FileRepository();
		fileRepository.setCacheConfiguration(aFileCacheDirectory, aFileCacheSize);
		fileCacheThreshold = aFileCacheThreshold;
		}

	//##################################################################
	// * queries lob data (or thumbnail) of the specified node, <BR>
	// from the cache or the server
	//##################################################################
	public static SlideLobData queryLobRecord(long aId, boolean aThumbnail) throws ValsaTraException, NoSuchAlgorithmException
		{
		// Without setMemoryCacheConfiguration nothing is fetched and the caller gets null.
		if (cache == null)
			{
			return null;
			}
		SlideLobData record = null;
		try
			{
			// * check if slide is already retrieved, if yes then
			// synchronize
			EventSemaphore semaphore;
			// Claims the id: if no semaphore is registered one is put and the loop ends with this
			// thread as the fetcher; otherwise it waits on the existing one and tries again.
			// Errors while waiting are shown as status messages and the loop retries.
			for (;;)
				{
				synchronized (retrieveListener)
					{
					semaphore = retrieveListener.get(aId);
					if (semaphore == null)
						{
						semaphore = new EventSemaphore("lobcache");
						retrieveListener.put(aId, semaphore);
						break;
						}
					}
				try
					{
					semaphore.wait_();
					}
				catch (Throwable ex)
					{
					AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
					}
				}
			byte[] data = null;

			// * check if slide can be retrieved from cache
			String cacheKey = null;
			// Looks up the requested kind only: a cached lob does not satisfy a thumbnail request
			// and the other way round.
			synchronized (cache)
				{
				cacheKey = idCacheKeyMap.get(aId);
				if (cacheKey != null)
					{
					CacheEntry value = cache.get(cacheKey);
					if (value != null && value.lobId != null)
						{
						LobEntry lob = lobRepository.get(value.lobId);
						if (lob != null)
							{
							if (aThumbnail)
								{
								if (lob.thumbnail != null)
									{
									data = lob.thumbnail;
									}
								}
							else if (lob.lob != null)
								{
								data = lob.lob;
								}
							}
						}
					}
				}

			// * retrieve node record
			AcpNodeRecord nodeRecord = NodeCache.getCacheObject(aId);

			// * node type 7 is returned without fetching lob data
			if (nodeRecord != null && nodeRecord.getType() == 7)
				{
				// data may be null here; the caller gets the node record with whatever bytes the
				// cache held.
				record = new SlideLobData();
				record.setThumbnail(aThumbnail);
				record.setLobData(data);
				record.setNodeRecord(nodeRecord);
				return record;
				}

			// * slide data is already retrieved
			if (data != null && nodeRecord != null)
				{
				// Cached bytes are only used while NodeCache still holds the node record;
				// otherwise the server is asked again even though the bytes are cached.
				record = new SlideLobData();
				record.setThumbnail(aThumbnail);
				record.setLobData(data);
				record.setNodeRecord(nodeRecord);
				return record;
				}

			// * retrieve lob record from server
			AcpResponseMessage response = ClientEnv.getClientConnection().send(new AcpNodeLobQueryReq(aId, aThumbnail));
			// A failed response throws its cause; the finally block still releases the id's
			// semaphore.
			if (!response.isSuccess())
				{
				throw response.getCause();
				}
			record = (SlideLobData) response.getObject();
			// Seeds NodeCache with the server's node record only when it had none.
			if (record.getNodeRecord() instanceof AcpNodeRecord && nodeRecord == null)
				{
				NodeCache.setCachedObject(aId, record.getNodeRecord());
				}

			// * add fetched data to cache if required
			if (record.getNodeRecord() != null && record.getLobData() != null)
				{
				synchronized (cache)
				{
				CacheEntry entry = null;
				// Reuses the entry found earlier if it is still in the LRU; otherwise a new one is
				// keyed by the digest of this content and cacheKey is cleared so the entry is
				// inserted below.
				if (cacheKey != null)
					{
					entry = cache.get(cacheKey);
					}
				if (entry == null)
					{
					cacheKey = null;
					entry = new CacheEntry();
					entry.id = aId;
					entry.digest = SystemUtility.createDigest(record.getLobData());
					}
				LobEntry lobentry = null;
				// Reusing the existing LobEntry lets a later thumbnail fetch and lob fetch for the
				// same node share one entry.
				LobEntry existing = entry.lobId != null ? lobRepository.get(entry.lobId) : null;
				try
					{
					// With the threshold at 1000000, a full lob of 1500000 bytes and no file yet
					// goes to a file and lobentry stays null, so no memory is used; one of 800000
					// bytes goes to memory. Thumbnails always stay in memory.
					if (aThumbnail)
						{
						lobentry = existing != null ? existing : new LobEntry();
						if (lobentry.thumbnail != null)
							{
							// The old length is subtracted before the new one is added, so
							// replacing 4000 bytes with 5000 raises the total by 1000.
							thumbnailCacheSize -= lobentry.thumbnail.length;
							}
						thumbnailCacheSize += record.getLobData().length;
						lobentry.thumbnail = record.getLobData();
						}
					else if (entry.fileId == null && fileCacheThreshold > 0 && fileCacheThreshold < record.getLobData().length)
						{
						entry.fileId = fileRepository.putByteArray(Long.toString(aId), record.getLobData(), record.getNodeRecord().getAttributes().getString("extension"));
						}
					else
						{
						lobentry = existing != null ? existing : new LobEntry();
						if (lobentry.lob != null)
							{
							lobCacheSize -= lobentry.lob.length;
							}
						lobCacheSize += record.getLobData().length;
						lobentry.lob = record.getLobData();
						}
					// * update node record
					if (nodeRecord!=null)
						{
						// Refreshes NodeCache with the server's record when a cached one was used;
						// the other case was handled above.
						NodeCache.setCachedObject(aId, record.getNodeRecord());
						}
					}
				catch (Throwable ex)
					{
					Logging.logWarning(ex);
					}
				// lobId becomes the digest, the key lobRepository uses for this entry.
				if (entry != null && lobentry != null)
					{
					entry.lobId = entry.digest;
					lobRepository.put(entry.digest, lobentry);
					}
				// Inserting may evict older entries through removeEldestEntry.
				if (cacheKey == null)
					{
					cache.put(entry.digest, entry);
					idCacheKeyMap.put(aId, entry.digest);
					}
				}
				}
			}
		finally
			{
			// Runs on every exit, including the early returns, so threads waiting on this id can
			// go on.
			EventSemaphore semaphore;
			synchronized (retrieveListener)
				{
				semaphore = retrieveListener.remove(aId);
				}
			if (semaphore != null)
				{
				semaphore._deallocate();
				}
			}
		return record;
		}

	//##################################################################
	// * checks if the content is available in the cache
	//##################################################################
	public static boolean contains(long aId, boolean aThumbnail)
		{
		// Only the memory repository is checked, so content held only as a file reports false; any
		// error is logged and reported as false.
		try
			{
			synchronized (cache)
				{
				String cacheKey = idCacheKeyMap.get(aId);
				if (cacheKey != null)
					{
					CacheEntry value = cache.get(cacheKey);
					if (value != null)
						{
						LobEntry lobentry = lobRepository.get(value.digest);
						if (lobentry != null)
							{
							if (aThumbnail)
								{
								return lobentry.thumbnail != null;
								}
							return lobentry.lob != null;
							}
						}
					}
				}
			}
		catch (Throwable ex)
			{
			Logging.logWarning(ex);
			}
		return false;
		}

	//##################################################################
	// * clears lob cache
	//##################################################################
	public static void clear()
		{
		// Every lookup starts from idCacheKeyMap, so entries still in the LRU can no longer be
		// reached by id once it is cleared.
		try
			{
			if (lobRepository != null)
				{
				lobRepository.clear();
				lobCacheSize = 0;
				thumbnailCacheSize = 0;
				}
			if (fileRepository != null)
				{
				fileRepository.clear();
				}
			idCacheKeyMap.clear();
			}
		catch (Throwable ex)
			{
			Logging.logWarning(ex);
			}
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
			// An id of 0 means the event was of neither type and nothing is removed.
			long toRemoveId = 0;
			if (evt instanceof AcpNodeLobUpdateReq)
				{
				AcpNodeRecord record = ((AcpNodeLobUpdateReq) evt).getNode();
				toRemoveId = record.getId();
				}
			else if (evt instanceof AcpNodeDeleteReq)
				{
				AcpNodeRecord record = ((AcpNodeDeleteReq) evt).getNodeRecord();
				toRemoveId = record.getId();
				}
			if (toRemoveId != 0)
				{
				synchronized (cache)
					{
					String cacheKey = idCacheKeyMap.get(toRemoveId);
					if (cacheKey != null)
						{
						CacheEntry value = cache.get(cacheKey);
						// An entry is kept only when it has a file and a positive lock count;
						// otherwise it and its bytes and file are released.
						if (value.fileId == null || value.lockcount <= 0)
							{
							cache.remove(cacheKey);
							idCacheKeyMap.remove(toRemoveId);
							if (value.lobId != null)
								{
								LobEntry lob = lobRepository.remove(value.lobId);
								if (lob != null)
									{
									if (lob.lob != null)
										{
										lobCacheSize = (lobCacheSize - lob.lob.length);
										}
									if (lob.thumbnail != null)
										{
										thumbnailCacheSize = (thumbnailCacheSize - lob.thumbnail.length);
										}
									}
								}
							if (value.fileId != null)
								{
								fileRepository.delete(value.fileId);
								}
							}
						}
					}
				}
			}
		}
	}
