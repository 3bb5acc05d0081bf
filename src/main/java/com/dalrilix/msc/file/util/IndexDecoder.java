/*
 * Turns segment indexes into runs: after sorting, consecutive values become head/tail pairs and
 * isolated values become singles, read back through the three getters after decode.
 */
package com.dalrilix.msc.file.util;

import com.dalrilix.util.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IndexDecoder
{
	private int[] singleIndex;
	private int[] headIndex;
	private int[] tailIndex;

	private int[] sort(int[] arr)
	{
		List<Integer> is = new ArrayList<Integer>();
		for (int i = 0; i < arr.length; i++) {
			is.add(arr[i]);
		}
		// The sort time is only logged.
		long ta = System.currentTimeMillis();
		Collections.sort(is);

		long tb = System.currentTimeMillis();
		L.info("====:系统的排序方法用时:" + (tb - ta) + "ms/" + arr.length);
		for (int i = 0; i < arr.length; i++)
			arr[i] = is.get(i);
		return arr;
	}

	public void decode(int[] arr)
	{
		// sort reorders the caller's array in place.
		arr = sort(arr);

		ArrayList<Integer> single = new ArrayList<Integer>();
		ArrayList<Integer> head = new ArrayList<Integer>();
		ArrayList<Integer> tail = new ArrayList<Integer>();

		// p marks the start of the current run, qa its last member and qb the next candidate; e.g.
		// [1,2,3,7,9,10] yields range 1..3, single 7 and range 9..10.
		int p = 0;
		int qa = 0;
		for (int qb = qa + 1; qa < arr.length && qb < arr.length; ) {
			if (arr[qb] - arr[qa] == 1) {
				qa++;
				qb++;
				// A run reaching the end of the array is closed here, since the loop condition
				// fails next.
				if (qb >= arr.length) {
					head.add(arr[p]);
					tail.add(arr[qa]);
					System.out.println("连续到结尾了");
				}
			}
			else
			{
				// A break right after p means a run of one, emitted as a single; otherwise run
				// p..qa is emitted and scanning restarts at qb.
				if (qa - p == 0) {
					single.add(arr[p]);
					p++;
					qa++;
					qb = qa + 1;
				} else {
					head.add(arr[p]);
					tail.add(arr[qa]);
					p = qb;
					qa = p;
					qb = qa + 1;
				}
			}
		}
		// the last index is left over unless it closes the last range
		if (arr.length > 0 && (tail.isEmpty()
			|| tail.get(tail.size() - 1) != arr[arr.length - 1])) {
			// For [1,2,3,5] the loop ends with tail 3, so 5 is added here; a one-element array
			// reaches this point without entering the loop.
			single.add(arr[arr.length - 1]);
		}
		this.singleIndex = new int[single.size()];
		for (int i = 0; i < this.singleIndex.length; i++) {
			this.singleIndex[i] = single.get(i);
		}
		this.headIndex = new int[head.size()];
		for (int i = 0; i < this.headIndex.length; i++) {
			this.headIndex[i] = head.get(i);
		}
		this.tailIndex = new int[tail.size()];
		for (int i = 0; i < this.tailIndex.length; i++)
			this.tailIndex[i] = tail.get(i);
	}

	public int[] getSingleIndexs()
	{
		return this.singleIndex;
	}

	public int[] getAreaFromIndexs()
	{
		return this.headIndex;
	}

	public int[] getAreaToIndexs()
	{
		return this.tailIndex;
	}
}
