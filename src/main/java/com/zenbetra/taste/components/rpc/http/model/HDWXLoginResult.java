/*
 * Adds an HDWXUser to the login result, readable only through a getter; no setter is declared.
 */
package com.zenbetra.taste.components.rpc.http.model;

import android.annotation.SuppressLint;

/**
 * The annotation turns off the Android lint check that flags a Parcelable class declaring no
 * CREATOR field of its own.
 */
@SuppressLint("ParcelCreator")
public class HDWXLoginResult extends HDLoginResult {
	private HDWXUser weixinUser;

	public HDWXUser getWeixinUser() {
		return this.weixinUser;
	}
}
