/*
 * Sends one file to a peer as numbered segments over an IDataIO, resuming from whatever the
 * receiver already holds. setDataIO, setCodeHandler and prepareSendFile must come before
 * startSend: the handshake in startSend reads the segment count, records the receiver's held
 * segments in spIndex, and then starts three threads that share runFlag, spIndex and resender. The
 * read thread queues packets for segments not yet held, the send thread writes whatever resender
 * hands back, and the response thread records acknowledgements and reports progress. The transfer
 * ends through tryFinish, or with an error when the connection closes too early.
 */
package com.dalrilix.msc.file.client;

import com.dalrilix.msc.file.BData;
import com.dalrilix.msc.file.BDataHook;
import com.dalrilix.msc.file.FileTransCode;
import com.dalrilix.msc.file.IFile;
import com.dalrilix.msc.file.IFileCodeHandler;
import com.dalrilix.msc.file.IFileSender;
import com.dalrilix.msc.file.util.FileSplitReader;
import com.dalrilix.util.L;
import com.dalrilix.util.NameThread;
import com.dalrilix.util.net.io.IDataIO;

import java.io.File;

/**
 * 文件发送器
 *
 */
public class FileSender extends DataIOHolder implements IFileSender {
	/**
	 * Indices of segments the receiver holds, from the resume reply and from each acknowledgement;
	 * its count drives the progress ratio.
	 */
	private FileIndexSpeeder spIndex = new FileIndexSpeeder();
	private FileSplitReader fileReader;
	private String sessionID;
	private IDataIO dataIO;
	private IFileCodeHandler handler;
	/**
	 * Packets queued but not yet acknowledged, keyed by segment index; its size is the number in
	 * flight.
	 */
	private DataResender resender = new DataResender(RESEND_TIMEOUT);
	private final static int RESEND_TIMEOUT = 3000;
	/**
	 * Upper bound on unacknowledged packets: with 10 in resender the read thread polls every 10 ms
	 * until an acknowledgement frees a slot.
	 */
	private final static int WINDOW_SIZE = 10;
	/**
	 * Highest segment index written so far; checkFinishOnBreak compares it with the last index.
	 */
	private int maxSendIndex = 0;
	/**
	 * Shared by all three worker threads; cancel clears it so their loops stop.
	 */
	private boolean runFlag = false;

	/**
	 * Stops the workers and releases the reader without calling the handler, so callers report
	 * their own outcome.
	 */
	public void cancel() {
		this.runFlag = false;
		this.spIndex.close();
		if (fileReader != null) {
			this.fileReader.close();
		}
	}

	public IDataIO getDataIO() {
		return this.dataIO;
	}

	public void setDataIO(IDataIO dataIO) {
		this.dataIO = dataIO;
	}

	/**
	 * Lets tryFinish run once, since both the response thread and the send thread (through
	 * checkFinishOnBreak) can reach it.
	 */
	private boolean finished = false;

	// 如果都已经完成接收，不需要后续的消息
	private void tryFinish() {
		if (finished) {
			return;
		}
		finished = true;
		BData d = new BData();
		d.setCommand(IFile.CMD_P2P_FILE_FINISH);
		// FINISH goes out three times, 200 ms apart, without awaiting a reply, so about 600 ms
		// pass before cancel and onFinish.
		for (int i = 0; i < 3; i++) {
			dataIO.writeData(d);
			L.pauseTime(200);
		}
		cancel();
		handler.onFinish();
	}

	public int getSpeed() {
		return this.spIndex.getSpeed();
	}

	public void setCodeHandler(IFileCodeHandler handler) {
		this.handler = handler;
	}

	/**
	 * A segment count of zero or less means the file could not be split: the handler gets
	 * SEND_FILE_NOT_EXISTS and sessionID stays unset.
	 */
	public int prepareSendFile(File file, String id) {
		this.fileReader = new FileSplitReader();
		int segCount = this.fileReader.splitFile(file);
		if (segCount <= 0) {
			handler.onError(FileTransCode.SEND_FILE_NOT_EXISTS);
			return segCount;
		}
		this.sessionID = id;
		return segCount;
	}

	/**
	 * 处理续传功能.
	 * 
	 * @return false 超时
	 */
	private boolean handleContinue() {
		BData req = new BData();
		req.setCommand(IFile.CMD_P2P_FILE_REQUEST);
		req.setSessionID(sessionID);
		BDataHook hook = new BDataHook();
		// Sends the request and waits for ACCEPT; null means no ACCEPT arrived.
		BData acc = hook.hookTimeoutOrResp(this.dataIO, req, IFile.CMD_P2P_FILE_ACCEPT);
		if (acc == null) {
			return false;
		}

		BData accResp = new BData();
		accResp.setCommand(IFile.RESP_P2P_FILE_ACCEPT);
		accResp.setSessionID(sessionID);
		BData cont = hook.hookTimeoutOrResp(this.dataIO, accResp,
				IFile.CMD_P2P_FILE_CONTINUE);
		if (cont == null) {
			L.info("    :error no continue ");
			return false;
		}
		// The CONTINUE reply lists segments the receiver already has, as single indices and as
		// head/tail ranges paired by position.
		int[] single = cont.getIntArray(IFile.PRM_FILE_CONTINUE_SINGLE);
		int[] head = cont.getIntArray(IFile.PRM_FILE_CONTINUE_HEAD);
		int[] tail = cont.getIntArray(IFile.PRM_FILE_CONTINUE_TAIL);
		// 写入本地索引
		int segCount = this.fileReader.getSegmentCount();
		if (single != null) {
			for (int i = 0; i < single.length; i++) {
				// Single indices outside 0..segCount-1 are ignored.
				if (single[i] >= 0 && single[i] < segCount) {
					this.spIndex.addIndex(single[i]);
				}
			}
		}
		if (head != null && tail != null) {
			for (int i = 0; i < head.length && i < tail.length; i++) {
				// Ranges are clamped: with 4 segments, head -2 and tail 5 mark 0..3, and a head
				// above its tail marks nothing; surplus entries in the longer array are skipped.
				int h = Math.max(head[i], 0), t = Math.min(tail[i], segCount - 1);
				for (int j = h; j <= t; j++)
					this.spIndex.addIndex(j);
			}
		}
		BData contResp = new BData();
		contResp.setCommand(IFile.RESP_P2P_FILE_CONTINUE);
		contResp.setSessionID(sessionID);
		// The result of waiting for START is not checked, so the handshake counts as successful
		// once CONTINUE has arrived.
		hook.hookTimeoutOrResp(this.dataIO, 5000, contResp, IFile.CMD_P2P_FILE_START, 200, null);
		return true;
	}

	public boolean startSend() {
		// Every handshake failure is reported as SEND_FILE_TIMEOUT.
		if (!handleContinue()) {
			this.handler.onError(FileTransCode.SEND_FILE_TIMEOUT);
			return false;
		}
		this.spIndex.reset();
		// runFlag and finished are set before the threads start, because each loop tests runFlag
		// on entry.
		this.runFlag = true;
		this.finished = false;
		new FileRespThread().start();
		new FileSendThread().start();
		new FileReadThread().start();
		this.handler.onStart();
		return true;
	}

	/**
	 * 连接断开时：最后一包已发出且全部已确认则视为完成，否则报错并取消。
	 */
	private void checkFinishOnBreak() {
		// 如果接收端断开了
		if (this.dataIO.isClosed()) {
			// With 100 segments the last index is 99: if 99 was written and nothing awaits
			// acknowledgement the transfer finishes, otherwise CONN_BREAK is reported.
			int finalIndex = this.fileReader.getSegmentCount() - 1;
			if (maxSendIndex == finalIndex && resender.size() == 0) {
				tryFinish();
			} else {
				this.handler.onError(FileTransCode.CONN_BREAK);
				this.cancel();
			}
		}
	}

	/**
	 * 读取文件线程
	 * 
	 */
	class FileReadThread extends NameThread {
		public void run() {
			int segCount = fileReader.getSegmentCount();
			for (int i = 0; i < segCount && runFlag; i++) {
				// Segments the receiver already holds are never read or sent.
				if (!spIndex.hasIndex(i)) {
					byte[] fileData = fileReader.getData(i);
					BData dt = new BData();
					dt.setCommand(IFile.CMD_P2P_FILE_DATA);
					dt.setSessionID(sessionID);
					dt.setIndex(i);
					dt.setBatchCount(segCount);
					dt.setData(fileData);
					// 控制数据分包水位
					while (resender.size() >= WINDOW_SIZE && runFlag) {
						L.pauseTime(10);
					}
					resender.put(i, dt);
				}
			}
			// Closes the reader once every missing segment is queued; the queued packets already
			// carry their bytes.
			fileReader.close();
		}
	}

	/**
	 * 发送数据线程
	 * 
	 */
	class FileSendThread extends NameThread {

		public void run() {

			while (runFlag) {
				// 如果断开、完成
				checkFinishOnBreak();
				BData[] data = resender.getTimeout();
				if (data.length > 0) {
					for (BData d : data) {
						dataIO.writeData(d);
						// The highest written index feeds checkFinishOnBreak.
						int index = d.getIndex();
						if (index > maxSendIndex) {
							maxSendIndex = index;
						}
					}
				} else {
					L.pauseTime(10);
				}
			}
		}
	}

	/**
	 * 接收应答线程
	 * 
	 */
	class FileRespThread extends NameThread {
		public void run() {

			while (runFlag) {
				// 如果断开、完成
				checkFinishOnBreak();
				BData acc = new BData();
				long timeout = 500;
				// A read that fails within 500 ms just loops, so runFlag and the connection state
				// are rechecked regularly.
				boolean succ = dataIO.readData(acc, timeout);
				if (!succ) {
					continue;
				}
				switch (acc.getCommand()) {
				case IFile.RESP_P2P_FILE_DATA:// 确认
					int index = acc.getIndex();
					spIndex.addIndex(index);
					// Removing the index frees a window slot for the read thread.
					resender.remove(index);
					// 汇报百分比
					int succCount = spIndex.getIndexCount();
					int sum = fileReader.getSegmentCount();
					// For example, 37 acknowledged of 100 segments reports 0.37.
					double ratio = succCount * 1.0 / sum;
					handler.onRatio(ratio);
					// 完成
					if (succCount == sum) {
						// tryFinish calls cancel, which clears runFlag and stops the other two
						// threads; return ends this one.
						tryFinish();
						return;
					}
					break;
				case IFile.RESP_P2P_FILE_FINISH:
					// A FINISH reply from the peer ends the transfer whatever the acknowledged
					// count.
					tryFinish();
					return;
				default:
					L.info("5---3 文件发送器不认识的包=" + acc);
					break;
				}
			}
		}
	}

}
