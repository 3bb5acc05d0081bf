/*
 * Pairing state of one point-to-point session: the sender and receiver nodes, each claimed by the
 * first node that asks for it, plus a queue whose packets are written to the receiver.
 */
package com.dalrilix.msc.file.server;

import com.dalrilix.msc.file.BData;
import com.dalrilix.util.thread.RunPipe;

public class SingleSessionBean {
	private FileServerNode sender = null;
	private FileServerNode receiver = null;
	private RunPipe<BData> queue4Send = new RunPipe<BData>(10);

	public FileServerNode getSender() {
		return sender;
	}

	public void setSender(FileServerNode sender) {
		this.sender = sender;
	}

	public FileServerNode getReceiver() {
		return receiver;
	}

	public void setReceiver(FileServerNode receiver) {
		this.receiver = receiver;
	}

	public RunPipe<BData> getQueue4Send() {
		return queue4Send;
	}

	public void setQueue4Send(RunPipe<BData> queue4Send) {
		this.queue4Send = queue4Send;
	}

}
