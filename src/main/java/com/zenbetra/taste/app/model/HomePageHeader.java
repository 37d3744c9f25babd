/*
 * Holds a home-page ad header: its size, version and list of ads, plus a tag name exposed through
 * ChoiceAdapter.ChoiceObject. Nested types describe each ad, the ad's target and a web-page ad.
 */
package com.zenbetra.taste.app.model;

import cn.jiajixin.nuwa.Hack;

import com.zenbetra.taste.app.choice.ChoiceAdapter;

import java.util.List;

public class HomePageHeader implements ChoiceAdapter.ChoiceObject {
    //common ad attributes
    public int width;
    public int height;
    public int version;
    public List<Ad> ads;
    private String tagName;

    public HomePageHeader() {
        Class<Hack> c = Hack.class;
    }

    @Override
    public ChoiceAdapter.ChoiceObject setTagName(String tagName) {
        this.tagName = tagName;
        return this;
    }

    @Override
    public String getTagName() {
        return tagName;
    }

    /**
     * Every condition must hold: a zero width or height, or a null or empty ad list, makes the
     * header unavailable.
     */
    public boolean available() {
        return width != 0 && height != 0 && ads != null && !ads.isEmpty();
    }

    public static class Ad {
        public String type;
        public String imgURL;
        public Target target;
        public int needLogin;
        private int duration;

        public Ad() {
            Class<Hack> c = Hack.class;
        }

        public int getDuration() {
            // A zero or negative stored duration falls back to 5; for example, 0 or -3 gives 5,
            // while 8 stays 8.
            return duration <= 0 ? 5 : duration;
        }

    }

    public static class AD_H5 {
        public String url;
        public String title;

        public AD_H5() {
            Class<Hack> c = Hack.class;
        }
    }

    /**
     * An inner, non-static class, so each instance needs an enclosing HomePageHeader.
     */
    public class Target {
        public String url;
        private String id;
        private String areaID;
        private String areaName;
        private String userID;
        private String type;
        private String masterID;
        private String title;
        private String theme;
        private float nowPrice;
        private float orgPrice;
        private String banner;
        private String tags;
        private String displayTenantName;
        private long startTime;
        private long endTime;
        private int consumerCount;
        private String consumerUnit;
        private String imgURL;
        private String video;
        private String descrip;
        private int count;
        private long createTime;
        private String expiredDesc;
        private String viewType;
        private int distance;
        private int rule;

        public Target() {
            Class<Hack> c = Hack.class;
        }
    }

}
