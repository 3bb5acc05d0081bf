/*
 * Opens a TCP connection and wraps it in a DataIO; null when the connection fails.
 */
package com.dalrilix.util.net.io;

import java.net.InetSocketAddress;

public class TcpConnector {
	private static final int CONNECT_TIMEOUT = 10 * 1000;

	public static DataIO getDataIO(InetSocketAddress address) {
		TCPByteIO byteIO = TCPByteIO.getByteIO(address, CONNECT_TIMEOUT);
		if (byteIO == null)
			return null;
		return new DataIO(byteIO);
	}

}
