/*
 * Singleton that creates one ShareServerNode per incoming connection and counts them: history
 * grows with every node, and online also grows here and is decremented by ShareServerNode on
 * disconnect under this instance's lock. The first getInstance call also starts a thread that logs
 * online/history every 20 seconds, endlessly.
 */
package com.dalrilix.share.server;

import com.dalrilix.util.L;
import com.dalrilix.util.NameThread;
import com.dalrilix.util.net.io.IDataIO;
import com.dalrilix.util.server.IServerNodeFactory;
import com.dalrilix.util.server.ServerNode;

/**
 * 创建ServerNode的工厂类(单例模式)
 */
public class UpdataServerNodeFactory implements IServerNodeFactory {

	private UpdataServerNodeFactory() {
		// 单例模式，不允许实例化
	}

	// 实例化类
	private static UpdataServerNodeFactory instance = null;

	/**
	 * Being synchronized ensures only one instance and one reporter thread are created.
	 */
	public static synchronized UpdataServerNodeFactory getInstance() {
		if (instance == null) {
			instance = new UpdataServerNodeFactory();

			// 创建一个每20秒上报在线人数的线程
			new NameThread() {
				@Override
				public void run() {
					while (true) {
						// 暂停20秒
						L.pauseTime(20000L);
						L.info("====:ShareServer report = "
								+ instance.online + "/" +instance.history);
					}
				}
			}.start();
		}
		return instance;
	}

	// 累计连接数
	public int history = 0;
	// 当前在线人数
	public int online = 0;

	@Override
	public synchronized ServerNode creadServerNode(IDataIO dataIO) {

		ShareServerNode usn = new ShareServerNode(); // 创建
		// The IO is set before the node is returned, since writeData returns false without it.
		usn.setDataIO(dataIO);
		online ++;
		history++;
		return usn;
	}

}
