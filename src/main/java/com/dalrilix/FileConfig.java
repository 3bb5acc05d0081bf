/*
 * Declares share-server, file-server and UDP settings as public static fields with empty or zero
 * defaults, and ties a PC reader to config/file.txt. A static block loads the config when the
 * class is first used and starts a background thread that reloads it every 60 seconds.
 */
package com.dalrilix;

import com.dalrilix.util.L;
import com.dalrilix.util.NameThread;
import com.dalrilix.util.PC;

import java.io.File;

public class FileConfig extends PC {
	public static String SHARE_SERVER_IP = "";
	public static Integer SHARE_SERVER_PORT = 0;
	public static Integer SHARE_GROUP_TOTAL = 0;
	public static Integer SHARE_FILE_TOTAL = 0;
	
	public static String FILE_SERVER_IP = "";
	public static Integer FILE_SERVER_PORT = 0;
	
	public static String UDP_TRANS_IP = "";
	public static Integer UDP_TRANS_PORT = 0;
	
	static {
		final FileConfig config = new FileConfig();
		config.loadConfig();
		new NameThread() {
			@Override
			public void run() {
				// The loop has no exit, so the reload thread lives for the whole process and waits
				// 60000 ms before each reload.
				while (true) {
					L.pauseTime(60000);
					config.loadConfig();
				}
			}
			
		}.start();
	}
	
	public FileConfig() {
		super(new File("config/file.txt"));
		loadConfig();
	}
	
}
