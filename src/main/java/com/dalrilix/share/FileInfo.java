/*
 * Holds one stored file's description: name, owner, size, extension, last-update text and an
 * integrity flag. The File constructor derives these from a disk file named owner_name, split at
 * the first underscore. The no-arg constructor keeps the field defaults until setters overwrite
 * them, which is how FileInfoConverter rebuilds records from strings. getFileInfo flattens the
 * fields to text for transfer, and toString flattens them for printing.
 */
package com.dalrilix.share;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

/**
 * <p>文件信息类，这个类中存储了文件的所有信息。</p>
 */

public class FileInfo 
{
	/**
	 * 文件的名称
	 */
	private String name ="abc.txt";
	
	/**
	 * 文件的所有者
	 */
	private String owner = "1000018";
	
	/**
	 * 文件的大小，以字节(byte)为单位
	 */
	private long size = 1024;
	
	/**
	 * 文件的类型
	 */
	private String type = "txt";
	
	/**
	 * 最后一次更新时间
	 */
	private String updateTime = "2008-05-23 13:06:25";

	/**
	 * 文件是否完整，当文件在上传的时候，这个属性被用到。
	 */
	private boolean integrate = true;
	
	/** 构造函数。
	 */
	public FileInfo( )
	{
		
	}
	
	/**
	 * <p>初始化一个文件信息(FileInfo)对象。</p>
	 * <p>在类的初始化过程中，这个方法组合了getFileName()方法。</p>
	 * @param file 指定的文件参数
	 */
	public FileInfo(File file)
	{
		// getFileName runs on the raw disk name, so the stored name loses the owner prefix.
		setName(getFileName(file.getName()));
		setIntegrate(true);
		// Owner is cut from the raw disk name, not from the already stripped name field.
		setOwner(getFileOwner(file.getName()));
		setSize(file.length());
		// getFileType reads the name field, so it must run after setName.
		setType(getFileType());
		// lastModified is milliseconds since the epoch, rendered in the default locale's date-time
		// style.
		setUpdateTime(formatDate(file.lastModified()));
	}
	
	/**
	 * <p>getFileName()方法是一个转型方法，它把文件名称中的用户ID和下划线去掉了。</p>
	 * <p>用来获得文件的名称，例如，
	 * 实际在硬盘上存储的文件名字是File_f.jpg
	 * 本方法返回的值是f.jpg</p>
	 * @param srcFileName 硬盘上的文件名称
	 * @return 返回目标文件名称
	 */
	private String getFileName(String srcFileName){
		// Example: "1001_f.jpg" gives "f.jpg". With no underscore, indexOf returns -1, so the
		// whole name is kept.
		return srcFileName.substring( srcFileName.indexOf( "_" ) + 1 );
	}
	
	/**
	 * 返回文件的用户ID
	 * @param srcFileName 硬盘上的文件名称
	 * @return 返回文件的用户ID
	 */
	private String getFileOwner(String srcFileName){
		// Example: "1001_f.jpg" gives "1001". A name without an underscore makes substring(0, -1)
		// throw StringIndexOutOfBoundsException, so the File constructor fails.
		return srcFileName.substring(0, srcFileName.indexOf("_"));
	}
    
	/**
	 * <p>将各个属性构造成一个String数组</p>
	 * <p>方法中的每一个元素对应一个数据属性：
	 * name,owner,type,updateTime,size,integrate,
	 * 每个属性的位置应该与上述的对应。</p>
	 * <p>public String[] getFileInfo();</p>
	 * @return 返回一个String[]
	 */
	public String[] getFileInfo(){
        try {
        	// Slot order matches FileInfoConverter.objectTOStringArray, so both flattenings
        	// produce the same six-slot layout.
        	return  new String[] {name,owner,type,updateTime,
        									String.valueOf(size),String.valueOf(integrate)};
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return null;
	}
	
    /**
     * <p>返回文件的扩展名</p>
     * @return 文件的扩展名
     */
    private String getFileType(){
    	// lastIndexOf takes the final dot, so "a.tar.gz" yields "gz", and a name ending in a dot
    	// yields an empty string.
    	int point = name.lastIndexOf(".");
    	if(point == -1) return ""; // 没有扩展名
    	return name.substring(point + 1);
    }
    
	/**
	 * <p>该方法用来返回文件的名称</p>
	 * <p>public String getName()</p>
	 * @return 返回文件的名称
	 */
	public String getName() 
	{
		return name;
	}

	/**
	 * <p>该方法用来返回文件的所有者用户名称</p>
	 * <p>public String getOwner()</p>
	 * @return 返回文件的所有者用户名称
	 */
	public String getOwner() 
	{
		return owner;
	}

	/**
	 * <p>该方法用来返回文件的大小</p>
	 * <p>public long getSize()</p>
	 * @return 返回文件的大小(单位字节)
	 */
	public long getSize() 
	{
		return size;
	}

	/**
	 * <p>该方法用来返回文件的扩展名称</p>
	 * <p>public String getType()</p>
	 * @return 返回文件的扩展名称
	 */
	public String getType() 
	{
		return type;
	}

	/**
	 * <p>该方法用来返回文件的最后更新时间</p>
	 * <p>public String getUpdateTime()</p>
	 * @return 返回文件的最后更新时间
	 */
	public String getUpdateTime() 
	{
		return updateTime;
	}

	/**
	 * <p>该方法用来返回文件的完整性，只有上传文件的返回结果中使用</p>
	 * <p>public boolean isIntegrate()</p>
	 * @return 返回文件的完整性
	 */
	public boolean isIntegrate() 
	{
		return integrate;
	}
	
	/**
	 * <p>该方法用来设置一个文件的完整性，只有上传文件的返回结果中使用</p>
	 * <p>public void setIntegrate(boolean b)</p>
	 * @param b,需要设置信。
	 */
	public void setIntegrate(boolean b) 
	{
		integrate = b;
	}
	
	/**
	 * <p>该方法用来设置文件的名称</p>
	 * <p>public void setName(String name)</p>
	 * @param name,需要设置信。
	 */
	public void setName( String name ) 
	{
		this.name = name;
	}

	/**
	 * <p>该方法用来设置文件的所有者</p>
	 * <p>public void setOwner( String owner )</p>
	 * @param owner,需要设置信。
	 */
	public void setOwner( String owner ) 
	{
		this.owner = owner;
	}
	
	/**
	 * <p>该方法用来设置文件的大小</p>
	 * <p>public void setSize( long size )</p>
	 * @param size,需要设置信。
	 */
	public void setSize( long size ) 
	{
		this.size = size;
	}

	/**
	 * <p>该方法用来设置文件的扩展名</p>
	 * <p>public void setType( String type )</p>
	 * @param type,需要设置信。
	 */
	public void setType( String type ) 
	{
		this.type = type;
	}
	
	/**
	 * <p>该方法用来设置文件的最后更新时间</p>
	 * <p>public void setUpdateTime( String updateTime )</p>
	 * @param updateTime,需要设置信。
	 */
	public void setUpdateTime( String updateTime ) 
	{
		this.updateTime = updateTime;
	}

	/**
	 * <p>格式化时间。</p>
	 * @param dl 任意的长整形
	 * @return 返回日期格式化后的字符串。
	 */
	public static String formatDate(long dl){
		// Creates a formatter on each call. Output depends on the default locale and time zone, so
		// the same millisecond value can render differently on another machine.
		DateFormat df = DateFormat.getDateTimeInstance();
		return  df.format(new Date(dl));
	}
	
	/**
	 * <p>将类中属性即相应的值转换成字符串并输出</p>
	 * @return 反回文件信息的字符描述形式
	 */
	public String toString(){
		// The field order here differs from getFileInfo and the converter, so this text cannot be
		// parsed back through them.
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("name = " + name + "  ");
		strBuff.append("size = " + size + "  ");
		strBuff.append("owner = " + owner + "  ");
		strBuff.append("type = " + type + "  ");
		strBuff.append("integrate = " + integrate + "  ");
		strBuff.append("updateTime = " + updateTime + "  ");
		return strBuff.toString();
	}
	
}
