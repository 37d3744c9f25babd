package com.zenbetra.taste.components.rpc.tcp.model;

/**
 * Signs the connection in as the user with the login token.
 */
public class TDReqAuth extends TDDataBase {

	private String uid;
	private String token;

	public TDReqAuth(String uid, String token) {
		setType(TCPMessageCommand.AUTH);
		this.uid = uid;
		this.token = token;
	}
}
