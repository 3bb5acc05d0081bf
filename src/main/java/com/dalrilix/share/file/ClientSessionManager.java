/*
 * Keeps one process-wide map from file name to the client session moving that file, so a running
 * transfer can be looked up for speed queries or cancelled from another call.
 */
package com.dalrilix.share.file;

import java.util.HashMap;

/** 
 * @ClientSessionManager.java
 * @description 客户端会话管理
 */
public class ClientSessionManager {
	private static ClientSessionManager instance = new ClientSessionManager();
	private HashMap<String, FileClientSession> map = new HashMap<String, FileClientSession>();

	public static ClientSessionManager getInstance() {
		return instance;
	}

	private ClientSessionManager() {
	}

	/**
	 * A name already present is refused with false and the existing session is kept, so only one
	 * transfer per file name is registered at a time.
	 */
	public boolean put(String fileName, FileClientSession fs) {
		if (map.containsKey(fileName)) {
			return false;
		} else {
			map.put(fileName, fs);
			return true;
		}
	}

	public FileClientSession remove(String fileName) {
		return map.remove(fileName);
	}

	public FileClientSession get(String fileName) {
		return map.get(fileName);
	}
}
