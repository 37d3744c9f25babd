package com.zenbetra.taste.components.rpc.tcp.model;

/**
 * Sends a text message into a session.
 */
public class TDReqSendMessage extends TDDataBase {

	private String sessionid;
	private String content;

	public TDReqSendMessage(String sessionid, String content) {
		setType(TCPMessageCommand.MessageSend);
		this.sessionid = sessionid;
		this.content = content;
	}
}
