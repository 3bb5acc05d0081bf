/*
 * Typed packet for the file protocol. Each accessor reads or writes one value in the
 * AbstractDataPack parameter store under a fixed integer key, so a packet carries only the fields
 * that were set. Compression is turned off, and toString gives a one-line summary for logging.
 */
package com.dalrilix.msc.file;

import com.dalrilix.util.net.pack.AbstractDataPack;

public class BData extends AbstractDataPack implements IFile {
	private static final long serialVersionUID = 4975511403085159449L;

	private static final int FILE_TRANS_HEAD = 1697775616;
	private static final int PRM_COMMAND = 1697780617;
	private static final int PRM_SESSION = 1697780618;
	private static final int PRM_STATUS = 1697780619;
	private static final int PRM_INDEX = 1697780620;
	private static final int PRM_BATCH_COUNT = 1697780621;
	private static final int PRM_CHANNEL = 1697780622;
	private static final int PRM_SEGMENT_SIZE = 1697780623;
	private static final int PRM_TRANS_DATA = 1697780625;

	@Override
	public boolean needZip() {
		return false;
	}

	public int getCommand() {
		return getInt(PRM_COMMAND);
	}

	public void setCommand(int command) {
		putInt(PRM_COMMAND, command);
	}

	public String getSessionID() {
		return getString(PRM_SESSION);
	}

	public void setSessionID(String sessionID) {
		putString(PRM_SESSION, sessionID);
	}

	public int getStatus() {
		return getInt(PRM_STATUS);
	}

	public void setStatus(int status) {
		putInt(PRM_STATUS, status);
	}

	public int getIndex() {
		return getInt(PRM_INDEX);
	}

	public void setIndex(int index) {
		putInt(PRM_INDEX, index);
	}

	public int getBatchCount() {
		return getInt(PRM_BATCH_COUNT);
	}

	public void setBatchCount(int batchCount) {
		putInt(PRM_BATCH_COUNT, batchCount);
	}

	public int getSegmentSize() {
		return getInt(PRM_SEGMENT_SIZE);
	}
	
	public void setSegmentSize(int segmentSize) {
		putInt(PRM_SEGMENT_SIZE, segmentSize);
	}
	
	public String getChannel() {
		return getString(PRM_CHANNEL);
	}

	public void setChannel(String channel) {
		putString(PRM_CHANNEL, channel);
	}

	public byte[] getData() {
		return getByteArray(PRM_TRANS_DATA);
	}

	public void setData(byte[] data) {
		putByteArray(PRM_TRANS_DATA, data);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		// The label "c" is used for both command and channel, and "s" for both session and status,
		// so read these values by their position in the string.
		sb.append("<BD:c=" + getCommand());
		sb.append(",s=" + getSessionID());
		sb.append(",i=" + getIndex());
		// "A" is the batch count, the total number of segments.
		sb.append(",A=" + getBatchCount());
		sb.append(",c=" + getChannel());
		sb.append(",s=" + getStatus());

		// A value of -1 marks a packet with no payload. An empty array prints 0.
		int dataLen = -1;
		byte[] arr = getData();
		if (arr != null)
			dataLen = arr.length;
		sb.append(",dataLen=" + dataLen);
		return sb.toString();
	}
	
}
