/*
 * Manages one group's storage directory, ROOTPATH + "G_" + groupID + SEPARATOR, where each stored
 * file is named ownerID + "_" + file name. rename and delete rebuild that name and check with
 * isWithin that the resolved path stays inside the directory before touching the disk. Listing
 * goes through FileOperation, and size is summed from the directory's entries.
 */
package com.dalrilix.share.server;

import com.dalrilix.share.FileInfo;
import com.dalrilix.share.file.FileOperation;
import com.dalrilix.share.file.IFileString;

import java.io.File;
import java.io.IOException;

/**
 * 服务器的网盘文件功能分配类
 */
public class ServerDisponse implements IFileString{
	/** 空间ID **/
	public String groupID;
	/** 当前网盘所属的用户ID **/
	public String userID;

	public ServerDisponse(String groupID, String userID){
		this.groupID = groupID;
		this.userID = userID;
	}
	/**
	 * @return 返回目前网盘的所有文件列表对象
	 */
	public FileInfo[] getFileList(){
		String filepath = ROOTPATH+"G_"+groupID+SEPARATOR;
		return FileOperation.readAllFile(filepath);
	}

	/**
	 * 重命名指定文件. 考虑服务器上文件存储命名规范,修改后文件名也需要符合规范.
	 * @param ownerID 文件所有者ID
	 * @param oldFileName 旧名字
	 * @param newName 新名字
	 * @return 是否重命名成功
	 */
	public boolean rename(String ownerID,String oldFileName,String newName){
		String filepath = ROOTPATH+"G_"+groupID+SEPARATOR;
		File dir = new File(filepath);
		// For example, owner "u1" and name "a.txt" give ROOTPATH + "G_7" + SEPARATOR + "u1_a.txt"
		// for group "7".
		File file1 = new File(filepath+ownerID+"_"+oldFileName);
		if(file1.exists() && isWithin(dir, file1)){
			File newfile = new File(filepath+ownerID+"_"+newName);
			// The new name is checked too, so a name containing ".." cannot move the file out of
			// the group directory; the method then returns false without renaming.
			if(!isWithin(dir, newfile)){
				return false;
			}
			return file1.renameTo(newfile);
		}
		return false;
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links. The trailing separator
	 * stops "/root/G_10" from passing as inside "/root/G_1". An IOException counts as outside.
	 */
	private static boolean isWithin(File base, File file){
		try {
			String basePath = base.getCanonicalPath();
			if(!basePath.endsWith(File.separator)){
				basePath += File.separator;
			}
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 删除指定文件.
	 * @param owner		文件所有者ID
	 * @param remoteFile	文件名
	 * @return 是否删除成功
	 */
	public boolean delete(String owner,String remoteFile) {
		 String path = ROOTPATH+"G_"+groupID+SEPARATOR+owner+"_"+remoteFile;
		File file = new File(path);
		// Without the isWithin check, "../" in remoteFile could reach files outside the group
		// directory.
		if (file.exists() && isWithin(new File(ROOTPATH+"G_"+groupID+SEPARATOR), file)){
			return file.delete();
		}
		else{
			return false;
		}
	}

	/**
	 * Sums File.length of direct entries only, with no recursion; listFiles gives null when the
	 * directory is missing or not a directory, which yields 0.
	 */
	public long getPackageSize(){
		String path = ROOTPATH+"G_"+groupID;
		File file = new File(path);
		File[] child = file.listFiles();
		long size = 0;
		if(child == null){
			return size;
		}
		for(File sub: child){
			size+=sub.length();
		}
		return size;
	}
}
