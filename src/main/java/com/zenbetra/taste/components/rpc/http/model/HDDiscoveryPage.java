/*
 * Discovery page built on HDBasePage's page and total fields. It carries the HDDiscovery entries
 * and two maps keyed by string, one of HDSubject and one of HDSubjectCounter. empty() gives
 * non-null collections, so a caller can append to it before any response arrives.
 */
package com.zenbetra.taste.components.rpc.http.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HDDiscoveryPage extends HDBasePage {
    /**
     * Starting value with an empty list and empty maps, page 0 and total 0.
     */
    public static HDDiscoveryPage empty(){
        HDDiscoveryPage paged = new HDDiscoveryPage();
        paged.setList(new ArrayList<HDDiscovery>());
        paged.setSubjects(new HashMap<String, HDSubject>());
        paged.setCounters(new HashMap<String, HDSubjectCounter>());
        paged.setPage(0);
        paged.setPageTotal(0);
        return paged;
    }
    private List<HDDiscovery> list;
    /**
     * Both maps are looked up by string key rather than by position.
     */
    private Map<String, HDSubject> subjects;
    private Map<String, HDSubjectCounter> counters;

    public List<HDDiscovery> getList() {
        return list;
    }

    public void setList(List<HDDiscovery> list) {
        this.list = list;
    }

    public Map<String, HDSubject> getSubjects() {
        return subjects;
    }

    public void setSubjects(Map<String, HDSubject> subjects) {
        this.subjects = subjects;
    }

    public Map<String, HDSubjectCounter> getCounters() {
        return counters;
    }

    public void setCounters(Map<String, HDSubjectCounter> counters) {
        this.counters = counters;
    }
}
