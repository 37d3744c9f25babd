/*
 * A page of HDWXUser entries; empty() gives a page whose list is an empty, mutable ArrayList
 * rather than null.
 */
package com.zenbetra.taste.components.rpc.http.model;

import java.util.ArrayList;
import java.util.List;

public class HDWXConnectPage extends HDBasePage {
	/**
	 * Package-private, so classes in this package can assign it without going through setList.
	 */
	List<HDWXUser> list;

	public static HDWXConnectPage empty() {
		HDWXConnectPage result = new HDWXConnectPage();
		result.setList(new ArrayList<HDWXUser>());
		return result;
	}

	public List<HDWXUser> getList() {
		return this.list;
	}

	public void setList(List<HDWXUser> list) {
		this.list = list;
	}
}
