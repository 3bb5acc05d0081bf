/*
 * Mutable holder that pairs a file with a channel ID and a session ID. toString prints the file's
 * absolute path and length, or "null" when no file is set.
 */
package com.dalrilix.msc.file;

import java.io.File;

public class GroupFileItem {
	private File file;
	private String channelID;
	private String sessionID;
	
	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public String getChannelID() {
		return channelID;
	}

	public void setChannelID(String channelID) {
		this.channelID = channelID;
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public String toString() {
		String fileInfo = "null";
		// file.length() queries the file system on each call and gives 0 when the file does not
		// exist.
		if (file != null)
			fileInfo = "[F:N=" + file.getAbsolutePath() + ",L=" + file.length() + "]";
		
		return "<GroupFileItem:chanel=" + channelID + ",session=" + sessionID + ",file=" + fileInfo + ">";
	}
	
}
