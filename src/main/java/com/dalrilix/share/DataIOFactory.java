/*
 * Creates TCP endpoints and wraps each connected socket in a DataIO. bind finds a free local port
 * for accept to listen on, and connect dials a remote address. Every failure returns null instead
 * of throwing.
 */
package com.dalrilix.share;

import com.dalrilix.util.CloseUtil;
import com.dalrilix.util.net.io.DataIO;
import com.dalrilix.util.net.io.IDataIO;
import com.dalrilix.util.net.io.TCPByteIO;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class DataIOFactory
{
	private String ip = "127.0.0.0";
	
	public DataIOFactory(String bindIP)
	{
		ip = bindIP;
	}
	
	public ServerSocket bind()
	{
		ServerSocket socket = null;
		// Scans ports 10000 to 65534 upward and returns the first one that binds, or null if none
		// does.
		for(int port = 10000; port < 65535; port ++){
			try {
				socket = new ServerSocket();
				socket.bind(new InetSocketAddress(ip, port));
				return socket;
			} catch (IOException e) {
				//continue search port.
				CloseUtil.close(socket);
			}
		}
		return null;
	}
	
	
	public IDataIO accept(ServerSocket serverSocket)
	{
		try {
	    	// If no peer arrives within 10 seconds, accept throws; that is caught here and the
	    	// method returns null.
	    	serverSocket.setSoTimeout(10 * 1000);
			Socket socket = serverSocket.accept();
			TCPByteIO byteIO = TCPByteIO.getByteIO(socket);
			IDataIO dataIO = new DataIO(byteIO);
			return dataIO;
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return null;
	}
	
	public IDataIO connect(InetSocketAddress socketAddress){
		TCPByteIO byteIO = TCPByteIO.getByteIO(socketAddress, 10 * 1000);
		if(byteIO == null) return null;
		return new DataIO(byteIO);
	}
}
