/*
 * Holds two HDPlayFragment lists, hot and latest, with a string-keyed HDPoi map; empty() replaces
 * all three nulls with empty, mutable collections.
 */
package com.zenbetra.taste.components.rpc.http.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HDWholeCityPage extends HDBasePage {
	public List<HDPlayFragment> hotList;
	public List<HDPlayFragment> latestList;
	public Map<String, HDPoi> poi;

	public static HDWholeCityPage empty() {
		// Unlike HDUserFragmentPage.empty(), this leaves page and pageTotal at whatever HDBasePage
		// initializes them to.
		HDWholeCityPage result = new HDWholeCityPage();
		result.hotList = new ArrayList<HDPlayFragment>();
		result.latestList = new ArrayList<HDPlayFragment>();
		result.poi = new HashMap<String, HDPoi>();
		return result;
	}
}
