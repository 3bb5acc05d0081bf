/*
 * Result codes passed to IFileCodeHandler.onError, each carrying a numeric code. 2xx codes are
 * receive failures, 3xx are send failures and 4xx apply to both. The single-digit codes cover
 * connection and session registration.
 */
package com.dalrilix.msc.file;

public enum FileTransCode {
	SUCCESS(0),
	
	//client_connect_server
	SERVER_CONN_ERROR(1),

	//接收文件异常 2xx
	RECEIVE_FILE_TIMEOUT(201),
	RECEIVE_FILE_FIND_ERROR(202),
	RECEIVE_FILE_REFUSED(203),
	RECEIVE_FILE_CONN_BREAK(204),
	
	//发送文件异常 3xx
	SEND_FILE_TIMEOUT(301),
	SEND_FILE_NO_RESP(302),
	SEND_FILE_NOT_EXISTS(303),

	//通用传输异常(收发) 4xx
	CONN_BREAK(401),
	SEND_FILE_REFUSED(402),
	
	//注册会话
	REG_SESSION_REFUSED(5),
	REG_SESSION_TIMEOUT(6);
	

	private int transCode;
	private FileTransCode(int code) {
		this.transCode = code;
	}
	
	public int getCode() {
		return transCode;
	}
	
}
