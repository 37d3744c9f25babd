package com.zenbetra.taste.components.rpc.tcp.model;

/**
 * The server stored a sent message (type 2); msg is the message as stored.
 */
public class TDResSendMessage extends TDDataBase {

	private String sessionid;
	private TDMessage msg;

	public String getSessionid() {
		return sessionid;
	}

	public TDMessage getMsg() {
		return msg;
	}
}
