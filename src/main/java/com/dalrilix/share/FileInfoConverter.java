/*
 * Converts FileInfo arrays to one string array and back, using six consecutive slots per file in
 * the order name, owner, type, updateTime, size, integrate. The two methods undo each other only
 * while both keep this layout.
 */
package com.dalrilix.share;

/**
 * <p>用来转换对象数据和字符串格式数据</p>
 */

public class FileInfoConverter 
{
	/**
	 * Number of slots per file. Every index offset in both methods assumes this count.
	 */
	public static final int SEGMENT_COUNT = 6;
	
	/**
	 * <P>从对象数据中获取字符串格式的数据</P>
	 * <p>String[] objectTOStringArray(FileInfo[] fs)</p>
	 * @param fs 对象数据,FileInfo[]类型的.
	 * @return 返回String[]类型的，字符串格式对象。
	 */
	public static String[] objectTOStringArray(FileInfo[] fs)
	{
		String[] arr = new String[fs.length * SEGMENT_COUNT];
		for(int i = 0; i < fs.length; i++)
		{
			arr[i * SEGMENT_COUNT + 0] = fs[i].getName();
			arr[i * SEGMENT_COUNT + 1] = fs[i].getOwner();
			arr[i * SEGMENT_COUNT + 2] = fs[i].getType();
			arr[i * SEGMENT_COUNT + 3] = fs[i].getUpdateTime();
			arr[i * SEGMENT_COUNT + 4] = (fs[i].getSize() + "");
			arr[i * SEGMENT_COUNT + 5] = (fs[i].isIntegrate() + "");
		}
		
		return arr;
	}
	
	/**
	 * <P>从字符串格式的数据中获取对象数据。</P>
	 * <p>FileInfo[] stringTOObjectArray(String[] ss)</p>
	 * @param ss 字符串格式数据
	 * @return 返回对象FileInfo对象数组。
	 */
	public static FileInfo[] stringTOObjectArray(String[] ss)
	{
		// Integer division drops a trailing partial group: 13 strings give 2 records, and the last
		// string is ignored.
		FileInfo[] fs = new FileInfo[ss.length / SEGMENT_COUNT];
		for(int i = 0; i < fs.length; i++)
		{
			fs[i] = new FileInfo();
			fs[i].setName(ss[i * SEGMENT_COUNT + 0]);
			fs[i].setOwner(ss[i * SEGMENT_COUNT + 1]);
			fs[i].setType(ss[i * SEGMENT_COUNT + 2]);
			fs[i].setUpdateTime(ss[i * SEGMENT_COUNT + 3]);
			// Long.parseLong throws NumberFormatException on a non-numeric size slot, which aborts
			// the whole conversion.
			fs[i].setSize(Long.parseLong(ss[i * SEGMENT_COUNT + 4]));
			fs[i].setIntegrate(Boolean.parseBoolean(ss[i * SEGMENT_COUNT + 5]));
		}
		
		return fs;
	}
}
