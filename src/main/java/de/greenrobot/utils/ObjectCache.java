/*
 * Maps keys to values under one lock, wrapping each value in a soft or weak reference when the
 * cache was created that way. get unwraps the reference and removes an entry whose value the
 * garbage collector has cleared, so a cleared value looks the same as a missing key.
 */
package de.greenrobot.utils;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/** A thread-safe in-memory cache holding its values strongly, softly or weakly. */
public class ObjectCache<K, V> {
	private static final int STRONG = 0, SOFT = 1, WEAK = 2;

	private final int referenceType;
	private final Map<K, Object> values = new HashMap<K, Object>();

	private ObjectCache(int referenceType) {
		this.referenceType = referenceType;
	}

	public static <K, V> ObjectCache<K, V> create() {
		return new ObjectCache<K, V>(STRONG);
	}

	public static <K, V> ObjectCache<K, V> createUsingSoftReferences() {
		return new ObjectCache<K, V>(SOFT);
	}

	public static <K, V> ObjectCache<K, V> createUsingWeakReferences() {
		return new ObjectCache<K, V>(WEAK);
	}

	@SuppressWarnings("unchecked")
	public synchronized V get(K key) {
		Object value = values.get(key);
		// Strong entries are the values themselves; a missing key returns null in every mode.
		if (referenceType == STRONG || value == null) {
			return (V) value;
		}
		V referent = ((Reference<V>) value).get();
		// Removing the dead entry keeps the map from filling with cleared references; entries are
		// pruned only when their key is read, or by clear.
		if (referent == null) {
			values.remove(key);
		}
		return referent;
	}

	public synchronized void put(K key, V value) {
		Object held = value;
		if (referenceType == SOFT) {
			// A null value is wrapped too; a later read finds it cleared, returns null and removes
			// the entry.
			held = new SoftReference<V>(value);
		} else if (referenceType == WEAK) {
			held = new WeakReference<V>(value);
		}
		values.put(key, held);
	}

	public synchronized void clear() {
		values.clear();
	}
}
