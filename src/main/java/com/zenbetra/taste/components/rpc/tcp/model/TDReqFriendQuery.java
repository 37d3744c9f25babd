package com.zenbetra.taste.components.rpc.tcp.model;

/**
 * Asks for the friend list changed since the given version.
 */
public class TDReqFriendQuery extends TDDataBase {

	private int version;

	public TDReqFriendQuery(int version) {
		setType(TCPMessageCommand.FriendsIQ);
		this.version = version;
	}
}
