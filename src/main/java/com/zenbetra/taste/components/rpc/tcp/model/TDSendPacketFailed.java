/*
 * Wraps one object of any type, fixed at construction, with no setter.
 */
package com.zenbetra.taste.components.rpc.tcp.model;

/**
 * Socket发包时阻塞的数据
 */
public class TDSendPacketFailed {

	private Object data;

	public TDSendPacketFailed(Object t) {
		data = t;
	}

	public Object getData() {
		return data;
	}

}
