/*
 * Plain data holder for a hot area's id, image URL and name. The id and name are exposed through
 * getId and getName as a DiscoveryFilterActivity filter condition item.
 */
package com.zenbetra.taste.app.model.discovery;

import cn.jiajixin.nuwa.Hack;

import com.zenbetra.taste.app.discovery.sieve.DiscoveryFilterActivity;

public class HotArea implements DiscoveryFilterActivity.FilterConditionItem {
    public String id;
    public String imgURL;
    public String name;

    public HotArea() {
        Class<Hack> c = Hack.class;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }
}
