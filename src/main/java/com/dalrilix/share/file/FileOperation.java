/*
 * Maps share requests onto the local disk under the relative Share directory: it creates that
 * root, lists the plain files of a folder as FileInfo values, and builds the path of a group
 * member's file. getGroupFile compares canonical paths so the group folder stays inside the root
 * and the file stays inside its group folder, throwing IllegalArgumentException otherwise.
 */
package com.dalrilix.share.file;

import com.dalrilix.share.FileInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FileOperation implements IFileString {

	/**
	 * Initial Share root path.
	 */
	public static void initSharePath() {
		File dir = new File(ROOTPATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * A missing path or a non-directory gives an empty array; subdirectories are skipped.
	 */
	public static FileInfo[] readAllFile(String filePath) {
		File dir = new File(filePath);
		if (!dir.isDirectory()) {
			return new FileInfo[0];
		}

		File[] file = dir.listFiles();

		ArrayList<FileInfo> list = new ArrayList<FileInfo>();

		for (int i = 0; i < file.length; i++) {
			if (file[i].isDirectory()) {
				continue;
			}
			list.add(new FileInfo(file[i]));
		}
		return list.toArray(new FileInfo[0]);
	}

	public static File getGroupFile(String groupID, String userID,
			String fileName) {
		String gp = ROOTPATH + IFileString.GROUP_HEAD + groupID + SEPARATOR;
		File gpPath = new File(gp);
		if (!isInside(new File(ROOTPATH), gpPath)) {
			throw new IllegalArgumentException("invalid group: " + groupID);
		}
		if (!gpPath.exists()) {
			gpPath.mkdirs();
		}
		// Files sit flat in the group folder as userID_fileName, e.g. group "3", user "7", file
		// "a.txt" give Share/G_3/7_a.txt.
		String path = gp + userID + FILE_SEPARATOR + fileName;
		File result = new File(path);
		if (!isInside(gpPath, result)) {
			throw new IllegalArgumentException("invalid file name: " + fileName);
		}
		return result;
	}

	private static boolean isInside(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			// The added separator keeps a sibling such as Share/G_3x from passing as inside
			// Share/G_3.
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return target.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside.
			return false;
		}
	}

}
