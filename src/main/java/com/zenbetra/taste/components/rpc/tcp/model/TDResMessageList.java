/*
 * Response for one message session: an id, a list of TDMessage entries, two integer bounds named
 * from and to, and an HDUser. Each field is a plain property, and its getter returns the same
 * reference that was set.
 */
package com.zenbetra.taste.components.rpc.tcp.model;

import com.zenbetra.taste.components.rpc.http.model.HDUser;

import java.util.List;

public class TDResMessageList extends TDDataBase {

	private String sessionid;
	private List<TDMessage> msgs;
	/**
	 * from and to are stored exactly as given; nothing here checks their order or sign.
	 */
	private int from;
	private int to;
	private HDUser frid;

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public List<TDMessage> getMsgs() {
		return msgs;
	}

	public void setMsgs(List<TDMessage> msgs) {
		this.msgs = msgs;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public int getTo() {
		return to;
	}

	public void setTo(int to) {
		this.to = to;
	}

	public HDUser getFrid() {
		return frid;
	}

	public void setFrid(HDUser frid) {
		this.frid = frid;
	}
}
