/*
 * One page of a user's fragments, with a string-keyed map of HDPoi entries and the user's
 * counters; empty() builds a zero-page placeholder with empty collections.
 */
package com.zenbetra.taste.components.rpc.http.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HDUserFragmentPage extends HDBasePage {

	private List<HDPlayFragment> list;
	private Map<String, HDPoi> poi;
	private HDUserCounter count;
	private HDUserCounter counter;

	public static HDUserFragmentPage empty() {
		// Sets page and pageTotal to 0 but leaves both counter fields null, so getCount() returns
		// null on an empty page.
		HDUserFragmentPage result = new HDUserFragmentPage();
		result.list = new ArrayList<HDPlayFragment>();
		result.poi = new HashMap<String, HDPoi>();
		result.page = 0;
		result.pageTotal = 0;
		return result;
	}

	public List<HDPlayFragment> getList() {
		return list;
	}

	public Map<String, HDPoi> getPoi() {
		return this.poi;
	}

	public HDUserCounter getCount() {
		// Prefers count and falls back to counter; returns null only when neither was filled.
		return count != null ? count : counter;
	}
}
