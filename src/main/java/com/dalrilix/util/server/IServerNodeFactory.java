/*
 * Makes the node that serves one accepted connection.
 */
package com.dalrilix.util.server;

import com.dalrilix.util.net.io.IDataIO;

public interface IServerNodeFactory {
	public ServerNode creadServerNode(IDataIO dataIO);
}
