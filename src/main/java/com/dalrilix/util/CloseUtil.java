/*
 * Closes each non-null resource, ignoring failures.
 */
package com.dalrilix.util;

import java.io.Closeable;

public class CloseUtil {

	public static void close(Closeable... items) {
		for (Closeable item : items) {
			if (item == null)
				continue;
			// Each failure is only logged, so one item that throws never stops the later items
			// from being closed.
			try {
				item.close();
			} catch (Exception e) {
				L.info("    :CloseUtil.close " + e);
			}
		}
	}

}
