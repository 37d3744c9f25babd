package com.zenbetra.taste.components.rpc.tcp.model;

/**
 * Asks for the messages of one session.
 */
public class TDReqMessageQuery extends TDDataBase {

	private String sessionid;

	public TDReqMessageQuery(String sessionid) {
		setType(TCPMessageCommand.MessageIQ);
		this.sessionid = sessionid;
	}
}
