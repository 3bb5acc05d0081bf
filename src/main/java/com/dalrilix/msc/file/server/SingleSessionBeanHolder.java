/*
 * Singleton map from session ID to SingleSessionBean, built with a 60,000 ms timeout passed to
 * SessionHolder.
 */
package com.dalrilix.msc.file.server;

import com.dalrilix.util.server.SessionHolder;

public class SingleSessionBeanHolder extends SessionHolder<SingleSessionBean> {

	private static final long SESSIION_TIMEOUT = 1000 * 60;

	private SingleSessionBeanHolder() {
		super(SESSIION_TIMEOUT);
	}

	private static SingleSessionBeanHolder holder = new SingleSessionBeanHolder();

	public static SingleSessionBeanHolder getInstance() {
		return holder;
	}

	/**
	 * Removing a session stops and offlines its sender and receiver when present; since
	 * stopService already calls offline, the second removal from the set changes nothing. The
	 * receiver's helper thread ends once the session is gone.
	 */
	@Override
	public SingleSessionBean remove(String key) {
		SingleSessionBean sb = super.remove(key);
		if (sb != null) {
			FileServerNode sender = sb.getSender();
			FileServerNode receiver = sb.getReceiver();
			if (sender != null) {
				sender.stopService();
				FileServerNodeFactory.getIntance().offline(sender);
			}
			if (receiver != null) {
				receiver.stopService();
				FileServerNodeFactory.getIntance().offline(receiver);
			}
		}
		return sb;
	}

	@Override
	protected SingleSessionBean newInstance() {
		return new SingleSessionBean();
	}

}
