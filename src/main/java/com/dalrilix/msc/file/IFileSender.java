/*
 * Contract for sending a file over an IDataIO: prepareSendFile takes a file and session, startSend
 * begins the transfer, and progress goes to the handler.
 */
package com.dalrilix.msc.file;

import com.dalrilix.util.net.io.IDataIO;

import java.io.File;

public interface IFileSender {
	public int prepareSendFile(File cacheFile, String sessionID);

	public boolean startSend();

	public void setCodeHandler(IFileCodeHandler handler);

	public void cancel();

	public void setDataIO(IDataIO dataIO);

	public IDataIO getDataIO();

	public int getSpeed();

}
