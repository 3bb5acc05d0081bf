/*
 * Pushes a local file to a peer over an IDataIO on a background thread, matching the receiver's
 * steps: announce the file length, wait for the reply, stream 1024-byte chunks tagged with their
 * offsets, then wait for the done message. prepareSendFile must set the file and session id before
 * startSend. startSend returns at once, so results arrive only through the code handler.
 */
package com.dalrilix.msc.file.tfile;

import com.dalrilix.msc.file.BData;
import com.dalrilix.msc.file.BDataHook;
import com.dalrilix.msc.file.FileTransCode;
import com.dalrilix.msc.file.IFile;
import com.dalrilix.msc.file.IFileCodeHandler;
import com.dalrilix.msc.file.IFileSender;
import com.dalrilix.util.NameThread;
import com.dalrilix.util.net.io.IDataIO;

import java.io.File;

public class TFileSender implements IFileSender, IFile {
	private IFileCodeHandler handler = new DomeCodeHandler();
	private IDataIO dataIO = null;
	private String sessionID;
	private volatile boolean runFlag = false;
	private File destFile = null;
	private long continueOffset = 0;

	public void cancel() {
		runFlag = false;
	}

	public IDataIO getDataIO() {
		return dataIO;
	}

	public int getSpeed() {
		return 0;
	}

	public int prepareSendFile(File file, String id) {
		sessionID = id;
		destFile = file;
		return 0;
	}

	public void setCodeHandler(IFileCodeHandler handler) {
		if (handler != null) {
			this.handler = handler;
		}
	}

	public void setDataIO(IDataIO io) {
		dataIO = io;
	}

	public boolean startSend() {
		// Set before the handshake, so a cancel() while it waits holds.
		runFlag = true;
		new NameThread() {
			public void run() {
				boolean succ = shakeHands();
				if (!succ) {
					handler.onError(FileTransCode.SEND_FILE_TIMEOUT);
					return;
				}
				long offset = continueOffset;
				int len = 1024;
				FileRandomIO io = new FileRandomIO(destFile, false);
				while (runFlag) {
					// Example: a 2500-byte file goes out as chunks at 0, 1024 and 2048; the last
					// read returns 452 bytes, offset becomes 2500 and the transfer finishes. An
					// empty file finishes on the first pass without sending data.
					int sendLen = sendData(io, offset, len);
					// sendData has reported the broken connection itself.
					if (sendLen < 0) {
						break;
					}
					offset += sendLen;
					if (offset >= destFile.length()) {
						finish();
						handler.onFinish();
						break;
					}
					// A short chunk before the end ends the loop as an error.
					if (sendLen != len) {
						handler.onError(FileTransCode.SEND_FILE_TIMEOUT);
						break;
					}
					// Progress is reported after each full chunk only, e.g. 1024 / 2500 = 0.4096.
					ratio(offset);
				}
				io.close();
			}
		}.start();
		return true;
	}

	private void finish() {
		// Waits up to 20 s for the receiver's CMD_P2P_FILE_FINISH message; whether it arrives or
		// not, the caller goes on to onFinish.
		BDataHook hook = new BDataHook();
		BData d = hook.read(dataIO, 20000L);
		if (d == null) {
			return;
		}
		if (d.getCommand() != CMD_P2P_FILE_FINISH) {
			return;
		}
		if (!sessionID.equals(d.getSessionID())) {
			return;
		}
	}

	private void ratio(long now) {
		double all = destFile.length();
		double p = now;
		double r = p / all;
		handler.onRatio(r);
	}

	private int sendData(FileRandomIO io, long offset, int len) {
		if (dataIO == null || dataIO.isClosed()) {
			handler.onError(FileTransCode.CONN_BREAK);
			return -1;
		}
		byte[] b = io.readBytes(offset, len);
		if (b.length > 0) {
			BData d = new BData();
			d.setCommand(PRM_DIRECT_DATA);
			d.setSessionID(sessionID);
			d.putLong(PRM_DIRECT_OFFSET, offset);
			d.putByteArray(PRM_DIRECT_DATA, b);
			boolean succ = dataIO.writeData(d);
			if (!succ) {
				handler.onError(FileTransCode.CONN_BREAK);
				return -1;
			}
		}
		return b.length;
	}

	private boolean shakeHands() {
		BData d = new BData();
		d.setCommand(CMD_DIRECT_SEND_READY);
		d.setSessionID(sessionID);
		d.putLong(PRM_DIRECT_SIZE, destFile.length());
		dataIO.writeData(d);

		BDataHook hook = new BDataHook();
		d = hook.read(dataIO, 20000L);
		if (d == null) {
			return false;
		}
		if (d.getCommand() != CMD_DIRECT_RECV_READY) {
			return false;
		}
		if (!sessionID.equals(d.getSessionID())) {
			return false;
		}
		// The reply may ask to continue from the offset the receiver already holds.
		continueOffset = d.getBoolean(PRM_DIRECT_NEED_CONTINUE) ? d.getLong(PRM_DIRECT_OFFSET) : 0;
		return true;
	}
}
