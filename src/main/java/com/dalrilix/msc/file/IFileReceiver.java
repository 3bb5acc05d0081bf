/*
 * Contract for receiving a file over an IDataIO. In FileReceiver, the handler and IO must be set
 * and prepareReceive called before startReceive. canContinue reports whether resume state exists.
 */
package com.dalrilix.msc.file;

import com.dalrilix.util.net.io.IDataIO;

import java.io.File;

public interface IFileReceiver {
	public void setCodeHandler(IFileCodeHandler handler);

	public boolean prepareReceive(String sessionID, String checkCode);

	public boolean canContinue();

	public void startReceive(File saveFile, boolean userContinue);

	public void cancel();

	public void setDataIO(IDataIO dataIO);

	public IDataIO getDataIO();

	public int getSpeed();
	
}
