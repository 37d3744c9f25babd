package com.zenbetra.taste.components.rpc.tcp.model;

/**
 * Common part of every JSON frame of the TCP channel: its command code (see TCPMessageCommand),
 * which the receiver reads to pick the model class.
 */
public class TDDataBase {

	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
