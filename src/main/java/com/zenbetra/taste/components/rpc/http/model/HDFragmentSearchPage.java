/*
 * Extends the shared page base with a public list of HDPlayFragment entries and a string-keyed map
 * of HDPoi.
 */
package com.zenbetra.taste.components.rpc.http.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HDFragmentSearchPage extends HDBasePage {

    public List<HDPlayFragment> list;
    public Map<String, HDPoi> poi;

    /**
     * Returns a page with an empty list and an empty map.
     */
    public static HDFragmentSearchPage empty() {
        HDFragmentSearchPage fragmentPage = new HDFragmentSearchPage();
        fragmentPage.list = new ArrayList<>();
        fragmentPage.poi = new HashMap<>();
        return fragmentPage;
    }

}
