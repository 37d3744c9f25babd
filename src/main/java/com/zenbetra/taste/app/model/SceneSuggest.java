/*
 * Plain data holder for a scene suggestion's id, name and image URL.
 */
package com.zenbetra.taste.app.model;

import cn.jiajixin.nuwa.Hack;

public class SceneSuggest {
    public String id;
    public String name;
    public String imgURL;

    public SceneSuggest() {
        Class<Hack> c = Hack.class;
    }
}
