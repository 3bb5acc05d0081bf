/*
 * Declares the client-side operations on a group share space: capacity query, file listing,
 * upload, download, rename, delete, cancelling an upload or download, closing the service and
 * installing a file-code handler. The mutating operations and both cancels report success as a
 * boolean rather than throwing. Download, rename and delete name a file by its owner ID plus its
 * server-side name. The cancel methods and getSpeed take only a file name. Instances come from
 * ShareManagerFactory, which fixes the server address, group and user before any call.
 */
package com.dalrilix.share.client;

import com.dalrilix.msc.file.IFileCodeHandler;
import com.dalrilix.share.FileInfo;

import java.io.File;

/**
 * <p>文件传送代理接口。</p>
 * <p>调用包描述如下：</p>
 * <p> 首先获得一个IGroupShareManager实例</p>
 * <pre>
 *   IGroupShareManager client = ShareManagerFactory.getShareManager(
 *   	"127.0.0.1", 50300, "01", "1001");
 *   </pre>
 *   <p>参数如下：</p>
 *   <p>1,服务器IP地址</p>
 *   <p>2,服务器的端口,例如:50300</p>
 *   <p>3,组的ID,例如:01</p>
 *   <p>4,用户的ID</p>
 *   <p>获得文件列表</p>
 *   <pre>
 *   FileInfo[] infos = client.getFileList();
 *   </pre>
 *   <p>上传文件。</p>
 *   <pre>boolean upload = client.upload(new File("D:/_Tiger_0.doc"));</pre>
 *   <p>下载一个其他人的文件到本机。</p>
 *   <pre>boolean download = client.download( "1001", "_Tiger_0.doc",
 *   		new File("D:/_Tiger_0.doc") );</pre>
 *   <p>删除一个文件。</p>
 *   <pre>boolean delete = client.delete("1001", "_Tiger_0.doc");</pre>
 *   <p> 重命名一个文件。</p>
 *   <pre>boolean rename = client.rename( "1001", "_Tiger_0.doc", "_Tiger_1.doc" );</pre>
 *   <p>取消一个正在进行的上传文件动作</p>
 *   <pre>boolean cancelSucc = client.cancelUpFile( "_Tiger_0.doc" );</pre>
 *   <p>服务调用完毕，关闭服务，释放资源。</p>
 *   <pre>client.closeService();</pre>
 */
public interface IGroupShareManager
{
	/**
	 * 获得存储信息
	 * 
	 * @return 返回存储信息，第一个long是总容量，第二个long是已用的容量。
	 */
	public long[] getTotalInfo();
	
	/**
	 * 获得文件列表
	 * 
	 * @return 返回文件模型数组
	 */
	public FileInfo[] getFileList();
	
	/**
	 * <p>上传文件</p>
	 * @param srcFile 要上传的文件
	 * @return 操作是否成功
	 */
	public boolean upload(File srcFile);
	
	/**
	 * 下载文件
	 * @param fileOwner 目标服务器上的文件的所有者ID
	 * @param srcFileName 目标服务器上的文件名称
	 * @param outFile 文件在本机上名称
	 * @return 是否成功执行了下载动作
	 */
	public boolean download(String fileOwner, 
			String srcFileName, File outFile);
	
	/**
	 * <p>重命名一个文件</p>
	 * @param fileOwner 文件的所有者ID
	 * @param srcName 文件在服务器的名称
	 * @param desName 服务器上文件新的名称
	 * @return 操作是否成功
	 */
	public boolean rename(String fileOwner, String srcName,
			String desName);
	
	/**
	 * 删除一个文件
	 * @param fileOwner 文件的所有者ID
	 * @param srcName 服务器上的源文件名称
	 * @return 操作是否成功
	 */
	public boolean delete(String fileOwner, String srcName);
	
	/**
	 * 取消上传一个文件
	 * @param name 取消上传的文件
	 * @return 操作是否成功
	 */
	public boolean cancelUpFile(String name);
	
	/**
	 * 取消下载一个文件
	 * @param name 取消下载的文件
	 * @return 操作是否成功
	 */
	public boolean cancelDownFile(String name);
	
	/**
	 * <p>关闭服务</p>
	 */
	public void closeService();
	
	/**
	 * 设置文件处理代理类
	 * @param handler 处理的代理类
	 */
	public void setCodeHandler(IFileCodeHandler handler);
	
	/**
	 * Keyed by file name like the cancel methods. Nothing in this interface fixes the unit or
	 * range of the returned int.
	 */
	public int getSpeed(String filename);
}
