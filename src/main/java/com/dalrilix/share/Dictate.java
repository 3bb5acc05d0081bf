/*
 * Integer codes for the group-space file operations. Each operation has a CMD_ code and a RESLUT_
 * code that share the 0x0801 prefix and the same operation byte; only the last byte differs.
 */
package com.dalrilix.share;

public interface Dictate
{
	/**
	 * Shared upper half 0x0801 of every code declared below.
	 */
	public static final int RESLUT_HEAD  				= 0x08010000;
	
	//在组排空间删除文件的命令
	public static final int CMD_DEL_FILE 				= 0x08010101;
	/**
	 * Results for delete, rename and the two cancels end in 04; results for upload, download, file
	 * info and totals end in 02.
	 */
	public static final int RESLUT_DELFILE 				= 0x08010104;
	
	//在组排空间重命名文件的命令
	public static final int CMD_RENAME_FILE 			= 0x08010201;
	public static final int RESLUT_RENAME_FILE 			= 0x08010204;
	
	//上传文件的命令
	public static final int CMD_UPLOD_FILE 				= 0x08010301;
	public static final int RESLUT_UPLOAD_FILE 			= 0x08010302;
	
	//下载文件的命令
	public static final int CMD_DOWNLOAD_FILE 			= 0x08010401;
	public static final int RESLUT_DOWNLOAD_FILE 		= 0x08010402;
	
	//获取集体信箱的所有文件信息的命令
	public static final int CMD_FILEINFO_FILE 			= 0x08010501;
	public static final int RESLUT_FILEINFO 			= 0x08010502;
	
	// 取消文件下载的命令
	public static final int CMD_CANCELDOW_FILE 			= 0x08010601;
	public static final int RESLUT_CANCELDOW_FILE 		= 0x08010604;
	
	// 取消文件上传的命令
	public static final int CMD_CANCELUP_FILE 			= 0x08010701;
	public static final int RESLUT_CANCELUP_FILE 		= 0x08010704;
	
	//获取组排信息的命令
	public static final int CMD_GET_TOTAL 				= 0x08010801;
	public static final int RESLUT_GET_TOTAL 			= 0x08010802;
	
}
