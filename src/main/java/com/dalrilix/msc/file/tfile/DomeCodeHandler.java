/*
 * Ignores start, progress, finish and error events; each callback body is empty, so it works as a
 * no-op default handler.
 */
package com.dalrilix.msc.file.tfile;

import com.dalrilix.msc.file.FileTransCode;
import com.dalrilix.msc.file.IFileCodeHandler;

public class DomeCodeHandler implements IFileCodeHandler {
	@Override
	public void onError(FileTransCode code) {
	}

	@Override
	public void onFinish() {
	}

	@Override
	public void onRatio(double ratio) {
	}

	@Override
	public void onStart() {
	}
}
