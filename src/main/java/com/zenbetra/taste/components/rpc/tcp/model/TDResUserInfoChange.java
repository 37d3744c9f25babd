/*
 * Profile change response holding a list of users, an integer version and an addition flag, all
 * plain properties with no checks.
 */
package com.zenbetra.taste.components.rpc.tcp.model;

import com.zenbetra.taste.components.rpc.http.model.HDUser;

import java.util.ArrayList;

public class TDResUserInfoChange extends TDDataBase {

	private int version;
	private ArrayList<HDUser> frids;
	/**
	 * Primitive fields default to 0 and false, so an unset response reads as version 0 with
	 * addition false.
	 */
	private boolean addition;

	public ArrayList<HDUser> getFrids() {
		return frids;
	}

	public void setFrids(ArrayList<HDUser> frids) {
		this.frids = frids;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public boolean isAddition() {
		return addition;
	}

	public void setAddition(boolean addition) {
		this.addition = addition;
	}
}
