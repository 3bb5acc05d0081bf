/*
 * A connection that carries whole packs. readData fills the given pack with the next one that
 * arrives and gives false when none came within the timeout or the connection is closed.
 */
package com.dalrilix.util.net.io;

import com.dalrilix.util.net.pack.AbstractDataPack;

public interface IDataIO {
	public boolean writeData(AbstractDataPack pack);

	public boolean readData(AbstractDataPack pack);

	public boolean readData(AbstractDataPack pack, long timeout);

	public boolean isClosed();

	public boolean close();

	public IByteIO getByteIO();
}
