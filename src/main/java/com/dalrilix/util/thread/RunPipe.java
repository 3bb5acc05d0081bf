/*
 * A bounded queue between threads; pop waits up to the timeout for the next item, else null.
 */
package com.dalrilix.util.thread;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class RunPipe<T> {
	private BlockingQueue<T> queue;

	public RunPipe(int capacity) {
		queue = new ArrayBlockingQueue<T>(capacity);
	}

	public T pop(long timeout) {
		try {
			return queue.poll(timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
	}

}
