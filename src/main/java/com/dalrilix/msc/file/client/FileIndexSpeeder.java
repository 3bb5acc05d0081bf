/*
 * Estimates receive speed from the number of distinct segment indexes seen. Once started, a
 * background thread samples the count each second and converts the increase into bytes per second,
 * assuming 1024 bytes per index.
 */
package com.dalrilix.msc.file.client;

import com.dalrilix.msc.file.CFile;
import com.dalrilix.util.L;
import com.dalrilix.util.NameThread;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FileIndexSpeeder {
	private Set<Integer> indexs = Collections.synchronizedSet(new HashSet<Integer>());
	private boolean runFlag = false;
	private int historyCount = 0;
	/**
	 * historyTime starts at 0, so the first sample spans from the epoch and yields a speed near
	 * zero.
	 */
	private long historyTime = 0;
	private int speed;

	private void checkSpeed() {
		long curTime = System.currentTimeMillis();
		int curCount = indexs.size();
		long subTime = curTime - historyTime;
		long subCount = curCount - historyCount;
		// The arithmetic is done on long integers before widening to double. For example, 50 new
		// indexes over 1000 ms gives 50*1024*1000/1000 = 51200.
		double speedValue = subCount * CFile.SPLIT_SEG_SIZE * 1000 / subTime;
		speed = (int) speedValue;
		historyCount = curCount;
		historyTime = curTime;
	}

	public void reset() {
		new NameThread() {
			public void run() {
				runFlag = true;
				while (runFlag) {
					checkSpeed();
					L.pauseTime(1000);
				}
			}
		}.start();
	}

	/**
	 * Stops the sampling loop after its current pause and empties the index set, so hasIndex
	 * returns false for every index afterwards.
	 */
	public void close() {
		runFlag = false;
		indexs.clear();
	}

	public int getSpeed() {
		return speed;
	}

	public void addIndex(int index) {
		indexs.add(index);
	}

	public boolean hasIndex(int index) {
		return indexs.contains(index);
	}

	public int getIndexCount() {
		return indexs.size();
	}

}
