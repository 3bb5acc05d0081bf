/*
 * Keeps items by their key; thread safe.
 */
package com.dalrilix.util.manager;

import java.util.HashMap;
import java.util.Map;

public class CommonManager<T extends IDataItem> {
	private Map<String, T> items = new HashMap<String, T>();

	public synchronized void put(T item) {
		// An item whose key is already held replaces the earlier one.
		items.put(item.getKey(), item);
	}

	/**
	 * Goes by key only, so it removes and returns whatever item now holds that key.
	 */
	public synchronized T removeItem(T item) {
		return items.remove(item.getKey());
	}

	public synchronized T removeByKey(String key) {
		return items.remove(key);
	}

}
