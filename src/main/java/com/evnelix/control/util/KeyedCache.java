/*
 * Wraps a HashMap created with the given initial capacity, 5 by default, and load factor 0.85;
 * clone returns a shallow copy of that map, not a KeyedCache.
 */
package com.evnelix.control.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class KeyedCache<K,V> {
	private List<K> keys = new ArrayList<K>();
	private HashMap<K,V> map = null;

	@Override
	public final Object clone() throws CloneNotSupportedException {
		HashMap<K,V> newmap = (HashMap<K,V>) this.map.clone();

		return newmap;

	}

	public KeyedCache() {
		this(5);
	}

	public KeyedCache(int capacity) {
		this.map = new HashMap<K,V>(capacity, .85F);
	}

}
