/*
 * Integer command and parameter keys for the file protocols, grouped in blocks offset from a head
 * value: direct send, transfer, point-to-point, byte transfer and group sending. Most request
 * commands are paired with a response code one higher. The PRM_FILE_CONTINUE_ keys are used by
 * FileReceiver as int-array parameters rather than as commands.
 */
package com.dalrilix.msc.file;

public interface IFile {
	//直接发送文件
	public static final int DIRECT_FILE_HEAD = 1800000;
	
	//Request Command
	public static final int CMD_DIRECT_SEND_READY = DIRECT_FILE_HEAD + 1;
	public static final int CMD_DIRECT_RECV_READY = DIRECT_FILE_HEAD + 2;
	//Response Parameter
	public static final int PRM_DIRECT_NEED_CONTINUE = DIRECT_FILE_HEAD + 3;
	public static final int PRM_DIRECT_OFFSET = DIRECT_FILE_HEAD + 4;
	public static final int PRM_DIRECT_DATA = DIRECT_FILE_HEAD + 5;
	public static final int PRM_DIRECT_SIZE = DIRECT_FILE_HEAD + 6;
	
	
	//文件转送(sender->receiver)
	public static final int TRANSFER_FILE_HEAD = 1810000;
	//Request Command
	public static final int CMD_TRANSFER_FILE_SEND = TRANSFER_FILE_HEAD + 111;
	public static final int RESP_TRANSFER_FILE_SEND = TRANSFER_FILE_HEAD + 112;
	
	public static final int CMD_TRANSFER_FILE_RECEIVE = TRANSFER_FILE_HEAD + 131;
	public static final int RESP_TRANSFER_FILE_RECEIVE = TRANSFER_FILE_HEAD + 132;
	
	
	//点对点文件传送 1820000
	public static final int P2P_FILE_HEAD = 1820000;
	//Request Command
	public static final int CMD_P2P_FILE_REQUEST = P2P_FILE_HEAD + 90;
	public static final int RESP_P2P_FILE_REQUEST = P2P_FILE_HEAD + 91;
	
	public static final int CMD_P2P_FILE_ACCEPT = P2P_FILE_HEAD + 101;
	public static final int RESP_P2P_FILE_ACCEPT = P2P_FILE_HEAD + 102;

	public static final int CMD_P2P_FILE_CONTINUE = P2P_FILE_HEAD + 103;
	public static final int RESP_P2P_FILE_CONTINUE = P2P_FILE_HEAD + 104;

	/**
	 * No response code exists for START. The receiver writes it once, and data packets follow.
	 */
	public static final int CMD_P2P_FILE_START = P2P_FILE_HEAD + 105;
	
	/**
	 * In a CONTINUE request these three carry resume state: separate indexes, plus the start and
	 * end indexes of contiguous ranges, as produced by IndexDecoder.
	 */
	public static final int PRM_FILE_CONTINUE_SINGLE = P2P_FILE_HEAD + 121;
	public static final int PRM_FILE_CONTINUE_HEAD = P2P_FILE_HEAD + 122;
	public static final int PRM_FILE_CONTINUE_TAIL = P2P_FILE_HEAD + 123;

	/**
	 * The receiver answers every data packet with RESP_P2P_FILE_DATA, echoing the index and
	 * session with status 1.
	 */
	public static final int CMD_P2P_FILE_DATA = P2P_FILE_HEAD + 131;
	public static final int RESP_P2P_FILE_DATA = P2P_FILE_HEAD + 132;
	
	/**
	 * The receiver sends FINISH once all segments arrive. It also treats a FINISH received from
	 * the peer as completion.
	 */
	public static final int CMD_P2P_FILE_FINISH = P2P_FILE_HEAD + 151;
	public static final int RESP_P2P_FILE_FINISH = P2P_FILE_HEAD + 152;
	
	
	//字节数传送
	public static final int TRANSFER_BYTERS_HEAD = 1830000;
	public static final int CMD_TRANSFER_BYTES_REGIST = TRANSFER_BYTERS_HEAD + 101;
	public static final int RESP_TRANSFER_BYTES_REGIST = TRANSFER_BYTERS_HEAD + 102;
	
	public static final int CMD_TRANSFER_BYTES_DATA = TRANSFER_BYTERS_HEAD + 191;
	public static final int RESP_TRANSFER_BYTES_DATA = TRANSFER_BYTERS_HEAD + 192;
	
	//群发文件
	public static final int GROUP_FILE_HEAD = 1840000;
	//Request Command
	public static final int CMD_GROUP_FILE_SEND = GROUP_FILE_HEAD + 210;
	public static final int RESP_GROUP_FILE_SEND = GROUP_FILE_HEAD + 211;
	
	public static final int CMD_GROUP_FILE_DATA = GROUP_FILE_HEAD + 220;
	public static final int RESP_GROUP_FILE_DATA = GROUP_FILE_HEAD + 221;
	
	public static final int CMD_GROUP_FILE_RECEIVE = GROUP_FILE_HEAD + 240;
	public static final int RESP_GROUP_FILE_RECEIVE = GROUP_FILE_HEAD + 241;
	
}
