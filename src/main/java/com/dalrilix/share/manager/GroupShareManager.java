/*
 * Client for a group share server. The constructor opens one TCP control connection; each
 * operation stamps a SharePack with a command code and the current group and user IDs, writes it,
 * and blocks for one reply with a 10000 timeout. Downloads and uploads take a session ID and
 * server address from that reply, open a second connection, and run a FileClientSession on it,
 * registered in the shared ClientSessionManager under the file name so cancel and getSpeed calls
 * can find it. Replies are matched to requests only by order on the single connection. setGroupId
 * and setUserId should be called before requests, since makeBData copies whatever they hold, null
 * by default.
 */
package com.dalrilix.share.manager;

import com.dalrilix.msc.file.IFileCodeHandler;
import com.dalrilix.share.DataIOFactory;
import com.dalrilix.share.Dictate;
import com.dalrilix.share.FileInfo;
import com.dalrilix.share.FileInfoConverter;
import com.dalrilix.share.SharePack;
import com.dalrilix.share.client.IGroupShareManager;
import com.dalrilix.share.entry.ShareServer;
import com.dalrilix.share.file.ClientSessionManager;
import com.dalrilix.share.file.FileClientSession;
import com.dalrilix.util.net.io.DataIO;
import com.dalrilix.util.net.io.IDataIO;
import com.dalrilix.util.net.io.TcpConnector;

import java.io.File;
import java.net.InetSocketAddress;

/**
 * @GroupShareManager.java
 * @description 小组分享管理.
 */
public class GroupShareManager implements IGroupShareManager, Dictate {

	private String groupId = null;
	private String userId = null;
	private DataIO dataIO = null;
	private ClientSessionManager csm;
	private IFileCodeHandler codeHandler;

	/**
	 * constructor method.
	 * 
	 * @param ip
	 * @param port
	 * @throws Exception
	 */
	public GroupShareManager(String ip, int port) throws Exception {
		csm = ClientSessionManager.getInstance();
		InetSocketAddress is = new InetSocketAddress(ip, port);
		dataIO = TcpConnector.getDataIO(is);
		if (dataIO == null) {
			throw new Exception("connect error, ip = " + ip + "  port = "
					+ port);
		}
	}

	/**
	 * A null pack is not sent; callers ignore this result and find out through read.
	 */
	private boolean write(SharePack data) {
		if (data == null) {
			return false;
		}
		return dataIO.writeData(data);
	}

	/**
	 * 所有的读取都是阻塞读取
	 */
	private SharePack read() {
		// A failed or timed-out read yields null, which every caller turns into an empty array,
		// zeros or false.
		SharePack data = new SharePack();
		if (!dataIO.readData(data, 10000)) {
			data = null;
		}
		return data;
	}

	/**
	 * Reuses the given pack or creates one, overwriting its command, group and user fields.
	 */
	private SharePack makeBData(SharePack data, int command) {
		if (data == null) {
			data = new SharePack();
		}
		data.setCommand(command);
		data.setGroupID(groupId);
		data.setUserID(userId);
		return data;
	}

	@Override
	public long[] getTotalInfo() {
		SharePack data = makeBData(null, CMD_GET_TOTAL);
		write(data);
		SharePack resp = read();
		if (resp == null) {
			// No reply gives {0, 0}; otherwise index 0 is the share total and index 1 the file
			// total.
			return new long[2];
		}
		long group = resp.getShareTotal();
		long file = resp.getFileTotal();
		return new long[] { group, file };
	}

	@Override
	public FileInfo[] getFileList() {
		SharePack data = makeBData(null, CMD_FILEINFO_FILE);
		write(data);
		SharePack resp = read();
		if (resp == null) {
			return new FileInfo[0];
		}
		String[] infos = resp.getFileInfoArr();
		FileInfo[] ff = FileInfoConverter.stringTOObjectArray(infos);
		return ff;
	}

	@Override
	public boolean delete(String ownerID, String fileName) {
		SharePack data = makeBData(null, CMD_DEL_FILE);
		data.setDelFileName(fileName);
		data.setFileOwnerID(ownerID);
		write(data);
		SharePack resp = read();
		if (resp == null) {
			return false;
		}
		boolean del = resp.getDelDisponse();
		return del;
	}

	@Override
	public boolean download(String fileOwner, String fileName, File saveFile) {
		SharePack data = makeBData(null, CMD_DOWNLOAD_FILE);
		data.setDownFileName(fileName);
		data.setFileOwnerID(fileOwner);
		write(data);
		SharePack resp = read();
		if (resp == null) {
			return false;
		}

		String sessionID = resp.getSessionID();
		InetSocketAddress address = resp.getServerAddress();
		// The file bytes travel on a separate connection to the address the server returned, not
		// on the control connection.
		DataIOFactory factory = new DataIOFactory(ShareServer.SHARE_IP);
		IDataIO io = factory.connect(address);
		if (io == null) {
			return false;
		}

		FileClientSession fs = new FileClientSession(codeHandler, sessionID,
				saveFile);
		fs.setDataIO(io);
		// A second download under a file name already registered is refused before any transfer
		// starts, and its connection closed.
		if (!csm.put(fileName, fs)) {
			io.close();
			return false;
		}

		// Blocks until the transfer ends; the entry is removed afterwards so the name can be used
		// again.
		boolean b = fs.startDownFile();
		csm.remove(fileName);
		return b;
	}

	@Override
	public boolean cancelDownFile(String fileName) {
		// Removing first means a repeated cancel for the same name finds nothing and returns
		// false; the server drops its session before fcs.cancel wakes the blocked download,
		// whose own remove finds nothing.
		FileClientSession fcs = csm.remove(fileName);
		if (fcs == null) {
			return false;
		}
		SharePack data = makeBData(null, CMD_CANCELDOW_FILE);
		// The server learns which transfer to drop from the session's key, the session ID it
		// handed out.
		data.setSessionID(fcs.getKey());
		write(data);

		SharePack resp = read();
		fcs.cancel();
		if (resp == null) {
			return false;
		}
		return resp.getCancel();
	}

	@Override
	public boolean upload(File file) {
		SharePack data = makeBData(null, CMD_UPLOD_FILE);
		// Only the bare file name is sent; the reply says where to upload.
		data.setUploadFile(file.getName());
		write(data);

		SharePack resp = read();
		if (resp == null) {
			return false;
		}

		String sessionID = resp.getSessionID();
		InetSocketAddress address = resp.getServerAddress();
		DataIOFactory factory = new DataIOFactory(ShareServer.SHARE_IP);
		IDataIO io = factory.connect(address);
		if (io == null) {
			return false;
		}

		FileClientSession fs = new FileClientSession(codeHandler, sessionID,
				file);
		fs.setDataIO(io);
		// Keyed by bare file name, so two files with the same name from different folders cannot
		// upload at the same time.
		if (!csm.put(file.getName(), fs)) {
			io.close();
			return false;
		}

		boolean b = fs.startUpFile();
		csm.remove(file.getName());
		return b;
	}

	@Override
	public boolean cancelUpFile(String fileName) {
		FileClientSession fcs = csm.remove(fileName);
		if (fcs == null) {
			return false;
		}
		SharePack data = makeBData(null, CMD_CANCELUP_FILE);
		data.setSessionID(fcs.getKey());
		write(data);

		SharePack resp = read();
		fcs.cancel();
		if (resp == null) {
			return false;
		}
		return resp.getCancel();
	}

	@Override
	public boolean rename(String owner, String oldName, String newName) {
		SharePack data = makeBData(null, CMD_RENAME_FILE);
		data.setOldName(oldName);
		data.setNewName(newName);
		data.setFileOwnerID(owner);
		write(data);
		SharePack resp = read();
		if (resp == null) {
			return false;
		}
		// True when the server reports the rename done; no reply gives false.
		return resp.getReNameFileDis();
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public void closeService() {
		// Closes only the control connection; each transfer connection is closed by its own
		// session.
		this.dataIO.close();
	}

	@Override
	public void setCodeHandler(IFileCodeHandler codeHandler) {
		this.codeHandler = codeHandler;
	}

	@Override
	public int getSpeed(String fileName) {
		// -1 when nothing is registered under that name, the same value a session returns before
		// its transfer starts.
		FileClientSession fcs = csm.get(fileName);
		if (fcs == null) {
			return -1;
		}

		return fcs.getSpeed();
	}
}
