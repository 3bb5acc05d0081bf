/*
 * Receives a file from a peer over an IDataIO on a background thread. startReceive waits for the
 * sender's handshake to learn the file size and replies. It then writes each incoming chunk at its
 * own offset until the received byte count reaches that size, and finally sends a done message.
 * prepareReceive must set the session id first, since every message is filtered by it; outcomes go
 * to the code handler.
 */
package com.dalrilix.msc.file.tfile;

import com.dalrilix.msc.file.BData;
import com.dalrilix.msc.file.BDataHook;
import com.dalrilix.msc.file.FileTransCode;
import com.dalrilix.msc.file.IFile;
import com.dalrilix.msc.file.IFileCodeHandler;
import com.dalrilix.msc.file.IFileReceiver;
import com.dalrilix.util.NameThread;
import com.dalrilix.util.net.io.IDataIO;

import java.io.File;

public class TFileReceiver implements IFileReceiver, IFile {
	private IFileCodeHandler handler = new DomeCodeHandler();
	private IDataIO dataIO = null;
	private String sessionID;
	private long fileSize = -1;
	private volatile boolean runFlag = false;
	private BDataHook hook = new BDataHook();

	public boolean canContinue() {
		return false;
	}

	public void cancel() {
		runFlag = false;
	}

	public IDataIO getDataIO() {
		return dataIO;
	}

	public int getSpeed() {
		return 0;
	}

	public boolean prepareReceive(String sessionID, String checkCode) {
		this.sessionID = sessionID;
		return true;
	}

	public void setCodeHandler(IFileCodeHandler handler) {
		if (handler != null) {
			this.handler = handler;
		}
	}

	public void setDataIO(IDataIO io) {
		dataIO = io;
	}

	public void startReceive(final File file, final boolean transContinue) {
		// Set before the handshake, so a cancel() while it waits holds.
		runFlag = true;
		new NameThread() {
			public void run() {
				// A continue asks the sender to start at the length already received.
				long start = transContinue && file.exists() ? file.length() : 0;
				boolean succ = shakeHands(start > 0, start);
				if (!succ) {
					handler.onError(FileTransCode.RECEIVE_FILE_TIMEOUT);
					return;
				}
				handler.onStart();
				FileTransCode code = null;
				// A fresh receive drops an older file, so none of its bytes stay past the new end.
				if (start == 0) {
					file.delete();
				}
				FileRandomIO io = new FileRandomIO(file, true);
				long now = start;
				while (runFlag) {
					if (dataIO == null || dataIO.isClosed()) {
						code = FileTransCode.CONN_BREAK;
						break;
					}
					// A 100 ms read timeout lets the loop notice cancel() between messages.
					BData data = hook.read(dataIO, 100L);
					if (data == null) {
						continue;
					}
					if (!sessionID.equals(data.getSessionID())) {
						continue;
					}
					long offset = data.getLong(PRM_DIRECT_OFFSET);
					byte[] b = data.getByteArray(PRM_DIRECT_DATA);
					// With fileSize 2500, a 452-byte chunk is accepted only at offsets 0 to 2048.
					if (b == null || offset < 0 || offset > fileSize - b.length) {
						continue;
					}
					boolean writeSucc = io.writeBytes(b, offset);
					if (!writeSucc) {
						code = FileTransCode.RECEIVE_FILE_FIND_ERROR;
						break;
					}
					now += b.length;
					ratio(now);
					if (now >= fileSize) {
						break;
					}
				}
				// The done message goes out however the loop ended; a loop left through cancel()
				// sets no code and leaves runFlag false, so neither callback fires.
				finish();
				io.close();
				if (code != null) {
					handler.onError(code);
				}
				else if (runFlag) {
					handler.onFinish();
				}
			}
		}.start();
	}

	private void finish() {
		BData data = new BData();
		data.setCommand(CMD_P2P_FILE_FINISH);
		data.setSessionID(sessionID);
		dataIO.writeData(data);
	}

	private void ratio(long now) {
		double all = fileSize;
		double p = now;
		double r = p / all;
		handler.onRatio(r);
	}

	private boolean shakeHands(boolean needContinue, long offset) {
		// Waits up to 20 s for CMD_DIRECT_SEND_READY, whose PRM_DIRECT_SIZE holds the file size; a
		// wrong session or command, or a size of -1, fails the handshake.
		BData s = hook.read(dataIO, 20000L);
		if (s == null) {
			return false;
		}
		if (!sessionID.equals(s.getSessionID())) {
			return false;
		}
		if (s.getCommand() != CMD_DIRECT_SEND_READY) {
			return false;
		}
		long size = s.getLong(PRM_DIRECT_SIZE);
		if (size == -1) {
			return false;
		}
		fileSize = size;
		BData r = new BData();
		r.setCommand(CMD_DIRECT_RECV_READY);
		r.setSessionID(sessionID);
		r.putBoolean(PRM_DIRECT_NEED_CONTINUE, needContinue);
		r.putLong(PRM_DIRECT_OFFSET, offset);
		return dataIO.writeData(r);
	}
}
