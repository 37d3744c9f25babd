/*
 * Sync request whose constructor runs after the parent's and so replaces the inherited SyncAll
 * type with 998.
 */
package com.zenbetra.taste.components.rpc.tcp.model;

public class TDReqSync4FirstIn extends TDReqSync {

	public TDReqSync4FirstIn() {
		setType(998);
	}

}
