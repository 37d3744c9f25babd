package com.zenbetra.taste.app.model.discovery;

import com.zenbetra.taste.app.discovery.sieve.DiscoveryFilterActivity;

/**
 * Tag entry of the HOT_TAGS config, usable as a filter condition. The id and name back the
 * interface getters; imgURL is the tag's picture.
 */
public class HotTag implements DiscoveryFilterActivity.FilterConditionItem {
    public String id;
    public String imgURL;
    public String name;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }
}
