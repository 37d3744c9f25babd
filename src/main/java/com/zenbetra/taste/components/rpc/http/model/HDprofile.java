/*
 * Pairs an HDUser with its HDUserDetail through public fields, with no accessors.
 */
package com.zenbetra.taste.components.rpc.http.model;

public class HDprofile {

	public HDUser user;
	public HDUserDetail userDetail;

}
