/*
 * Sessions by key, each with the time it was put or last refreshed. Any lookup first removes, by
 * remove(key), the sessions left unrefreshed longer than the timeout, so a subclass that overrides
 * remove also sees expired sessions go.
 */
package com.dalrilix.util.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SessionHolder<T> {
	private long timeout;
	private Map<String, T> sessions = new HashMap<String, T>();
	private Map<String, Long> validTimes = new HashMap<String, Long>();

	public SessionHolder(long timeout) {
		this.timeout = timeout;
	}

	protected abstract T newInstance();

	public T find(String key) {
		removeExpired();
		synchronized (this) {
			return sessions.get(key);
		}
	}

	public T findOrCreate(String key) {
		removeExpired();
		synchronized (this) {
			T session = sessions.get(key);
			if (session == null) {
				session = newInstance();
				put(key, session);
			}
			return session;
		}
	}

	public synchronized void put(String key, T session) {
		sessions.put(key, session);
		validTimes.put(key, System.currentTimeMillis());
	}

	public synchronized T remove(String key) {
		validTimes.remove(key);
		return sessions.remove(key);
	}

	public synchronized void refreshValidTime(String key) {
		if (sessions.containsKey(key))
			validTimes.put(key, System.currentTimeMillis());
	}

	private void removeExpired() {
		List<String> expired = new ArrayList<String>();
		synchronized (this) {
			long now = System.currentTimeMillis();
			for (Map.Entry<String, Long> e : validTimes.entrySet()) {
				if (now - e.getValue() > timeout)
					expired.add(e.getKey());
			}
		}
		for (String key : expired)
			remove(key);
	}

}
