/*
 * Holds one connection to a fixed address, made on the first getDataIO call (and tried again on a
 * later call while none could be made).
 */
package com.dalrilix.util.net.io;

import java.net.InetSocketAddress;

public class TcpDataIOHolder {
	private InetSocketAddress address;
	private IDataIO dataIO;

	public TcpDataIOHolder(InetSocketAddress address) {
		this.address = address;
	}

	public synchronized IDataIO getDataIO() {
		if (dataIO == null)
			dataIO = TcpConnector.getDataIO(address);
		return dataIO;
	}

}
