/*
 * Starts the file server: logs the configured address, passes FileConfig's IP and port together
 * with the node factory to a ServerSocketAccepter, and exits the process with status 1 if the
 * service fails to start.
 */
package com.dalrilix.msc.file.server;

import com.dalrilix.FileConfig;
import com.dalrilix.util.L;
import com.dalrilix.util.server.ServerSocketAccepter;

public class AppFileServer {

	public static void main(String[] args) {
		L.info("====:AppFileServer.start");
		ServerSocketAccepter server = new ServerSocketAccepter();
		String ip = FileConfig.FILE_SERVER_IP;
		Integer port = FileConfig.FILE_SERVER_PORT;
		L.info("    :ip = " + ip);
		L.info("    :port = " + port);
		FileServerNodeFactory factory = FileServerNodeFactory.getIntance();
		boolean succ = server.startService(ip, port, factory);
		L.info("====:AppFileServer start service = " + succ);
		if (!succ) {
			// 启动FileServer失败
			System.exit(1);
		}
	}
}
