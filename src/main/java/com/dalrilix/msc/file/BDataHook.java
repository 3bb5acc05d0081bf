/*
 * Adapts PackHook to BData. It creates new BData instances and reads each packet's command for the
 * hook. The defaults are an 8000 ms timeout and a 300 ms resend interval.
 */
package com.dalrilix.msc.file;

import com.dalrilix.util.PackHook;

public class BDataHook extends PackHook<BData> {
	private static final long DEFAULT_TIMEOUT = 8000;
	private static final int RESEND_INTERVAL = 300;
	
	public BDataHook() {
		this(DEFAULT_TIMEOUT, RESEND_INTERVAL);
	}
	
	public BDataHook(long defaultTimeout, int defaultInterval) {
		super(defaultTimeout, defaultInterval);
	}
	
	@Override
	protected BData newInstance() {
		return new BData();
	}

	@Override
	protected int getCommand(BData acc) {
		return acc.getCommand();
	}
	
}
