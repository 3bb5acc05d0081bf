/*
 * Runs the share server and then the file server in one process, each with empty arguments.
 */
package com.dalrilix;

import com.dalrilix.msc.file.server.AppFileServer;
import com.dalrilix.share.entry.ShareServer;

public class FileThreeInOne {
	
	public static void main(String[] args) {
		ShareServer.main(new String[0]);
		AppFileServer.main(new String[0]);
	}

}
