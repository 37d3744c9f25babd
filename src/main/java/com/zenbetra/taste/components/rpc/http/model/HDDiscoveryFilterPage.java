/*
 * Page result that adds a public list of HDTenant entries to what HDBasePage carries, plus a
 * factory for a page with no entries.
 */
package com.zenbetra.taste.components.rpc.http.model;

import cn.jiajixin.nuwa.Hack;

import java.util.ArrayList;
import java.util.List;

public class HDDiscoveryFilterPage extends HDBasePage {
    
    public List<HDTenant> list;

    public HDDiscoveryFilterPage() {
        Class<Hack> c = Hack.class;
    }
    
    public List<HDTenant> getList(){
        return list;
    }
    
    /**
     * A page built by the constructor has a null list, while this factory sets an empty list so
     * callers can iterate it without a null check.
     */
    public static HDDiscoveryFilterPage empty() {
    	HDDiscoveryFilterPage filterPage = new HDDiscoveryFilterPage();
    	filterPage.list = new ArrayList<HDTenant>();
    	return filterPage;
    }
}
