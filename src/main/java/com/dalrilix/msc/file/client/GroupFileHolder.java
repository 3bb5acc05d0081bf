/*
 * Adds an optional IFileCodeHandler to DataIOHolder; handleError and handleFinish pass outcomes to
 * it and do nothing when no handler is set.
 */
package com.dalrilix.msc.file.client;

import com.dalrilix.msc.file.FileTransCode;
import com.dalrilix.msc.file.IFileCodeHandler;

public class GroupFileHolder extends DataIOHolder {

	private IFileCodeHandler handler;

	public IFileCodeHandler getHandler() {
		return handler;
	}

	public void setHandler(IFileCodeHandler handler) {
		this.handler = handler;
	}

	protected void handleError(FileTransCode code) {
		if (getHandler() != null) {
			getHandler().onError(code);
		}
	}

	protected void handleFinish() {
		if (getHandler() != null) {
			getHandler().onFinish();
		}
	}

}
