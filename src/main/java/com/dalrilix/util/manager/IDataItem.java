/*
 * An item a CommonManager keeps by key.
 */
package com.dalrilix.util.manager;

public interface IDataItem {
	public String getDisplayName();

	public String getKey();
}
