/*
 * Logging and thread helpers used everywhere: info prints a time-stamped line, pauseTime sleeps,
 * and waitObj / notifyObj wait on and wake a monitor. A notify that comes before the wait is kept
 * for the object, so a waiter never misses a result reported before it began to wait.
 */
package com.dalrilix.util;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.WeakHashMap;

public class L {
	private static final Map<Object, Boolean> signals = Collections.synchronizedMap(new WeakHashMap<Object, Boolean>());

	public static void info(String msg) {
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
		System.out.println(time + " " + msg);
	}

	public static void pauseTime(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static void waitObj(Object obj) {
		synchronized (obj) {
			while (signals.remove(obj) == null) {
				try {
					obj.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	public static void notifyObj(Object obj) {
		synchronized (obj) {
			signals.put(obj, Boolean.TRUE);
			obj.notifyAll();
		}
	}

}
