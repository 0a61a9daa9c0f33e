package ch.valsatra.runtime.cache;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.Map;

/**
 * An implementation of a least recently used cache using LRUCache.
 * The added value is, that the linked object are soft references.
 * If no other program part keeps a reference to the object, the Garbage
 * collector can remove the object at any time.
 */
public class SoftReferenceLRUCache<K,V> {

	private LRUCache<K,SoftReference<V>> cache;

	protected long  hitCount;

	public SoftReferenceLRUCache(int aCacheSize) {
		cache = new LRUCache<K,SoftReference<V>>(aCacheSize);
	}
	
	/**
	 * Returns null both for an absent key and for an object the garbage collector has cleared.
	 */
	public synchronized V get(K key) {
		SoftReference<V> value = cache.get(key);
		if (value != null) {
			if (value.get() != null) {
				return value.get();
			}
		}
		return null;
	}

	public synchronized V remove(K key) {
		SoftReference<V> value = cache.remove(key);
		if (value != null) {
			if (value.get() != null) {
				hitCount++;
				return value.get();
			}
		}
		return null;
	}

	/**
	 * Cleared references stay as entries and count in usedEntries until they are evicted or
	 * removed.
	 */
	public synchronized void put(K key, V object) {
		cache.put(key, new SoftReference<V>(object));
	}
	
	public synchronized void clear() {
		cache.clear();
		hitCount = 0;
	}
	
	public synchronized int usedEntries() {
		return cache.usedEntries();
	}

	public long getAccessCount() {
		return cache.getAccessCount();
	}

	public long getHitCount() {
		return hitCount;
	}

	/**
	 * Values may be references the garbage collector has already cleared.
	 */
	public Iterator<Map.Entry<K,SoftReference<V>>> getIterator () {
		return cache.iterator();
	}
}
