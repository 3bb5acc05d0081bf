/*
 * Set of the nodes in one broadcast group; getAllNode returns a fresh array copy of the current
 * members.
 */
package com.dalrilix.msc.file.server;

import java.util.HashSet;

public class GroupSession extends HashSet<FileServerNode> {

	private static final long serialVersionUID = 1L;


	public FileServerNode[] getAllNode() {
		int count = this.size();
		FileServerNode[] serverNode = new FileServerNode[count];
		this.toArray(serverNode);
		return serverNode;
	}
}
