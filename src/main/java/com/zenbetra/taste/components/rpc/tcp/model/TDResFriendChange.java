/*
 * Carries a list of users as frids. The setter stores the given list reference as is, and the
 * field stays null until it is set.
 */
package com.zenbetra.taste.components.rpc.tcp.model;

import com.zenbetra.taste.components.rpc.http.model.HDUser;

import java.util.ArrayList;

public class TDResFriendChange extends TDDataBase {

	private ArrayList<HDUser> frids;

	public ArrayList<HDUser> getFrids() {
		return frids;
	}

	public void setFrids(ArrayList<HDUser> frids) {
		this.frids = frids;
	}

}
