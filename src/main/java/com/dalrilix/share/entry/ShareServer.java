/*
 * Starts the share server. main reads the listen address and port from FileConfig, startService
 * prepares the share storage path, and then it hands an UpdataServerNodeFactory to a
 * ServerSocketAccepter. main exits if startup reports failure.
 */
package com.dalrilix.share.entry;

import com.dalrilix.FileConfig;
import com.dalrilix.share.file.FileOperation;
import com.dalrilix.share.server.UpdataServerNodeFactory;
import com.dalrilix.util.L;
import com.dalrilix.util.server.ServerSocketAccepter;

/**
 * 云盘程序服务器端启动入口。
 */
public class ShareServer {
	public static String SHARE_IP = "127.0.0.0";

	public boolean startService(int port) {
		FileOperation.initSharePath();

		ServerSocketAccepter shareServer = new ServerSocketAccepter();
		UpdataServerNodeFactory factory = UpdataServerNodeFactory
				.getInstance();
		return shareServer.startService(SHARE_IP, port, factory);
	}

	public static void main(String[] args) {
		L.info("====:start Share server");
		// Must be assigned before startService runs, because startService reads this static field.
		SHARE_IP = FileConfig.SHARE_SERVER_IP;
		int port = FileConfig.SHARE_SERVER_PORT;
		L.info("    :Listen = " + SHARE_IP + ":" + port);
		ShareServer app = new ShareServer();

		boolean succ = app.startService(port);
		L.info("    :ShareServer startService succ = " + succ);
		// Exits the process with status 1 when startService reports false.
		if (!succ)
			System.exit(1);
	}
}
