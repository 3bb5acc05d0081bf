/*
 * Path pieces shared by the file classes: share root, group folder prefix, and the joiner between
 * user ID and file name.
 */
package com.dalrilix.share.file;

import java.io.File;

public interface IFileString {
	public static final String SEPARATOR = File.separator;
	public static final String ROOTPATH = "Share" + File.separator;
	public static final String GROUP_HEAD = "G_";
	public static final String FILE_SEPARATOR = "_";

}
