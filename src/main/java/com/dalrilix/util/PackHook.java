/*
 * Request / response helper over an IDataIO. read takes the next pack within a timeout.
 * hookTimeoutOrResp writes the request, writes it again every interval, and skips packs of other
 * commands until one with the awaited command arrives; it gives null on timeout or a closed
 * connection.
 */
package com.dalrilix.util;

import com.dalrilix.util.net.io.IDataIO;
import com.dalrilix.util.net.pack.AbstractDataPack;

public abstract class PackHook<T extends AbstractDataPack> {
	private long defaultTimeout;
	private int defaultInterval;

	public PackHook(long defaultTimeout, int defaultInterval) {
		this.defaultTimeout = defaultTimeout;
		this.defaultInterval = defaultInterval;
	}

	protected abstract T newInstance();

	protected abstract int getCommand(T pack);

	public T read(IDataIO dataIO, long timeout) {
		if (dataIO == null)
			return null;
		T pack = newInstance();
		return dataIO.readData(pack, timeout) ? pack : null;
	}

	public T hookTimeoutOrResp(IDataIO dataIO, T req, int waitCmd) {
		return hookTimeoutOrResp(dataIO, defaultTimeout, req, waitCmd, defaultInterval, null);
	}

	public T hookTimeoutOrResp(IDataIO dataIO, long timeout, T req, int waitCmd, int interval, T into) {
		if (dataIO == null)
			return null;
		long now = System.currentTimeMillis();
		long end = now + timeout;
		long nextSend = now;
		while (now < end) {
			if (now >= nextSend) {
				dataIO.writeData(req);
				nextSend = now + interval;
			}
			T pack = (into != null) ? into : newInstance();
			if (dataIO.readData(pack, Math.min(nextSend, end) - now)) {
				if (getCommand(pack) == waitCmd)
					return pack;
			} else if (dataIO.isClosed()) {
				return null;
			}
			now = System.currentTimeMillis();
		}
		return null;
	}

}
