/*
 * Nearby page that groups play items by time slot and keeps a string-keyed POI map. Most getters
 * look only at the first time group and return an empty list or null when there is none. PERIOD
 * maps the first group's timeID to a Chinese display name and an icon resource.
 */
package com.zenbetra.taste.components.rpc.http.model;

import android.text.TextUtils;

import com.zenbetra.taste.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HDNearPage extends HDBasePage {

    public List<HDPlayGroupByTime> list;
    public Map<String, HDPoi> poi;
    public String id;
    /**
     * Page-level field, separate from the first group's nextTimeID that getNextTimeID returns.
     */
    public String nextTimeID;

    /**
     * An inner class, not static, so building one outside this class needs an enclosing HDNearPage
     * instance.
     */
    public class HDPlayGroupByTime {
        public ArrayList<HDPlayFragment> items;
        public String timeID;               //时段ID
        public String desc;                 //时段ID文字说明
        public String nextTimeID;           //下一个时段
        public String empty;                //空时段文字说明
    }

    public static HDNearPage empty() {
        HDNearPage page = new HDNearPage();
        page.list = new ArrayList<HDPlayGroupByTime>();
        page.poi = new HashMap<String, HDPoi>();
        return page;
    }

    /**
     * These getters read only the first time group. With no time group, as from empty(), they
     * return an empty list or null.
     */
    public ArrayList<HDPlayFragment> getRealList() {
        if (list.isEmpty()) return new ArrayList<HDPlayFragment>();
        // Returns the group's own list, not a copy, so a caller's edits change the page; it is
        // null if the group's items were never set.
        return list.get(0).items;
    }

    /**
     * For example, a first group with timeID "lunch" gives LUNCH, while an unknown or null timeID
     * gives null.
     */
    public PERIOD getPeriod() {
        if (list.isEmpty()) return null;
        return PERIOD.fromName(list.get(0).timeID);
    }

    public String getNextTimeID() {
        if (list.isEmpty()) return null;
        return list.get(0).nextTimeID;
    }

    public String getDesc() {
        if (list.isEmpty()) return null;
        return list.get(0).desc;
    }

    public String getEmpty() {
        if (list.isEmpty()) return null;
        return list.get(0).empty;
    }

    public enum PERIOD {
        AM("morning", "上午", R.drawable.near_icon_period_am),
        LUNCH("lunch", "中午", R.drawable.near_icon_period_lunch),
        PM("afternoon", "下午", R.drawable.near_icon_period_pm),
        SUPPER("supper", "晚上", R.drawable.near_icon_period_supper),
        NIGHTLIFE("night", "夜生活", R.drawable.near_icon_period_nightlife);

        /**
         * Distinct from Enum.name(), which gives the constant's identifier such as AM; fromName
         * matches on this field instead.
         */
        public String name;
        public String chineseName;
        public int iconResId;

        PERIOD(String name, String chineseName, int iconResId) {
            this.name = name;
            this.chineseName = chineseName;
            this.iconResId = iconResId;
        }

        /**
         * Linear scan over all five constants. TextUtils.equals tolerates a null argument, and the
         * method returns null when nothing matches, so callers must check the result.
         */
        public static PERIOD fromName(String name) {
            PERIOD[] values = PERIOD.values();
            for (PERIOD value : values)
                if (TextUtils.equals(name, value.name))
                    return value;
            return null;
        }
    }
}
