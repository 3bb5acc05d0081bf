/*
 * Singleton factory that wraps each accepted connection's IDataIO in a new FileServerNode and
 * tracks the nodes currently online, along with a running total of nodes ever created. Its
 * constructor starts a thread that logs online/total every 20 seconds.
 */
package com.dalrilix.msc.file.server;

import com.dalrilix.util.L;
import com.dalrilix.util.NameThread;
import com.dalrilix.util.net.io.IDataIO;
import com.dalrilix.util.server.IServerNodeFactory;
import com.dalrilix.util.server.ServerNode;

import java.util.HashSet;

public class FileServerNodeFactory implements IServerNodeFactory {

	private static FileServerNodeFactory instance = new FileServerNodeFactory();
	/**
	 * Only increases; counts each node created since startup.
	 */
	private int historyNodes = 0;
	private HashSet<FileServerNode> nodes = new HashSet<FileServerNode>();

	private FileServerNodeFactory() {

		new NameThread() {
			public void run() {
				while (true) {
					L.pauseTime(1000 * 20);
					L.info("====:FileServer report = " + nodes.size() + "/"
							+ historyNodes);
				}
			}
		}.start();
	}

	public static FileServerNodeFactory getIntance() {
		return instance;
	}

	/**
	 * 获取当前在线用户数量
	 */
	public int getOnlineNodeCount() {
		return nodes.size();
	}

	/**
	 * Called from several stop paths; removing a node that is not in the set has no effect.
	 */
	public synchronized void offline(ServerNode node) {
		if (node != null) {
			nodes.remove(node);
		}
	}

	public synchronized ServerNode creadServerNode(IDataIO dataIO) {
		FileServerNode node = new FileServerNode();
		node.setDataIO(dataIO);
		historyNodes++;
		nodes.add(node);
		return node;
	}

}
