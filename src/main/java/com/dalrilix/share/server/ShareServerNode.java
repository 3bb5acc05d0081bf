/*
 * Handles one client connection of the share service: each received pack is copied into a
 * SharePack and processed on its own thread by onTask. onTask checks that the group path stays
 * under ROOTPATH, makes sure the group directory exists, then dispatches on the command and
 * replies with a SharePack carrying the matching result command. Uploads and downloads open a
 * separate server socket, send its address, port and session key, wait for the client to connect,
 * and keep the session in the shared ServerSessionManager while the transfer runs, so a later
 * cancel command can find it by key. On disconnect the factory's online count is decremented.
 */
package com.dalrilix.share.server;

import com.dalrilix.FileConfig;
import com.dalrilix.msc.file.BData;
import com.dalrilix.share.DataIOFactory;
import com.dalrilix.share.Dictate;
import com.dalrilix.share.FileInfo;
import com.dalrilix.share.FileInfoConverter;
import com.dalrilix.share.SharePack;
import com.dalrilix.share.entry.ShareServer;
import com.dalrilix.share.file.FileOperation;
import com.dalrilix.share.file.FileServerSession;
import com.dalrilix.share.file.IFileString;
import com.dalrilix.share.file.ServerSessionManager;
import com.dalrilix.util.NameThread;
import com.dalrilix.util.net.io.IDataIO;
import com.dalrilix.util.net.pack.AbstractDataPack;
import com.dalrilix.util.server.ServerNode;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;

/**
 * 网盘业务
 * 
 * 
 */
public class ShareServerNode extends ServerNode implements Dictate {

	// 文件会话管理
	private ServerSessionManager ssm = ServerSessionManager.getInstance();

	@Override
	public void onDataReceive(final AbstractDataPack pack) {
		// 在新线程中处理.
		new NameThread() {
			// One thread per pack lets a long transfer block while a cancel pack on the same
			// connection is still handled.
			@Override
			public void run() {
				// 克隆数据包后再处理.
				SharePack data = new SharePack();
				pack.cloneData(data);
				onTask(data);
			}
		}.start();

	}

	@Override
	protected void onDisConnect() {
		UpdataServerNodeFactory factory = UpdataServerNodeFactory.getInstance();
		// Locks the same monitor as the factory's synchronized creadServerNode, so the increment
		// there and this decrement do not interleave.
		synchronized (factory) {
			factory.online--;
		}
	}

	/**
	 * 封装写出数据方法
	 * 
	 * @param data
	 */
	private boolean writeData(BData data) {
		// Returns false when no data IO is set; callers ignore the result.
		if (getDataIO() == null) {
			return false;
		}
		return getDataIO().writeData(data);
	}

	/**
	 * 解析数据方法
	 * 
	 * @param data
	 *            解析的原始数据
	 */
	private void onTask(SharePack data) {

		String groupId = data.getGroupID();
		String userId = data.getUserID();
		// Rejects a groupId that escapes ROOTPATH, for example "x/../../y" resolving to
		// ROOTPATH/../y. No reply is sent in that case.
		if (!isWithin(new File(IFileString.ROOTPATH),
				new File(IFileString.ROOTPATH + "G_" + groupId))) {
			return;
		}
		// Must run before ServerDisponse is used, so the group directory exists or has been
		// renamed from its old unprefixed name.
		checkDir(groupId);
		ServerDisponse sd = new ServerDisponse(groupId, userId);
		switch (data.getCommand()) {
		// 删除文件
		case CMD_DEL_FILE: {
			String fileName = data.getDelFileName(); // 得到要删除的文件名
			String ownerID = data.getFileOwnerID();
			boolean del = sd.delete(ownerID, fileName);

			SharePack resp = new SharePack();
			resp.setCommand(RESLUT_DELFILE);
			resp.setDelDisponse(del);
			writeData(resp);

			break;
		}

		// 重命名
		case CMD_RENAME_FILE: {
			String oldFileName = data.getOldName();
			String newFileName = data.getNewName();
			String ownerID = data.getFileOwnerID();
			boolean succ = sd.rename(ownerID, oldFileName, newFileName);

			SharePack resp = new SharePack();
			resp.setCommand(RESLUT_RENAME_FILE);
			resp.setReNameFileDis(succ);
			writeData(resp);

			break;
		}

		// 上传文件
		case CMD_UPLOD_FILE: {

			String fileName = data.getUploadFile(); // 得到要上传的文件名

			// Upload stores the file under the sender's userId, while download takes the owner
			// from the pack.
			File f = FileOperation.getGroupFile(groupId, userId, fileName);
			if (!isWithin(new File(IFileString.ROOTPATH), f)) {
				return;
			}
			// 上传的文件会话建立
			FileServerSession fs = new FileServerSession(f);

			DataIOFactory factory = new DataIOFactory(ShareServer.SHARE_IP);
			ServerSocket socket = factory.bind(); // 创建文件Socket
			SharePack resp = new SharePack();
			resp.setServerAddress(ShareServer.SHARE_IP, socket.getLocalPort());
			resp.setSessionID(fs.getKey());
			resp.setCommand(RESLUT_UPLOAD_FILE);

			// The reply must go out before accept, because accept blocks until the client connects
			// and the client only learns the port from this reply.
			writeData(resp);

			IDataIO io = factory.accept(socket);
			if (io == null) {
				return;
			}
			fs.setDataIO(io);

			// The session is registered only while the transfer runs and removed on either
			// outcome; CMD_CANCELUP_FILE looks it up by the key sent above.
			ssm.put(fs); // 登记会话
			boolean b = fs.upFile(); // 执行上传文件的方法，上传文件在该方法中实现
			ssm.removeItem(fs);
			// A failed upload cancels the session and deletes the partly written file; a failed
			// download leaves the file in place.
			if (!b) {
				fs.cancel();
				f.delete();
			}
			break;
		}

		// 下载文件
		case CMD_DOWNLOAD_FILE: {
			String remoteFile = data.getDownFileName(); // 得到要下载的文件名
			String ownerID = data.getFileOwnerID();

			File f = FileOperation
					.getGroupFile(groupId, ownerID, remoteFile);
			if (!isWithin(new File(IFileString.ROOTPATH), f)) {
				return;
			}
			FileServerSession fs = new FileServerSession(f);
			// 创建文件Socket
			DataIOFactory factory = new DataIOFactory(ShareServer.SHARE_IP);
			ServerSocket socket = factory.bind();

			SharePack resp = new SharePack();
			resp.setServerAddress(ShareServer.SHARE_IP, socket.getLocalPort());
			resp.setSessionID(fs.getKey());
			resp.setCommand(RESLUT_DOWNLOAD_FILE);

			writeData(resp);
			IDataIO io = factory.accept(socket);
			if (io == null) {
				return;
			}
			fs.setDataIO(io);
			ssm.put(fs);
			boolean b = fs.downFile();
			ssm.removeItem(fs);
			if (!b) {
				fs.cancel();
			}
			break;
		}

		// 获取文件列
		case CMD_FILEINFO_FILE: {
			FileInfo[] ff = sd.getFileList();
			// The FileInfo objects are converted to strings before they are sent.
			String[] infos = FileInfoConverter.objectTOStringArray(ff);
			SharePack resp = new SharePack();
			resp.setCommand(RESLUT_FILEINFO);
			resp.setFileInfoArr(infos);

			writeData(resp);
			break;
		}
		// 取消下载文件
		case CMD_CANCELDOW_FILE: {
			String sessionID = data.getSessionID(); // 获取客户端的session唯一识别码
			boolean b = false;
			// Gives null for an unknown or already finished session, and the client is then told
			// false.
			FileServerSession fss = ssm.removeByKey(sessionID); // 根据唯一识别码移除相应的session
			if (fss != null) {
				b = fss.cancel();
			}
			SharePack resp = new SharePack();
			resp.setCommand(RESLUT_CANCELDOW_FILE);
			resp.setCancel(b);
			writeData(resp);
			break;
		}
		// 取消上传文件
		case CMD_CANCELUP_FILE: {
			String sessionID = data.getSessionID();
			boolean b = false;
			FileServerSession fss = ssm.removeByKey(sessionID);
			if (fss != null) {
				b = fss.cancel();
			}

			SharePack resp = new SharePack();
			resp.setCommand(RESLUT_CANCELUP_FILE);
			resp.setCancel(b);
			writeData(resp);
			break;
		}
		// 得到空间总数、文件总数
		case CMD_GET_TOTAL: {
			SharePack resp = new SharePack();
			resp.setCommand(RESLUT_GET_TOTAL);
			// Totals come from FileConfig values, not from the disk.
			resp.setShareTotal(FileConfig.SHARE_GROUP_TOTAL);
			resp.setFileTotal(FileConfig.SHARE_FILE_TOTAL);
			writeData(resp);
			break;
		}
		}
	}

	// --------------------------------------------------------

	// 确保空间目录存在，旧命名的目录改为"G_"前缀
	private static void checkDir(String groupId) {
		// Renames an old directory named by the bare groupId to the "G_" form when it exists under
		// ROOTPATH, otherwise creates the new one; renameTo and mkdirs results are not checked.
		String now = IFileString.ROOTPATH+"G_"+groupId;
		File nowFile = new File(now);
		if(nowFile.exists()){
			return;
		}
		else{
			String old = IFileString.ROOTPATH+groupId;
			File oldFile = new File(old);
			
			if(oldFile.exists() && isWithin(new File(IFileString.ROOTPATH), oldFile)){
				oldFile.renameTo(nowFile);
			}
			else{
				nowFile.mkdirs();
			}
		}
		
	}
	
	/**
	 * Same check as in ServerDisponse: canonical paths plus a trailing separator, so a sibling
	 * like "G_10" does not match base "G_1".
	 */
	private static boolean isWithin(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath += File.separator;
			}
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	public static void main(String[] args) {
		checkDir("1001");
	}

}
