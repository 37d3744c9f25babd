package com.zenbetra.taste.components.rpc.tcp.model;

/**
 * A new message arrived in a session (type 101).
 */
public class TDResMessageNotify extends TDDataBase {

	private String sessionid;
	private TDMessage msg;

	public String getSessionid() {
		return sessionid;
	}

	public TDMessage getMsg() {
		return msg;
	}
}
