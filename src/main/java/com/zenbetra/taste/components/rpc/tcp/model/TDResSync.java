/*
 * Bundles the parts of a sync response: a friend list as TDSyncFriend, profile changes as
 * TDResUserInfoChange, and one message session as TDResMessageList. Any part that was never set
 * stays null, so readers must check each part before using it.
 */
package com.zenbetra.taste.components.rpc.tcp.model;

public class TDResSync extends TDDataBase {

	private TDSyncFriend frids;
	private TDResUserInfoChange fridProfile;
	private TDResMessageList session;

	public TDSyncFriend getFrids() {
		return frids;
	}

	public void setFrids(TDSyncFriend frids) {
		this.frids = frids;
	}

	public TDResUserInfoChange getFridProfile() {
		return fridProfile;
	}

	public void setFridProfile(TDResUserInfoChange fridProfile) {
		this.fridProfile = fridProfile;
	}

	public TDResMessageList getSession() {
		return session;
	}

	public void setSession(TDResMessageList session) {
		this.session = session;
	}
}
