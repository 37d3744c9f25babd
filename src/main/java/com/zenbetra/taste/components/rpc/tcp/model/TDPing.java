package com.zenbetra.taste.components.rpc.tcp.model;

/**
 * Keep-alive ping. Its id is the time it was made, in milliseconds.
 */
public class TDPing {

	private String id = String.valueOf(System.currentTimeMillis());

	public String getId() {
		return id;
	}
}
