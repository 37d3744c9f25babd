package com.zenbetra.taste.app.model;

/**
 * A goods filter tag from the GOODS_TAGS_PER_TYPE config. The "全部" (all) tag stands for no
 * filter.
 */
public class GoodsTag {

    private static final String NAME_ALL = "全部";

    private String id;
    private String name;
    private boolean all;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * True when marked as the all tag, or when it is named "全部".
     */
    public boolean isAll() {
        return all || NAME_ALL.equals(name);
    }

    public void setAll(boolean all) {
        this.all = all;
    }
}
