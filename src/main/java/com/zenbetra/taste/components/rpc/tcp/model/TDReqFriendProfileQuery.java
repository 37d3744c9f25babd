package com.zenbetra.taste.components.rpc.tcp.model;

/**
 * Asks for the friends' profiles changed since the given version.
 */
public class TDReqFriendProfileQuery extends TDDataBase {

	private int version;

	public TDReqFriendProfileQuery(int version) {
		setType(TCPMessageCommand.FriendProfileIQ);
		this.version = version;
	}
}
