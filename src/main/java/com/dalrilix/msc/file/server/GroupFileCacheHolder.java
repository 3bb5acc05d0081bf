/*
 * Singleton store of uploaded group-file batches, one list of blocks per session ID, built with a
 * 60,000 ms timeout passed to SessionHolder.
 */
package com.dalrilix.msc.file.server;

import com.dalrilix.msc.file.BData;
import com.dalrilix.util.server.SessionHolder;

import java.util.ArrayList;

public class GroupFileCacheHolder extends
		SessionHolder<ArrayList<BData>> {

	public static final int TIMEOUT = 1000 * 60;

	private GroupFileCacheHolder() {
		super(TIMEOUT);
	}

	private static GroupFileCacheHolder holder = new GroupFileCacheHolder();

	public static GroupFileCacheHolder getInstance() {
		return holder;
	}

	/**
	 * Supplies an empty list when the base holder creates an entry.
	 */
	@Override
	protected ArrayList<BData> newInstance() {
		return new ArrayList<BData>();
	}

}
