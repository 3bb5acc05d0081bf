/*
 * Listens on an address; an accept thread wraps each connection in a DataIO, has the factory make
 * a node for it and starts the node.
 */
package com.dalrilix.util.server;

import com.dalrilix.util.L;
import com.dalrilix.util.NameThread;
import com.dalrilix.util.net.io.DataIO;
import com.dalrilix.util.net.io.TCPByteIO;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class ServerSocketAccepter {

	public boolean startService(String ip, int port, final IServerNodeFactory factory) {
		final ServerSocket server;
		try {
			server = new ServerSocket();
			server.bind(new InetSocketAddress(ip, port));
		} catch (IOException e) {
			L.info("    :ServerSocketAccepter bind " + ip + ":" + port + " " + e);
			return false;
		}
		new NameThread() {
			public void run() {
				while (!server.isClosed()) {
					try {
						Socket socket = server.accept();
						TCPByteIO byteIO = TCPByteIO.getByteIO(socket);
						if (byteIO != null)
							factory.creadServerNode(new DataIO(byteIO)).start();
					} catch (IOException e) {
						L.info("    :ServerSocketAccepter accept " + e);
					}
				}
			}
		}.start();
		return true;
	}

}
