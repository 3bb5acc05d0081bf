/*
 * Tracks packets that await acknowledgement, keyed by index, each with the time it was last handed
 * out. getTimeout returns those that are overdue for resending.
 */
package com.dalrilix.msc.file.client;

import com.dalrilix.msc.file.BData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DataResender {
	private long nodeTimeout = 0;
	private Map<Integer, TNode> nodes = Collections.synchronizedMap(new HashMap<Integer, TNode>());

	public DataResender(long timeout) {
		nodeTimeout = timeout;
	}

	class TNode {
		public BData data;
		public long time;
	}

	public void put(Integer index, BData node) {
		TNode n = new TNode();
		n.data = node;
		// A time of 0 makes a new entry due on the next getTimeout call.
		n.time = 0;
		nodes.put(index, n);
	}

	public void remove(Integer index) {
		nodes.remove(index);
	}

	public BData[] getTimeout() {
		TNode[] all = nodes.values().toArray(new TNode[0]);
		ArrayList<TNode> due = new ArrayList<TNode>();
		long curTime = System.currentTimeMillis();
		for (int i = 0; i < all.length; i++) {
			// An entry is due once at least nodeTimeout ms have passed since its stamp. For
			// example, with a timeout of 300 and a stamp at 1000, it is returned again from 1300
			// onward.
			if (curTime - all[i].time >= nodeTimeout) {
				due.add(all[i]);
			}
		}
		BData[] result = new BData[due.size()];
		for (int i = 0; i < result.length; i++) {
			TNode node = due.get(i);
			// Restamping with the current time marks the packet as resent, so it is not returned
			// again until another full timeout passes.
			node.time = curTime;
			result[i] = node.data;
		}
		return result;
	}

	public int size() {
		return nodes.size();
	}
	
}
