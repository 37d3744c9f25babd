package com.zenbetra.taste.components.rpc.tcp.model;

/**
 * Asks for the messages of one session from index from to index to.
 */
public class TDReqMessageQueryRange extends TDDataBase {

	private String sessionid;
	private int from;
	private int to;

	public TDReqMessageQueryRange(String sessionid, int from, int to) {
		setType(TCPMessageCommand.MessageIQRange);
		this.sessionid = sessionid;
		this.from = from;
		this.to = to;
	}
}
