/*
 * Callbacks for transfer progress: start, a ratio that FileReceiver computes as received over
 * total segments, finish, or an error code.
 */
package com.dalrilix.msc.file;

public interface IFileCodeHandler {
	public void onStart();

	public void onRatio(double ratio);

	public void onFinish();

	public void onError(FileTransCode result);

}
