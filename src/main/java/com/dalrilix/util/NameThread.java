/*
 * A thread named after the class that extends it, so thread dumps and logs show whose work it is.
 */
package com.dalrilix.util;

public class NameThread extends Thread {

	public NameThread() {
		setName(getClass().getName() + "-" + getId());
	}

}
