/*
 * Presents a relayed connection as an IByteIO byte stream. Each write becomes one
 * TRANSFER_BYTES_DATA packet tagged with the session ID, and reads hand out incoming payloads,
 * split across calls when needed. One of the regist methods must run first, to store the session
 * ID and await a reply with a positive status. Packet reads and packet writes each take their own
 * lock, and every operation treats a missing or closed DataIO as closed.
 */
package com.dalrilix.msc.file.client;

import com.dalrilix.msc.file.BData;
import com.dalrilix.msc.file.BDataHook;
import com.dalrilix.msc.file.IFile;
import com.dalrilix.util.net.io.IByteIO;
import com.dalrilix.util.net.pack.AbstractDataPack;

/**
 * 字节传输器，非字节服务使用
 */
public class TCPRelayTransfer extends DataIOHolder implements IByteIO {

	/**
	 * 向MSC注册服务
	 * 
	 * @param command
	 *            命令
	 * @param sessionID
	 *            会话ID
	 * @param waitCmd
	 *            等待命令
	 * @return true 注册成功
	 */
	private boolean registSession(int command, String sessionID, int waitCmd) {
		BData data = new BData();
		// The session ID is stored before the reply, so it stays set even if registration fails.
		this.sessionID = sessionID;
		data.setCommand(command);
		data.setSessionID(sessionID);
		BDataHook hook = new BDataHook();
		BData resp = hook.hookTimeoutOrResp(this.getDataIO(), data,
				waitCmd);
		if (resp == null) {
			return false;
		}
		// A status of zero or below counts as refusal.
		if (resp.getStatus() <= 0) {
			return false;
		}
		return true;
	}

	/**
	 * 注册单文件发送字节传输
	 * 
	 * @param sessionID
	 * @return true 注册成功
	 */
	public boolean registSingleFileSend(String sessionID) {
		return this.registSession(IFile.CMD_TRANSFER_FILE_SEND, sessionID,
				IFile.RESP_TRANSFER_FILE_SEND);
	}

	/**
	 * 注册单文件接收字节传输
	 * 
	 * @param sessionID
	 * @return true 注册成功
	 */
	public boolean registSingleFileReceive(String sessionID) {
		return registSession(IFile.CMD_TRANSFER_FILE_RECEIVE, sessionID,
				IFile.RESP_TRANSFER_FILE_RECEIVE);
	}

	/**
	 * 注册群文件发送字节传输
	 * 
	 * @param sessionID
	 * @return true 注册成功
	 */
	public boolean registGroupFileSend(String sessionID) {
		return this.registSession(IFile.CMD_GROUP_FILE_SEND, sessionID,
				IFile.RESP_GROUP_FILE_SEND);
	}

	/**
	 * 注册群文件接收字节传输
	 * 
	 * @param sessionID
	 * @return true 注册成功
	 */
	public boolean registGroupFileReceive(String sessionID) {
		return this.registSession(IFile.CMD_GROUP_FILE_RECEIVE, sessionID,
				IFile.RESP_GROUP_FILE_RECEIVE);
	}

	/**
	 * 注册字节发送
	 * 
	 * @param sessionID
	 * @return true 注册成功
	 */
	public boolean registBytesSend(String sessionID) {
		return this.registSession(IFile.CMD_TRANSFER_BYTES_REGIST, sessionID,
				IFile.RESP_TRANSFER_BYTES_REGIST);
	}

	/**
	 * 注册字节接收
	 * 
	 * @param sessionID
	 * @return true 注册成功
	 */
	public boolean registBytesReceive(String sessionID) {
		return this.registSession(IFile.CMD_TRANSFER_BYTES_REGIST, sessionID,
				IFile.RESP_TRANSFER_BYTES_REGIST);
	}

	public boolean writeByte(byte[] buf, int off, int len) {
		BData data = new BData();
		data.setCommand(IFile.CMD_TRANSFER_BYTES_DATA);
		data.setSessionID(sessionID);
		// Copies the slice so the caller may reuse buf: off 10 and len 20 give a 20-byte payload.
		byte[] arr = new byte[len];
		System.arraycopy(buf, off, arr, 0, len);
		data.setData(arr);
		// False when the DataIO is missing or closed, or the write fails.
		boolean succ = this.writeData(data);
		return succ;
	}

	public boolean writeByte(byte[] buf) {
		return writeByte(buf, 0, buf.length);
	}

	private String sessionID;

	private Object readLock = new Object();

	// A packet longer than the caller's buffer is handed out over the next reads.
	private byte[] pending = null;
	private int pendingOff = 0;

	public int readByte(byte[] buf, int off, int len) {
		// A new packet is read only after the previous payload is used up; 0 is returned when no
		// packet can be read.
		if (pending == null) {
			BData ap = readData();
			if (ap == null) {
				return 0;
			}
			pending = ap.getData();
			pendingOff = 0;
		}
		byte[] data = pending;
		// A 1000-byte payload read with len 400 returns 400, 400, then 200, after which pending
		// clears; an empty payload returns 0 and clears at once.
		int minLen = data.length - pendingOff;
		if (len < minLen) {
			minLen = len;
		}
		System.arraycopy(data, pendingOff, buf, off, minLen);
		pendingOff += minLen;
		if (pendingOff >= data.length) {
			pending = null;
		}
		return minLen;
	}

	private BData readData() {
		if (this.getDataIO() == null) {
			return null;
		}
		if (this.getDataIO().isClosed()) {
			return null;
		}
		// Serializes packet reads.
		synchronized (readLock) {
			BData pack = new BData();
			if (!this.getDataIO().readData(pack)) {
				pack = null;
			}
			return pack;
		}
	}

	private Object sendLock = new Object();

	private boolean writeData(AbstractDataPack pack) {
		if (this.getDataIO() == null) {
			return false;
		}
		if (this.getDataIO().isClosed()) {
			return false;
		}
		// Serializes packet writes from concurrent callers.
		synchronized (sendLock) {
			return this.getDataIO().writeData(pack);
		}
	}

	public int readByte(byte[] buf) {
		return readByte(buf, 0, buf.length);
	}

	/**
	 * With no DataIO there is nothing to close, so it reports success.
	 */
	public boolean close() {
		if (this.getDataIO() == null) {
			return true;
		}
		return this.getDataIO().close();
	}

	public IByteIO getByteIO() {
		if (this.getDataIO() == null) {
			return null;
		}
		return this.getDataIO().getByteIO();
	}

	public boolean isClosed() {
		if (this.getDataIO() == null) {
			return true;
		}
		return this.getDataIO().isClosed();
	}

}
