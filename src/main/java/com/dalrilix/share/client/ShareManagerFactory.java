/*
 * Builds a GroupShareManager for a server address and sets its group and user IDs.
 */
package com.dalrilix.share.client;

import com.dalrilix.share.manager.GroupShareManager;

/**
 * <p>
 * 创建IGroupShareManager接口的实例。
 * </p>
 * <p>
 * 第一个参数指定服务器端的IP地址
 * </p>
 * <p>
 * 第二个参数是要指定服务器端口，这个端口是用来连接服务器的;
 * </p>
 * <p>
 * 第三个参数是组的ID;
 * </p>
 * <p>
 * 第四个参数是用户的ID
 * </p>
 */
public class ShareManagerFactory
{	
	public static IGroupShareManager getShareManager(String ip, int port, 
			String groupID, String userID)
	{
		GroupShareManager fmc = null;
		try {
			fmc = new GroupShareManager( ip, port );
			fmc.setGroupId(groupID);
			fmc.setUserId(userID);
		}
		catch ( Exception e ) {
			// A constructor failure returns null. A setter failure still returns the partly
			// configured manager.
			e.printStackTrace();
		}
		return fmc;
	}
}
