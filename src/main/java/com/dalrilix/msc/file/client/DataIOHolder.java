/*
 * Lazily builds a single TcpDataIOHolder for the static server address and returns its IDataIO on
 * each call.
 */
package com.dalrilix.msc.file.client;

import com.dalrilix.util.net.io.IDataIO;
import com.dalrilix.util.net.io.TcpDataIOHolder;

import java.net.InetSocketAddress;

public class DataIOHolder {
	public static String FILE_SERVER_IP = "192.168.333.333";
	public static int FILE_SERVER_PORT = 5805;

	private TcpDataIOHolder ioHolder;

	public synchronized IDataIO getDataIO() {
		// Synchronised, so concurrent first calls create only one holder. Once the holder exists,
		// later changes to the static address fields have no effect.
		if (ioHolder == null) {
			InetSocketAddress address = new InetSocketAddress(FILE_SERVER_IP, FILE_SERVER_PORT);
			ioHolder = new TcpDataIOHolder(address);
		}
		return ioHolder.getDataIO();
	}

}
