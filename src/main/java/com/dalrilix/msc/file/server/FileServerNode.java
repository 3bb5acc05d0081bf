/*
 * Handles one client connection of the file server and dispatches each received packet by command
 * to one of three relay modes, all keyed by session ID. Point-to-point transfers pair a sender and
 * a receiver in a SingleSessionBean and forward packets between them. Group byte data is broadcast
 * to every node registered in a GroupSession. Group files are uploaded as one batch into
 * GroupFileCacheHolder and later replayed to each receiver. Each handler first copies the packet's
 * session ID into sessionID, and onDisConnect later uses that value to stop the paired peers.
 */
package com.dalrilix.msc.file.server;

import com.dalrilix.msc.file.BData;
import com.dalrilix.msc.file.IFile;
import com.dalrilix.util.L;
import com.dalrilix.util.NameThread;
import com.dalrilix.util.net.pack.AbstractDataPack;
import com.dalrilix.util.server.ServerNode;
import com.dalrilix.util.thread.RunPipe;

import java.util.ArrayList;

public class FileServerNode extends ServerNode {

	/**
	 * Set by each command handler from the incoming packet, so it holds the session of the latest
	 * handled packet.
	 */
	public String sessionID;// 当前节点所在的会话ID

	/**
	 * Takes this node off the online set and, if it belongs to a point-to-point session, stops
	 * both the sender and the receiver so the peer does not stay connected alone; group sessions
	 * are not touched here.
	 */
	protected void onDisConnect() {
		FileServerNodeFactory.getIntance().offline(this);
		SingleSessionBeanHolder sbHolder = SingleSessionBeanHolder.getInstance();
		SingleSessionBean sb = sbHolder.find(sessionID);
		if (sb != null) {
			FileServerNode sender = sb.getSender();
			FileServerNode receiver = sb.getReceiver();
			if (sender != null) {
				sender.stopService();
			}
			if (receiver != null) {
				receiver.stopService();
			}
		}
	}

	/**
	 * Copies the raw packet into a BData and dispatches on its command; every P2P request,
	 * response, data and finish command goes through the same forwarding path, and unknown
	 * commands are only logged.
	 */
	public void onDataReceive(AbstractDataPack ap) {
		BData data = new BData();
		ap.cloneData(data);

		switch (data.getCommand()) {
		case IFile.CMD_TRANSFER_BYTES_REGIST:
			doRegist(data);
			break;
		case IFile.CMD_TRANSFER_FILE_SEND:
			doFileSend(data);
			break;
		case IFile.CMD_TRANSFER_FILE_RECEIVE:
			doFileReceive(data);
			break;
		case IFile.CMD_P2P_FILE_REQUEST:
			transferP2PFile(data);
			break;
		case IFile.RESP_P2P_FILE_REQUEST:
			transferP2PFile(data);
			break;
		case IFile.CMD_P2P_FILE_ACCEPT:
			transferP2PFile(data);
			break;
		case IFile.RESP_P2P_FILE_ACCEPT:
			transferP2PFile(data);
			break;
		case IFile.CMD_P2P_FILE_CONTINUE:
			transferP2PFile(data);
			break;
		case IFile.RESP_P2P_FILE_CONTINUE:
			transferP2PFile(data);
			break;
		case IFile.CMD_P2P_FILE_START:
			transferP2PFile(data);
			break;
		case IFile.CMD_P2P_FILE_DATA:
			transferP2PFile(data);
			break;
		case IFile.RESP_P2P_FILE_DATA:
			transferP2PFile(data);
			break;
		case IFile.CMD_P2P_FILE_FINISH:
			transferP2PFile(data);
			break;
		case IFile.RESP_P2P_FILE_FINISH:
			transferP2PFile(data);
			break;
		case IFile.CMD_TRANSFER_BYTES_DATA:// 一条消息就广播
			transferBytesData(data);
			break;
		case IFile.CMD_GROUP_FILE_SEND:
			doGroupFileSend(data);
			break;
		case IFile.CMD_GROUP_FILE_RECEIVE:
			doGroupFileReceive(data);
			break;
		default:
			L.info("    :UNKNOWN command:" + data.getCommand());
			break;
		}
	}

	/**
	 * 把数据块直接转发给同一会话中的对端FileNode，对端未连接时最多等待15秒
	 */
	private void transferP2PFile(BData data) {
		FileServerNode to = null;
		this.sessionID = data.getSessionID();
		SingleSessionBeanHolder sbHolder = SingleSessionBeanHolder.getInstance();
		SingleSessionBean sb = sbHolder.find(sessionID);
		// Packets for an unknown session are dropped without a reply.
		if (sb == null) {
			return;
		}
		final long timeout = 1000 * 15;
		// A sender forwards to the receiver and any other node forwards to the sender; a missing
		// peer is polled every 500 ms while t <= 15000, so up to 31 pauses or 15.5 s.
		if (sb.getSender() == this) {
			to = sb.getReceiver();

			long t = 0;
			int time = 500;
			while (to == null && t <= timeout) {
				L.pauseTime(time);
				t += time;
				to = sb.getReceiver();
			}

		} else {
			to = sb.getSender();

			long t = 0;
			int time = 500;
			while (to == null && t <= timeout) {
				L.pauseTime(time);
				t += time;
				to = sb.getSender();
			}

		}
		if (to == null) {
			// Removing the session through the holder also stops any node still attached to it.
			sbHolder.remove(sessionID);
			this.stopService();
			return;
		}

		to.getDataIO().writeData(data);
		sbHolder.refreshValidTime(sessionID);
	}

	private void doFileSend(BData data) {
		this.sessionID = data.getSessionID();
		BData resp = new BData();
		resp.setCommand(IFile.RESP_TRANSFER_FILE_SEND);

		SingleSessionBeanHolder sbHolder = SingleSessionBeanHolder.getInstance();
		SingleSessionBean sb = sbHolder.findOrCreate(sessionID);
		// The first node to send this command for a session becomes its sender; a different node
		// later gets status -1, a 500 ms pause after the reply, and is disconnected.
		if (sb.getSender() == null) {
			sb.setSender(this);
		}

		if (sb.getSender() != this) {
			resp.setStatus(-1);
			this.getDataIO().writeData(resp);
			L.pauseTime(500);
			this.stopService();
			return;
		}
		resp.setStatus(1);
		this.writeData(resp);
	}

	private void doFileReceive(BData data) {
		this.sessionID = data.getSessionID();
		SingleSessionBeanHolder sbHolder = SingleSessionBeanHolder.getInstance();
		SingleSessionBean sb = sbHolder.findOrCreate(sessionID);
		// Claims the receiver slot with the same first-come rule as doFileSend.
		if (sb.getReceiver() == null) {
			sb.setReceiver(this);
		}

		BData resp = new BData();
		resp.setCommand(IFile.RESP_TRANSFER_FILE_RECEIVE);

		if (sb.getReceiver() != this) {
			resp.setStatus(-1);
			this.writeData(resp);
			L.pauseTime(500);
			this.stopService();
			return;
		}
		resp.setStatus(1);
		this.writeData(resp);

		// After a successful claim a helper thread moves packets from the session's queue4Send to
		// this node, waiting up to 5000 ms per pop and 20 ms between rounds; it ends only when the
		// session can no longer be found, stopping this node.
		Thread tHelper = new NameThread() {
			public void run() {
				SingleSessionBeanHolder sbHolder = SingleSessionBeanHolder.getInstance();
				while (true) {
					SingleSessionBean sb = sbHolder.find(FileServerNode.this.sessionID);
					if (sb == null) {
						FileServerNode.this.stopService();
						return;
					}
					RunPipe<BData> queue = sb.getQueue4Send();
					BData fd = queue.pop(5000L);
					if (fd != null) {
						FileServerNode.this.writeData(fd);
						sbHolder.refreshValidTime(FileServerNode.this.sessionID);
					}
					L.pauseTime(20);
				}
			}
		};
		tHelper.start();

	}

	private void doGroupFileReceive(BData data) {
		GroupFileCacheHolder ch = GroupFileCacheHolder.getInstance();
		this.sessionID = data.getSessionID();
		ArrayList<BData> ab = ch.find(sessionID);

		BData resp = new BData();
		resp.setCommand(IFile.RESP_GROUP_FILE_RECEIVE);
		resp.setStatus(1);

		// Waits in 100 ms steps, up to 150 checks or 15 s, for an uploader to cache the batch for
		// this session.
		final long timeout = 1000 * 15;
		int time = 100;
		int t = 0;
		while (t < timeout && ab == null) {
			L.pauseTime(time);
			t += time;
			ab = ch.find(sessionID);
		}
		if (ab == null) {
			resp.setStatus(-1);
			this.writeData(resp);
			L.pauseTime(550);
			this.stopService();
			return;
		}

		// The reply carries the block count and, in its status field, the data length of the first
		// block; for example 3 cached blocks of 4096 bytes give batchCount 3 and status 4096.
		resp.setBatchCount(ab.size());
		resp.setStatus(ab.get(0).getData().length);
		this.writeData(resp);
		for (int i = 0; i < ab.size(); i++) {
			BData fd = ab.get(i);
			this.writeData(fd);
		}

		// Keeps the connection open 15 s after the last block is written, then stops.
		L.pauseTime(1000 * 15);
		this.stopService();
	}

	/**
	 * Reads one packet from this connection, returning null when the read fails.
	 */
	public AbstractDataPack readFromDataIO() {
		AbstractDataPack ap = new AbstractDataPack();
		if (!this.getDataIO().readData(ap)) {
			ap = null;
		}
		return ap;
	}

	private BData readBDataFromDataIO() {
		AbstractDataPack ap = readFromDataIO();
		if (ap == null) {
			return null;
		}

		BData fd = new BData();
		ap.cloneData(fd);
		return fd;
	}

	private void doGroupFileSend(BData data) {
		BData resp = new BData();
		resp.setCommand(IFile.RESP_GROUP_FILE_SEND);
		resp.setStatus(1);

		GroupFileCacheHolder ch = GroupFileCacheHolder.getInstance();
		this.sessionID = data.getSessionID();
		// Only one upload per session: if a batch is already cached, the uploader gets status -1
		// and is disconnected.
		if (ch.find(sessionID) != null) {
			resp.setStatus(-1);
			this.writeData(resp);
			this.stopService();
			return;
		}
		this.writeData(resp);

		ArrayList<BData> ab = new ArrayList<BData>();
		// Collects blocks in arrival order until one has index batchCount - 1; with batchCount 4
		// the block with index 3 completes the batch, which is then cached and the connection
		// closed. A failed read discards the partial batch.
		for (int i = 0; true; i++) {
			BData fd = readBDataFromDataIO();
			if (fd == null) {
				this.stopService();
				return;
			}

			ab.add(fd);
			if (fd.getIndex() == fd.getBatchCount() - 1) {
				ch.put(sessionID, ab);
				ch.refreshValidTime(sessionID);
				this.stopService();
				return;
			}
		}
	}

	@Override
	public void stopService() {
		// Also removes the node from the factory's online set, so each stop lowers the online
		// count.
		super.stopService();
		FileServerNodeFactory.getIntance().offline(this);
	}

	/**
	 * 把sender的数据发送广播到所有person成员
	 */
	private void transferBytesData(BData data) {
		sessionID = data.getSessionID();
		GroupSessionHolder sbHolder = GroupSessionHolder.getInstance();
		GroupSession sb = sbHolder.findOrCreate(sessionID);
		// A sender that has not registered joins the group on its first data packet.
		if (!sb.contains(this)) {
			sb.add(this);
		}

		// Iterates a copied array, so removing a failed member inside the loop leaves the
		// iteration intact; the sender and closed nodes are skipped, and a member whose write
		// fails is paused 500 ms, stopped and removed.
		FileServerNode[] node = sb.getAllNode();
		int count = node.length;
		boolean nodeClosed = false;
		for (int i = 0; i < count; i++) {
			nodeClosed = node[i].getDataIO().isClosed();
			boolean transSucc = false;
			if (this != node[i] && !nodeClosed) {
				transSucc = node[i].writeData(data);
				if (transSucc) {
					sbHolder.refreshValidTime(sessionID);
				} else {
					L.pauseTime(500);
					node[i].stopService();
					sb.remove(node[i]);
				}
			}
		}

	}

	private void doRegist(BData data) {
		sessionID = data.getSessionID();
		BData resp = new BData();
		resp.setCommand(IFile.RESP_TRANSFER_BYTES_REGIST);

		GroupSessionHolder sbHolder = GroupSessionHolder.getInstance();
		GroupSession sb = sbHolder.findOrCreate(sessionID);
		resp.setStatus(1);

		// Adding twice has no effect because GroupSession is a set; the reply status is always 1.
		sb.add(this);
		this.writeData(resp);

	}

}
