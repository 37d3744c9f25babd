package com.zenbetra.taste.components.rpc.http.model;

/**
 * One day of the choice list: the day's label and the ids of its subjects ("s...") and articles
 * ("a...").
 */
public class HDChoice {

    private String day;
    private String[] ids;

    public String getDay() {
        return day;
    }

    public String[] getIds() {
        return ids;
    }
}
