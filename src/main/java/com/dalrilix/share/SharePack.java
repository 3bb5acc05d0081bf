/*
 * Typed accessors over a BData key-value packet for group-share requests and replies. Each
 * property lives under its own int key, formed as 0x65330000 plus a small offset. Each getter
 * reads the same key its setter writes, so a field filled on one side is read back by the same key
 * on the other. Fields for delete, rename, upload, download, cancel, server address and totals can
 * coexist in one packet, because none of them share a key.
 */
package com.dalrilix.share;

import com.dalrilix.msc.file.BData;

import java.net.InetSocketAddress;

/**
 * <p>
 * 这个类在客户端和服务器端通过网络传递时使用。
 * </p>
 * <p>
 * 通过不同的函数，实现多种功能的BData样式接口。
 * </p>
 * <p>
 * 其中基本的设置和读取函数由超类实现。
 */
public class SharePack extends BData {
	private static final long serialVersionUID = 3924455184214182583L;

	/**
	 * Base of every key below. Offsets 0x0000 through 0x000F are each used once, so a new key
	 * needs an unused offset.
	 */
	private static final int UPDATA_HEAD = 0x65330000; // 云盘包头

	private static final int PRM_SERVER_IP = UPDATA_HEAD + 0x0001;

	private static final int PRM_SERVER_PORT = UPDATA_HEAD + 0x0002;

	private static final int PRN_GROUP_ID = UPDATA_HEAD + 0x0003;

	private static final int PRN_USER_ID = UPDATA_HEAD + 0x0004;

	private static final int PRN_FILE_OWNER_ID = UPDATA_HEAD + 0x0005;

	private static final int PRN_FILE_INFO_ARRAY = UPDATA_HEAD + 0x0006;

	private static final int PRN_DEL_FILE_NAME = UPDATA_HEAD + 0x0007;

	private static final int PRN_DEL_DISPONSE = UPDATA_HEAD + 0x0008;

	private static final int FILE_NAME = UPDATA_HEAD + 0x0009;

	/**
	 * Offset zero, so this key equals the base value itself.
	 */
	private static final int CANCEL = UPDATA_HEAD + 0x0000;

	private static final int RENAME_FILE_NAME = UPDATA_HEAD + 0x000A;

	/**
	 * Key under which setNewName stores the new file name string.
	 */
	private static final int RENAME_FILE_NEW_DISPONSE = UPDATA_HEAD + 0x000B;

	private static final int RENAME_FILE_DISPONSE = UPDATA_HEAD + 0x000C;

	private static final int UPLOD_FILE_NAME = UPDATA_HEAD + 0x000D;

	private static final int PRM_SHARE_TOTAL = UPDATA_HEAD + 0x000E;

	private static final int PRM_FILE_TOTAL = UPDATA_HEAD + 0x000F;

	/** 文件的拥有者ID */
	public String getFileOwnerID() {
		return getString(PRN_FILE_OWNER_ID);
	}

	public void setFileOwnerID(String id) {
		putString(PRN_FILE_OWNER_ID, id);
	}

	/** 返回集体信箱所有空间的大小。 */
	public long getShareTotal() {
		return getLong(PRM_SHARE_TOTAL);
	}

	/** 设置集体信箱所有空间的大小。 */
	public void setShareTotal(long shareTotal) {
		putLong(PRM_SHARE_TOTAL, shareTotal);
	}

	public long getFileTotal() {
		return getLong(PRM_FILE_TOTAL);
	}

	public void setFileTotal(long fileTotal) {
		putLong(PRM_FILE_TOTAL, fileTotal);
	}

	/** 返回上传的文件名称 */
	public String getUploadFile() {
		return getString(UPLOD_FILE_NAME);
	}

	/** 设置上传的文件名称 */
	public void setUploadFile(String upFile) {
		putString(UPLOD_FILE_NAME, upFile);
	}

	/** 返回重命名操作的结果 */
	public boolean getReNameFileDis() {
		return getBoolean(RENAME_FILE_DISPONSE);
	}

	/** 设置重命名操作的结果 */
	public void setReNameFileDis(boolean disponse) {
		putBoolean(RENAME_FILE_DISPONSE, disponse);
	}

	/** 返回用户空间重命名的新名称 */
	public String getNewName() {
		return getString(RENAME_FILE_NEW_DISPONSE);
	}

	/** 设置用户空间重命名的新名称 */
	public void setNewName(String newFileName) {
		putString(RENAME_FILE_NEW_DISPONSE, newFileName);
	}

	/** 返回用户空间重命名的旧名称 */
	public String getOldName() {
		return getString(RENAME_FILE_NAME);
	}

	/** 设置用户空间重命名的旧名称 */
	public void setOldName(String fileName) {
		putString(RENAME_FILE_NAME, fileName);
	}

	/** 是否取消下载 */
	public boolean getCancel() {
		return getBoolean(CANCEL);
	}

	/** 设置取消下载 */
	public void setCancel(boolean cancel) {
		putBoolean(CANCEL, cancel);
	}

	public String getDownFileName() {
		return getString(FILE_NAME);
	}

	/** 设置下载的文件名称 */
	public void setDownFileName(String fileName) {
		putString(FILE_NAME, fileName);
	}

	/** 获得对文件进行删除操作的结果 */
	public boolean getDelDisponse() {
		return getBoolean(PRN_DEL_DISPONSE);
	}

	/** 设置进行的删除操作的结果 */
	public void setDelDisponse(boolean del) {
		putBoolean(PRN_DEL_DISPONSE, del);
	}

	/** 返回的删除文件的名称 */
	public String getDelFileName() {
		return getString(PRN_DEL_FILE_NAME);
	}

	/** 要删除的文件名称 */
	public void setDelFileName(String fileName) {
		putString(PRN_DEL_FILE_NAME, fileName);
	}

	/** 文件的信息 */
	public String[] getFileInfoArr() {
		// No layout check is made here; callers decide what the array holds, for example
		// FileInfoConverter's six-slot records.
		return getStringArray(PRN_FILE_INFO_ARRAY);

	}

	/** 设置的文件的信息 */
	public void setFileInfoArr(String[] arr) {
		putStringArray(PRN_FILE_INFO_ARRAY, arr);
	}

	/** 返回用户的ID */
	public String getUserID() {
		return getString(PRN_USER_ID);
	}

	/** 设置用户的ID */
	public void setUserID(String userID) {
		putString(PRN_USER_ID, userID);
	}

	/** 返回用户组的ID */
	public String getGroupID() {
		return getString(PRN_GROUP_ID);
	}

	/** 设置用户组的ID */
	public void setGroupID(String groupID) {
		putString(PRN_GROUP_ID, groupID);
	}

	/** 获得文件服务器地址 */
	public String getServerIP() {
		return getString(PRM_SERVER_IP);
	}

	/** 获得文件服务器端口 */
	public int getServerPort() {
		return getInt(PRM_SERVER_PORT);
	}

	/** 返回服务器地址对象（InetSocketAddress） */
	public InetSocketAddress getServerAddress() {
		// Combines two separately stored keys, so setServerAddress must have written both.
		// InetSocketAddress resolves the host when it is built and throws IllegalArgumentException
		// for a port outside 0 to 65535.
		String ip = getServerIP();
		int port = getServerPort();
		return new InetSocketAddress(ip, port);
	}

	/** 设置文件服务器地址 */
	public void setServerAddress(String ip, int port) {
		// IP and port are written together, so getServerAddress always reads a matching pair.
		putString(PRM_SERVER_IP, ip);
		putInt(PRM_SERVER_PORT, port);
	}

}
