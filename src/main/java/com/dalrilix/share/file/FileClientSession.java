/*
 * Runs one file transfer over a data channel and blocks the caller until it ends. startDownFile or
 * startUpFile builds a FileReceiver or FileSender that reports back through this object's handler
 * methods. onFinish, onError and cancel set errorCode and wake the thread waiting on syncObject,
 * which then closes the channel and returns whether errorCode is 0. Start, progress, finish and
 * error events are also passed on to the outer handler when one was given, and setDataIO must be
 * called first or both start methods return false at once.
 */
package com.dalrilix.share.file;

import com.dalrilix.msc.file.FileTransCode;
import com.dalrilix.msc.file.IFileCodeHandler;
import com.dalrilix.msc.file.client.FileReceiver;
import com.dalrilix.msc.file.client.FileSender;
import com.dalrilix.util.L;
import com.dalrilix.util.manager.IDataItem;
import com.dalrilix.util.net.io.IDataIO;

import java.io.File;

/**
 * @FileClientSession.java
 * @description 文件对话
 */
public class FileClientSession implements IFileCodeHandler, IDataItem {
	private static final long serialVersionUID = 22334234234L;

	private IFileCodeHandler codeHandler;
	private IDataIO dataIO;
	private FileSender sender;
	private FileReceiver receiver;
	private File file;
	private String sessionID;
	/**
	 * Stays -1 until an outcome arrives, then 0 finished, 1 error, 2 cancelled; only 0 makes a
	 * start method return true.
	 */
	private int errorCode = -1;
	private Object syncObject = new Object();

	public FileClientSession(IFileCodeHandler codeHandler, String sessionID,
			File file) {

		this.codeHandler = codeHandler;
		this.sessionID = sessionID;
		this.file = file;
	}

	/**
	 * Wakes the blocked start call before stopping the transfer; a receiving session also deletes
	 * its partly written target file. Returns false when no transfer was started.
	 */
	public boolean cancel() {
		errorCode = 2;
		L.notifyObj(syncObject);
		if (receiver != null) {
			receiver.cancel();

			// call delete file.
			file.delete();
			return true;

		}
		if (sender != null) {
			sender.cancel();
			return true;
		}
		return false;
	}

	public String getDisplayName() {
		return file.getName();
	}

	public String getKey() {
		return sessionID;
	}

	@Override
	public void onError(FileTransCode code) {
		errorCode = 1;
		L.notifyObj(syncObject);
		if (codeHandler != null) {
			codeHandler.onError(code);
		}
	}

	@Override
	public void onFinish() {
		errorCode = 0;
		L.notifyObj(syncObject);
		if (codeHandler != null) {
			codeHandler.onFinish();
		}
	}

	@Override
	public void onRatio(double ratio) {
		if (codeHandler != null) {
			codeHandler.onRatio(ratio);
		}
	}

	@Override
	public void onStart() {
		if (codeHandler != null) {
			codeHandler.onStart();
		}
	}

	public void setDataIO(IDataIO io) {

		this.dataIO = io;
	}

	/**
	 * 阻塞方法.
	 */
	public boolean startDownFile() {
		if (dataIO == null) {
			return false;
		}

		receiver = new FileReceiver();
		receiver.setCodeHandler(this);
		receiver.setDataIO(dataIO);
		
		receiver.prepareReceive(sessionID, "");
		receiver.startReceive(file, false);

		// Sleeps until onFinish, onError or cancel notifies syncObject; the channel is closed
		// however the transfer ended.
		L.waitObj(syncObject);
		dataIO.close();
		return this.errorCode == 0;
	}

	public boolean startUpFile() {
		if (dataIO == null) {
			return false;
		}

		sender = new FileSender();
		sender.setCodeHandler(this);
		sender.setDataIO(dataIO);
		sender.prepareSendFile(file, sessionID);
		sender.startSend();
		L.waitObj(syncObject);
		dataIO.close();
		return this.errorCode == 0;
	}
	
	/**
	 * 获得文件传输的速度.
	 */
	public int getSpeed() {
		// The sender is checked before the receiver; -1 means neither has been created yet.
		if (sender != null) {
			return sender.getSpeed();
		}
		if (receiver != null) {
			return receiver.getSpeed();
		}
		return -1;
	}

}
