/*
 * Singleton map from session ID to GroupSession, built with a 60,000 ms timeout passed to
 * SessionHolder.
 */
package com.dalrilix.msc.file.server;

import com.dalrilix.util.server.SessionHolder;

public class GroupSessionHolder extends SessionHolder<GroupSession> {

	private static final long SESSIION_TIMEOUT = 1000 * 60;

	private GroupSessionHolder() {
		super(SESSIION_TIMEOUT);
	}

	private static GroupSessionHolder holder = new GroupSessionHolder();

	public static GroupSessionHolder getInstance() {
		return holder;
	}

	/**
	 * Removing a group also stops every member node and takes it off the factory's online set; an
	 * unknown key returns null with no side effect.
	 */
	@Override
	public GroupSession remove(String key) {
		GroupSession sb = super.remove(key);
		if (sb != null) {
			FileServerNode[] nodes = sb.getAllNode();
			for (FileServerNode fn : nodes) {
				fn.stopService();
				FileServerNodeFactory.getIntance().offline(fn);
			}
			return sb;
		}
		return sb;
	}

	@Override
	protected GroupSession newInstance() {
		return new GroupSession();
	}
}
