/*
 * A byte stream connection. readByte gives the count read, or a value below 1 once the stream has
 * ended.
 */
package com.dalrilix.util.net.io;

public interface IByteIO {
	public boolean writeByte(byte[] buf, int off, int len);

	public boolean writeByte(byte[] buf);

	public int readByte(byte[] buf, int off, int len);

	public int readByte(byte[] buf);

	public boolean close();

	public boolean isClosed();

	public IByteIO getByteIO();
}
