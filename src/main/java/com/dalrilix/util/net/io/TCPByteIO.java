/*
 * IByteIO over a TCP socket, with Nagle's delay turned off so small acknowledgements go out at
 * once. A failed read or write closes the socket.
 */
package com.dalrilix.util.net.io;

import com.dalrilix.util.L;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TCPByteIO implements IByteIO {
	private Socket socket;
	private InputStream in;
	private OutputStream out;
	private volatile boolean closed = false;

	private TCPByteIO(Socket socket) throws IOException {
		this.socket = socket;
		socket.setTcpNoDelay(true);
		in = socket.getInputStream();
		out = socket.getOutputStream();
	}

	/**
	 * Gives null, after logging, when the socket's streams can't be obtained.
	 */
	public static TCPByteIO getByteIO(Socket socket) {
		try {
			return new TCPByteIO(socket);
		} catch (IOException e) {
			L.info("    :TCPByteIO " + e);
			return null;
		}
	}

	/**
	 * The connect waits at most timeout ms; a failed connect gives null.
	 */
	public static TCPByteIO getByteIO(InetSocketAddress address, int timeout) {
		Socket socket = new Socket();
		try {
			socket.connect(address, timeout);
		} catch (IOException e) {
			L.info("    :TCPByteIO connect " + address + " " + e);
			return null;
		}
		return getByteIO(socket);
	}

	public boolean writeByte(byte[] buf, int off, int len) {
		try {
			out.write(buf, off, len);
			// Flushed on each write so a whole frame leaves at once rather than sitting in a
			// buffer.
			out.flush();
			return true;
		} catch (IOException e) {
			close();
			return false;
		}
	}

	public boolean writeByte(byte[] buf) {
		return writeByte(buf, 0, buf.length);
	}

	public int readByte(byte[] buf, int off, int len) {
		try {
			int n = in.read(buf, off, len);
			// End of stream closes the socket too, and the negative count is passed on so DataIO's
			// readFully stops.
			if (n < 0)
				close();
			return n;
		} catch (IOException e) {
			close();
			return -1;
		}
	}

	public int readByte(byte[] buf) {
		return readByte(buf, 0, buf.length);
	}

	public boolean close() {
		// The flag is set before closing, so isClosed is true even when socket.close throws.
		closed = true;
		try {
			socket.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public boolean isClosed() {
		return closed;
	}

	public IByteIO getByteIO() {
		return this;
	}

}
