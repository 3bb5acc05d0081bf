/*
 * Shared tuning constants for segmented transfer: segment size, speed-check interval, save buffer,
 * handshake limits and timeouts.
 */
package com.dalrilix.msc.file;

public interface CFile {
	//分段大小（Data的有效数据最大长度）
	public static final int SPLIT_SEG_SIZE = 1024;
	//网络速度检测时间间隔
	public static final int SPEED_CHECK_INTERVAL = 800;
	//连续接收索引个数(缓存大小)
	public static final int SAVE_BUFFER_SIZE = 1024 * 480;
	/**
	 * 491520 bytes divided by 1024-byte segments gives 480. FileReceiver saves its writer and
	 * window each time its received count is a multiple of this.
	 */
	public static final int SAVE_INDEX_COUNT = SAVE_BUFFER_SIZE / SPLIT_SEG_SIZE;
	public static final String CONTINUE_RECORD_DIR = "record";
	//分组握手发送时间间隔(毫秒)
	public static final int SHAKE_HAND_INTERVAL = 250;
	//分组握手次数上限
	public static final int SHAKE_HAND_TIMES_LIMIT = 6;
	//分组发送完中间等待接收出错确认时间
	public static final int GROUP_FILE_CLOSE_DELAY = 10000;
	//超时时间
	public static final int GROUP_FILE_RECV_TIMEOUT = 15 * 1000;
	
}
