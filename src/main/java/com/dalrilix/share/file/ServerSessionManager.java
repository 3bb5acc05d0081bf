/*
 * Holds the single process-wide CommonManager typed to FileServerSession, reached through
 * getInstance; its own display name and key are empty strings.
 */
package com.dalrilix.share.file;

import com.dalrilix.util.manager.CommonManager;

/** 
 * @ServerSessionManager.java
 * @description 文件传输会话管理器
 */
public class ServerSessionManager extends CommonManager<FileServerSession> {
	private static final long serialVersionUID = 23423422334L;

	private static ServerSessionManager instance = new ServerSessionManager();
	

	public static ServerSessionManager getInstance() {
		return instance;
	}


	private ServerSessionManager() {

	}

	public String getDisplayName() {
		return "";
	}

	public String getKey() {
		return "";
	}


}
