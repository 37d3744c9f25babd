package com.zenbetra.taste.components.rpc.tcp.model;

/**
 * One chat message of a session; time is in milliseconds.
 */
public class TDMessage {

	private String id;
	private String sessionid;
	private String from;
	private String content;
	private long time;

	public String getId() {
		return id;
	}

	public String getSessionid() {
		return sessionid;
	}

	public String getFrom() {
		return from;
	}

	public String getContent() {
		return content;
	}

	public long getTime() {
		return time;
	}
}
