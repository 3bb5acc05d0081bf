/*
 * One client connection on a server. start runs a reader thread that hands each pack to
 * onDataReceive in turn (a node may read further packs itself inside it) until the connection
 * closes; then the node is stopped and onDisConnect runs once.
 */
package com.dalrilix.util.server;

import com.dalrilix.util.NameThread;
import com.dalrilix.util.net.io.IDataIO;
import com.dalrilix.util.net.pack.AbstractDataPack;

public abstract class ServerNode {
	private IDataIO dataIO;

	public void setDataIO(IDataIO dataIO) {
		this.dataIO = dataIO;
	}

	public IDataIO getDataIO() {
		return dataIO;
	}

	public boolean writeData(AbstractDataPack pack) {
		return dataIO != null && dataIO.writeData(pack);
	}

	public void start() {
		new NameThread() {
			public void run() {
				AbstractDataPack pack;
				while ((pack = readFromDataIO()) != null) {
					onDataReceive(pack);
				}
				stopService();
				onDisConnect();
			}
		}.start();
	}

	public AbstractDataPack readFromDataIO() {
		AbstractDataPack pack = new AbstractDataPack();
		return dataIO.readData(pack) ? pack : null;
	}

	public void stopService() {
		if (dataIO != null)
			dataIO.close();
	}

	protected void onDisConnect() {
	}

	public abstract void onDataReceive(AbstractDataPack pack);

}
