/*
 * Describes one page of choice entries together with string-keyed maps of the subjects, subject
 * counters, articles, goods, areas and users they relate to, plus a set of strings named
 * followUsers. empty builds a page whose collections are all present but empty, so code reading it
 * never meets a null collection.
 */
package com.zenbetra.taste.components.rpc.http.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 首页发现Choice的Page封装
 */
public class HDChoicePage extends HDBasePage {

    private List<HDChoice> list;
    private Map<String, HDSubject> subjects;
    private Map<String, HDSubjectCounter> subjectCounters;
    private Map<String, HDArticle> articles;
    private Map<String, HDGoods> goods;
    private Map<String, HDArea> areas;
    private Map<String, HDUser> users;
    /**
     * A Set, so each string appears at most once.
     */
    private Set<String> followUsers;

    /**
     * Fills every collection field with a new empty list, map or set and sets page and pageTotal,
     * inherited from HDBasePage, to 0.
     */
    public static HDChoicePage empty() {
        HDChoicePage choicePage = new HDChoicePage();
        choicePage.list = new ArrayList<>();
        choicePage.subjects = new HashMap<>();
        choicePage.subjectCounters = new HashMap<>();
        choicePage.articles = new HashMap<>();
        choicePage.goods = new HashMap<>();
        choicePage.areas = new HashMap<>();
        choicePage.users = new HashMap<>();
        choicePage.followUsers = new HashSet<>();
        choicePage.pageTotal = 0;
        choicePage.page = 0;
        return choicePage;
    }

    public List<HDChoice> getList() {
        return list;
    }

    public Map<String, HDSubject> getSubjects() {
        return subjects;
    }

    public Map<String, HDSubjectCounter> getSubjectCounters() {
        return subjectCounters;
    }

    public Map<String, HDArticle> getArticles() {
        return articles;
    }

    public Map<String, HDGoods> getGoods() {
        return goods;
    }

    public Map<String, HDArea> getAreas() {
        return areas;
    }

    public Map<String, HDUser> getUsers() {
        return users;
    }

    public Set<String> getFollowUsers() {
        return followUsers;
    }

}
