/*
 * Receives a file in fixed-size segments over an IDataIO. prepareReceive stores the session and
 * primes the receive window with a check code. startReceive runs the handshake and, on success,
 * opens a FileSplitWriter and starts a reader thread that passes each packet to onDataReceive.
 * Each data packet is acknowledged, recorded in the window and the speed tracker, and written out.
 * The writer and window are saved to disk periodically so an interrupted transfer can resume.
 * runFlag is shared by the reader loop, the close thread, FINISH handling and cancel.
 */
package com.dalrilix.msc.file.client;

import com.dalrilix.msc.file.BData;
import com.dalrilix.msc.file.BDataHook;
import com.dalrilix.msc.file.CFile;
import com.dalrilix.msc.file.FileTransCode;
import com.dalrilix.msc.file.IFile;
import com.dalrilix.msc.file.IFileCodeHandler;
import com.dalrilix.msc.file.IFileReceiver;
import com.dalrilix.msc.file.util.FileRecvWindow;
import com.dalrilix.msc.file.util.FileSplitWriter;
import com.dalrilix.msc.file.util.IndexDecoder;
import com.dalrilix.util.L;
import com.dalrilix.util.NameThread;
import com.dalrilix.util.net.io.IDataIO;

import java.io.File;

public class FileReceiver implements IFileReceiver {
	private IFileCodeHandler handler;
	private IDataIO dataIO;
	private FileSplitWriter fileWriter;
	/**
	 * Holds the set of received segment indexes. window.save persists it with dataFile, and
	 * canContinue and getDataFileNameLoaded report earlier saved state.
	 */
	private FileRecvWindow window = new FileRecvWindow();
	private FileIndexSpeeder spIndex = new FileIndexSpeeder();

	private String sessionID = null;
	private File dataFile;

	/**
	 * Set true by the reader thread and cleared by cancel, by a FINISH packet or by the close
	 * thread. The close thread checks this flag before calling onFinish.
	 */
	private boolean runFlag = false;

	public void setDataIO(IDataIO dataIO) {
		this.dataIO = dataIO;
	}

	public IDataIO getDataIO() {
		return dataIO;
	}

	public void setCodeHandler(IFileCodeHandler handler) {
		this.handler = handler;
	}

	public int getSpeed() {
		return spIndex.getSpeed();
	}

	/**
	 * Created only the first time the final segment arrives, so later packets at completion do not
	 * start another finish sequence.
	 */
	private NameThread closeThread = null;

	protected boolean onDataReceive(BData acc) {
		switch (acc.getCommand()) {
		case IFile.CMD_P2P_FILE_DATA:
			// Total segment count, sent by the peer in every data packet.
			int segCount = acc.getBatchCount();

			BData resp = new BData();
			int index = acc.getIndex();
			String sessionID = acc.getSessionID();
			resp.setCommand(IFile.RESP_P2P_FILE_DATA);
			resp.setStatus(1);
			resp.setIndex(index);
			resp.setSessionID(sessionID);
			// The ack is written before any checks, so duplicates and packets that arrive after
			// completion are still acknowledged.
			dataIO.writeData(resp);

			// Once every segment is in, further packets get only the ack.
			boolean beginFinish = (window.getIndexCount() == segCount);
			if (beginFinish) {
				return true;
			}

			//为防止客户端给太多没有接收到的数据可能进行判断 
			if (!window.putIndex(index)) {
				// An index the window refuses is dropped without writing its data.
				return true;
			}

			byte[] fileData = acc.getData();
			if (!fileWriter.setData(index, fileData)) {
				// A failed write (a full disk, say) ends the receive; the window is not saved, so
				// the record keeps only what was written by the last save.
				runFlag = false;
				fileWriter.close();
				handler.onError(FileTransCode.RECEIVE_FILE_FIND_ERROR);
				return true;
			}
			spIndex.addIndex(index);

			//连续接收索引个数到达一定限度(480k)，则做文件缓存
			if (window.getIndexCount() % CFile.SAVE_INDEX_COUNT == 0) {
				// The writer and the window are saved together so the file data and the index
				// record match. With batches of 480, this runs at counts 480, 960, and so on.
				fileWriter.save();
				window.save(dataFile);
			}

			// For example, 300 of 1200 segments gives a ratio of 0.25.
			double ratio = 1.0 * window.getIndexCount() / segCount;
			handler.onRatio(ratio);

			boolean afterFinish = (window.getIndexCount() == segCount);
			if (afterFinish) {
				if (closeThread == null) {
					// The finish sequence runs on its own thread so the reader keeps reading while
					// this waits 2500 ms. If the peer's FINISH has already cleared runFlag,
					// onFinish is not called a second time here.
					closeThread = new NameThread() {
						public void run() {
							fileWriter.close();
							window.clear();
							//有可能没有数据，保证关闭
							BData finish = new BData();
							finish.setCommand(IFile.CMD_P2P_FILE_FINISH);
							// This uses the session ID from the final data packet, not the field.
							finish.setSessionID(sessionID);
							getDataIO().writeData(finish);
							L.pauseTime(2500);
							if (runFlag) {
								runFlag = false;
								handler.onFinish();
							}
						}
					};
					closeThread.start();
				}
				return true;
			}
			break;
		case IFile.CMD_P2P_FILE_FINISH:
			// A FINISH from the peer closes the writer, clears the window, stops the reader loop
			// and reports completion.
			fileWriter.close();
			window.clear();
			runFlag = false;
			handler.onFinish();
			break;
		default:
			// Unknown commands are logged and ignored. Every path returns true.
			L.info("    :FileDataReceiver.onDataReceive default cmd = " + acc.getCommand());
			break;
		}
		return true;
	}

	public boolean canContinue() {
		return window.canContinue();
	}

	/**
	 * Only primes the window with the check code and stores the session, and returns true.
	 */
	public boolean prepareReceive(String session, String checkCode) {
		window.prepare(checkCode);
		sessionID = session;
		return true;
	}

	/**
	 * Returns false, without an error callback, if any step fails: no opening packet within 5 s,
	 * no ACCEPT or CONTINUE response, or a failed write of START.
	 */
	private boolean handleContinueRecv(File saveFile, boolean userContinue) {
		BDataHook hook = new BDataHook();

		long timeout = 5 * 1000;
		// Waits up to 5 s for the peer's opening packet. The packet's content is not inspected.
		BData req = hook.read(getDataIO(), timeout);
		if (req == null)
			return false;

		BData accept = new BData();
		accept.setCommand(IFile.CMD_P2P_FILE_ACCEPT);
		accept.setSessionID(sessionID);
		BData accResp = hook.hookTimeoutOrResp(dataIO, accept, IFile.RESP_P2P_FILE_ACCEPT);
		if (accResp == null) {
			L.info("    :error no accResp");
			return false;
		}

		BData cont = new BData();
		cont.setCommand(IFile.CMD_P2P_FILE_CONTINUE);
		cont.setSessionID(sessionID);
		// Resumes only when the caller asks and the window holds earlier state. The received
		// indexes are compressed into single indexes and from/to ranges.
		if (userContinue && window.canContinue()) {
			int[] indexs = window.getAllIndex();
			IndexDecoder decoder = new IndexDecoder();
			decoder.decode(indexs);

			int[] single = decoder.getSingleIndexs();
			int[] head = decoder.getAreaFromIndexs();
			int[] tail = decoder.getAreaToIndexs();

			cont.putIntArray(IFile.PRM_FILE_CONTINUE_SINGLE, single);
			cont.putIntArray(IFile.PRM_FILE_CONTINUE_HEAD, head);
			cont.putIntArray(IFile.PRM_FILE_CONTINUE_TAIL, tail);
		} else {
			//不管是放弃继传还是第一次传---都删除旧文件
			if (saveFile.exists()) {
				saveFile.delete();
			}
			window.clear();
		}

		BData contResp = hook.hookTimeoutOrResp(dataIO, cont, IFile.RESP_P2P_FILE_CONTINUE);
		if (contResp == null)
			return false;

		BData start = new BData();
		start.setCommand(IFile.CMD_P2P_FILE_START);
		start.setSessionID(sessionID);
		// START expects no response, so success means only that the write went through.
		boolean startSucc = dataIO.writeData(start);
		if (!startSucc)
			return false;
		return true;
	}

	public File getSaveFile() {
		return dataFile;
	}

	public void startReceive(File theSave, boolean userContinue) {
		this.dataFile = theSave;
		// On a failed handshake this returns silently, calling neither onStart nor onError.
		if (!handleContinueRecv(dataFile, userContinue)) {
			return;
		}

		fileWriter = new FileSplitWriter();
		if (window.canContinue() && userContinue) {
			// On resume, the file name saved with the window replaces the caller's file, so
			// segments land in the partly written file.
			dataFile = new File(window.getDataFileNameLoaded());
		}
		fileWriter.prepareFile(dataFile);

		// Each call starts a new once-per-second speed sampling thread; it stops when the reader
		// loop ends or on cancel.
		spIndex.reset();

		new NameThread() {
			public void run() {
				runFlag = true;
				while (runFlag) {
					BData acc = new BData();
					long timeout = 5 * 1000;
					if (dataIO.isClosed()) {
						// A closed connection reports RECEIVE_FILE_CONN_BREAK, then cancels, which
						// saves the window for a later resume.
						handler.onError(FileTransCode.RECEIVE_FILE_CONN_BREAK);
						cancel();
						return;
					}
					// The 5 s read timeout means the loop rechecks runFlag and the connection at
					// least that often. A failed read just loops again.
					boolean succ = dataIO.readData(acc, timeout);
					if (succ)
						onDataReceive(acc);
				}
				spIndex.close();
			}
		}.start();
		// Called after the reader thread starts, so packets may already be in progress when
		// onStart runs.
		handler.onStart();
	}

	public void cancel() {
		// The reader loop stops only after its current read returns. The writer is closed only if
		// receiving got past the handshake, and the window is saved with dataFile.
		runFlag = false;
		spIndex.close();
		if (fileWriter != null)
			fileWriter.close();
		window.save(dataFile);
	}

}
