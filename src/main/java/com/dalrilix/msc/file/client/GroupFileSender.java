/*
 * Sends one group file in a single blocking call, with no acknowledgements. startSend registers
 * the session first and only then splits the file, so a missing file is detected after the server
 * has accepted. Each segment is written with session, channel, index and total, 10 ms apart. A
 * refused registration, an unsplittable file or a failed write stops the service and reports
 * SEND_FILE_REFUSED, SEND_FILE_NOT_EXISTS or SEND_FILE_TIMEOUT. cancel clears runFlag, and the
 * loop then returns at the next segment without an error report.
 */
package com.dalrilix.msc.file.client;

import com.dalrilix.msc.file.BData;
import com.dalrilix.msc.file.BDataHook;
import com.dalrilix.msc.file.CFile;
import com.dalrilix.msc.file.FileTransCode;
import com.dalrilix.msc.file.GroupFileItem;
import com.dalrilix.msc.file.IFile;
import com.dalrilix.msc.file.util.FileSplitReader;
import com.dalrilix.util.L;
import com.dalrilix.util.NameThread;
import com.dalrilix.util.net.io.IDataIO;

/**
 * 群文件发送器
 * 
 */
public class GroupFileSender extends GroupFileHolder {
	private boolean runFlag = false;

	/**
	 * 同步注册
	 * 
	 * @param sessionID
	 * @return true 成功注册
	 */
	private synchronized boolean registSession(String sessionID) {
		BData data = new BData();
		data.setCommand(IFile.CMD_GROUP_FILE_SEND);
		data.setSessionID(sessionID);
		BDataHook hook = new BDataHook();
		BData resp = hook.hookTimeoutOrResp(this.getDataIO(), data,
				IFile.RESP_GROUP_FILE_SEND);
		if (resp == null) {
			return false;
		}
		// A status of zero or below counts as refusal.
		if (resp.getStatus() <= 0) {
			return false;
		}
		return true;
	}

	public void cancel() {
		this.stopService();
	}

	/**
	 * Tolerates a missing DataIO so cancel can be called before setup.
	 */
	private void stopService() {
		runFlag = false;
		IDataIO io = this.getDataIO();
		if (io != null) {
			io.close();
		}
	}

	/**
	 * 发送群文件的入口
	 * 
	 * @param item
	 */
	public void startSend(GroupFileItem item) {
		runFlag = true;
		// 如果注册失败
		if (!registSession(item.getSessionID())) {
			stopService();
			handleError(FileTransCode.SEND_FILE_REFUSED);
			return;
		}
		FileSplitReader fr = new FileSplitReader();
		int splitCount = fr.splitFile(item.getFile());
		if (splitCount <= 0) {
			stopService();
			handleError(FileTransCode.SEND_FILE_NOT_EXISTS);
			return;
		}
		for (int i = 0; i < splitCount; i++) {
			if (!runFlag) {
				stopService();
				return;
			}
			BData data = new BData();
			data.setCommand(IFile.CMD_GROUP_FILE_DATA);
			data.setSessionID(item.getSessionID());
			data.setChannel(item.getChannelID());
			data.setData(fr.getData(i));
			data.setIndex(i);
			data.setBatchCount(splitCount);
			boolean succ = this.getDataIO().writeData(data);
			if (!succ) {
				stopService();
				handleError(FileTransCode.SEND_FILE_TIMEOUT);
				return;
			}
			// Paces writes: 100 segments take at least about one second.
			L.pauseTime(10);
		}
		// Closing is deferred to another thread for CFile.GROUP_FILE_CLOSE_DELAY, so handleFinish
		// runs while the connection is still open.
		new NameThread() {
			public void run() {
				L.pauseTime(CFile.GROUP_FILE_CLOSE_DELAY);
				GroupFileSender.this.stopService();
			}
		}.start();
		this.handleFinish();
	}
}
