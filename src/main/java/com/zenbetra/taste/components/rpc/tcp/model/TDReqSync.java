/*
 * Sync request whose constructor presets its type to TCPMessageCommand.SyncAll, so callers need
 * not set it.
 */
package com.zenbetra.taste.components.rpc.tcp.model;

public class TDReqSync extends TDDataBase {

	public TDReqSync() {
		setType(TCPMessageCommand.SyncAll);
	}

}
