/*
 * Server side of one file transfer, keyed by a session ID made from the creation time in
 * milliseconds. upFile receives a client's upload into the file and downFile sends the file out.
 * Each blocks on syncObj until onFinish, onError or cancel sets errorCode and notifies, then
 * closes the channel and reports whether errorCode is 0. Progress and start events are ignored,
 * and setDataIO must be called before either transfer or it returns false.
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

public class FileServerSession implements IFileCodeHandler, IDataItem {
	private static final long serialVersionUID = 234234234L;

	private String sessionID;
	private String filePath;
	private IDataIO dataIO;
	private FileSender sender;
	private FileReceiver receiver;
	/**
	 * -1 while pending, then 0 finished, 1 error, 2 cancelled.
	 */
	private int errorCode = -1;
	private File file;
	private Object syncObj = new Object();

	public FileServerSession(File file) {
		// Two sessions created in the same millisecond get the same key.
		sessionID = String.valueOf(System.currentTimeMillis());
		this.file = file;
		this.filePath = file.getPath();
	}

	public void setDataIO(IDataIO io) {
		this.dataIO = io;
	}

	public boolean upFile() {
		if (dataIO == null) {
			return false;
		}

		receiver = new FileReceiver();
		receiver.setDataIO(dataIO);
		receiver.setCodeHandler(this);
		
		receiver.prepareReceive(sessionID, "");
		receiver.startReceive(file, false);
		L.waitObj(syncObj);
		dataIO.close();
		return errorCode == 0;
	}

	public boolean downFile() {
		if (dataIO == null) {
			return false;
		}
		sender = new FileSender();
		sender.setCodeHandler(this);
		sender.setDataIO(dataIO);

		sender.prepareSendFile(file, sessionID);
		sender.startSend();
		L.waitObj(syncObj);
		dataIO.close();
		// Logs the outcome in hex, e.g. 0 after onFinish, 1 after onError, 2 after cancel.
		L.info("    :File Upload ErrorCode = "
				+ Integer.toHexString(errorCode));
		return errorCode == 0;
	}

	/**
	 * Unblocks the waiting transfer first; a cancelled receive also deletes the partly written
	 * file. False when neither transfer was started.
	 */
	public boolean cancel() {
		errorCode = 2;
		L.notifyObj(syncObj);
		if (receiver != null) {
			receiver.cancel();
			file.delete();
			return true;
		}
		if (sender != null) {
			sender.cancel();
			return true;
		}
		return false;
	}


	@Override
	public void onError(FileTransCode code) {
		errorCode = 1;
		L.notifyObj(syncObj);
	}

	@Override
	public void onFinish() {
		errorCode = 0;
		L.notifyObj(syncObj);
	}

	@Override
	public void onRatio(double ratio) {
		
	}

	@Override
	public void onStart() {

	}

	public String getDisplayName() {
		return filePath;
	}

	public String getKey() {
		return sessionID;
	}
}
