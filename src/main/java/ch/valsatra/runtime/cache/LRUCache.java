package ch.valsatra.runtime.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An implementation of a LRU (least recently used). 
 * The LRUCache use LinkedHashMap that extends HashMap. 
 * The LinkedHashMap maintains a linked list of the entries in the map, 
 * in the order in which they were last accessed.
 */
public class LRUCache<K,V> {

    private static final float   hashTableLoadFactor = 0.75f;

	protected LinkedHashMap<K,V> map;

	protected int           cacheSize;
    
	protected long          accessCount;

	protected long          hitCount;

	public LRUCache(int aCacheSize) {
		cacheSize = aCacheSize;
		// Sizes the table so it does not rehash while holding cacheSize entries. For example, 100
		// entries give ceil(133.3) + 1 = 135.
		int hashTableCapacity = (int)Math.ceil(aCacheSize / hashTableLoadFactor) + 1;
		// Access order is true, so get moves an entry to the most recent end and eviction drops
		// the least recently read entry.
		map = new LinkedHashMap<K,V>(hashTableCapacity, hashTableLoadFactor, true) {
			@Override
            protected boolean removeEldestEntry(Map.Entry<K,V> eldest) {
				return LRUCache.this.removeEldestEntry(eldest);
			}
		};
	}

	/**
	 * Called after each put. Once the size passes cacheSize, the eldest entry is dropped, so the
	 * map holds at most cacheSize entries.
	 */
	protected boolean removeEldestEntry(Map.Entry<K,V> aEldest) {
		if (map.size() > cacheSize) {
		    return true;
	    }
		return false;
	}

	public synchronized V get(K key) {
		++accessCount;
		V value =  map.get(key);
		// A key mapped to null counts as a miss.
		if (value != null) {
			++hitCount;
		}
		return value;
	}

	public synchronized V remove(K key) {
		return map.remove(key);
	}

	public synchronized void put(K key, V value) {
		map.put(key, value);
	}

	public synchronized boolean contains(K key) {
		return map.containsKey(key);
	}

	public synchronized void clear() {
		map.clear();
		accessCount = 0;
		hitCount = 0;
	}

	public synchronized int usedEntries() {
		return map.size();
	}

	/**
	 * Iterates from least to most recently accessed.
	 */
	public synchronized Iterator<Map.Entry<K,V>> iterator() {
		return map.entrySet().iterator();
	}

	public long getAccessCount() {
		return accessCount;
	}

	public long getHitCount() {
		return hitCount;
	}
}
