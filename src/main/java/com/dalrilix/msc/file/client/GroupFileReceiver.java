/*
 * Receives one group file in a single blocking call. startReceive registers the session, opens a
 * FileSplitWriter on the item's file and takes the segment count from the reply, then reads that
 * many packets and writes each at the index it carries. Each failure stops the service (closing
 * writer and connection) and then reports an error code; success also stops it before
 * handleFinish. cancel from another thread clears runFlag, so the loop returns at the next segment
 * without notifying the handler.
 */
package com.dalrilix.msc.file.client;

import com.dalrilix.msc.file.BData;
import com.dalrilix.msc.file.BDataHook;
import com.dalrilix.msc.file.FileTransCode;
import com.dalrilix.msc.file.GroupFileItem;
import com.dalrilix.msc.file.IFile;
import com.dalrilix.msc.file.util.FileSplitWriter;

/**
 * 群文件接受器
 *
 */
public class GroupFileReceiver extends GroupFileHolder {

	private int segmentCount = 0;
	private FileSplitWriter fw = null;
	// 是否运行
	private boolean runFlag = false;

	private synchronized boolean registSession(GroupFileItem item) {
		BData data = new BData();
		data.setCommand(IFile.CMD_GROUP_FILE_RECEIVE);
		data.setSessionID(item.getSessionID());
		BDataHook hook = new BDataHook();
		BData resp = hook.hookTimeoutOrResp(this.getDataIO(), data,
				IFile.RESP_GROUP_FILE_RECEIVE);
		if (resp == null) {
			System.out.println("GroupFileReceiver---4 resp null");
			return false;
		}
		// A status of zero or below counts as refusal.
		if (resp.getStatus() <= 0) {
			System.out.println("GroupFileReceiver---5 status<0");
			return false;
		}
		fw = new FileSplitWriter();
		if (!fw.prepareFile(item.getFile())) {
			System.out.println("GroupFileReceiver---5");
			return false;
		}
		// The segment count comes from the server's reply, not from the file.
		segmentCount = resp.getBatchCount();
		return true;
	}

	public void cancel() {
		this.stopService();
	}

	private void stopService() {
		runFlag = false;
		if (fw != null) {
			fw.close();
		}
		// The connection is always closed, so an instance serves a single receive.
		this.getDataIO().close();
	}

	/**
	 * 接收群文件的入口
	 * 
	 * @param item
	 */
	public void startReceive(GroupFileItem item) {
		runFlag = true;
		// 如果注册失败
		if (!registSession(item)) {
			this.stopService();
			handleError(FileTransCode.RECEIVE_FILE_REFUSED);
			return;
		}
		// Exactly segmentCount packets are read, whatever indices they carry.
		for (int i = 0; i < segmentCount; i++) {
			if (!runFlag) {
				return;
			}
			BData data = new BData();
			long timeout = 5000;
			// 超时中断
			if (!this.getDataIO().readData(data, timeout)) {
				this.stopService();
				handleError(FileTransCode.RECEIVE_FILE_TIMEOUT);
				return;
			}
			int index = data.getIndex();
			byte[] arr = data.getData();
			// A segment the writer cannot place ends the transfer with RECEIVE_FILE_FIND_ERROR.
			if (!fw.setData(index, arr)) {
				this.stopService();
				handleError(FileTransCode.RECEIVE_FILE_FIND_ERROR);
				return;
			}
		}
		this.stopService();
		this.handleFinish();
	}
}
