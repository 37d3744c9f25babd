/*
 * Carries the data for one item (identity, category, type string, media links, location, prices,
 * flags and counters) and passes it between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor walk the same 29 fields in the same order, so they must change together.
 * Display helpers derive UI values from the stored fields. getPriceString and getOldPriceString
 * build price labels from avg and oldAvg. getType maps the raw type string to the TYPE enum and
 * caches the result.
 */
package com.zenbetra.taste.components.rpc.http.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zenbetra.taste.util.ViewDisplayUtils;

public class HDPlayFragment implements Parcelable {
    /**
     * This value is not among the TYPE names, so getType returns null for an item whose type holds
     * it.
     */
    public static final String TYPE_EMPTY = "empty";

    public String id;
    public String bid;
    public String categoryID;
    public String categoryTips;
    public String type;
    public String typeName;
    public String name;
    public String imgURL;
    public String actors;
    public String director;

    public double lat;
    public double lng;
    public String poiID;

    /**
     * Boxed so a missing price stays null; writeToParcel uses writeValue so that null survives the
     * round trip.
     */
    public Float avg;
    public Float oldAvg;

    public String desc;

    public String time;

    /**
     * Compared against OURS and EXPLOSION, which are both 1; any other value means the flag is
     * off.
     */
    public int isOur;
    public int isExplosion;

    public String viewType;

    public static final int EXPLOSION = 1;

    public static final int OURS = 1;

    /**
     * There is no setter; in this class these two are assigned only by the Parcel constructor, and
     * getPriceString reads them.
     */
    private int consumerCount;
    private String consumerUnit;

    public int like;

    public String tel;
    public String pics;
    public String areaName;
    public String video;

    /**
     * Only the value 1 counts as liked; 0, -1 or any other number returns false.
     */
    public boolean isLike() {
        return like == 1;
    }

    public String purchasable;
    public String suggestReason;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.bid);
        dest.writeString(this.categoryID);
        dest.writeString(this.categoryTips);
        dest.writeString(this.type);
        dest.writeString(this.typeName);
        dest.writeString(this.name);
        dest.writeString(this.imgURL);
        dest.writeString(this.actors);
        dest.writeString(this.director);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lng);
        dest.writeString(this.poiID);
        // writeValue tags the value with its type, so a null avg is written as null and readValue
        // reads it back as null.
        dest.writeValue(this.avg);
        dest.writeValue(this.oldAvg);
        dest.writeString(this.desc);
        dest.writeString(this.time);
        dest.writeInt(this.isOur);
        dest.writeInt(this.isExplosion);
        dest.writeString(this.viewType);
        dest.writeInt(this.consumerCount);
        dest.writeString(this.consumerUnit);
        dest.writeInt(this.like);
        dest.writeString(this.tel);
        dest.writeString(this.pics);
        dest.writeString(this.areaName);
        dest.writeString(this.video);
        dest.writeString(this.purchasable);
        dest.writeString(this.suggestReason);
    }

    public HDPlayFragment() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any mismatch shifts every later
     * value into the wrong field. typeEnum is not parceled, so getType rebuilds it on first use.
     */
    protected HDPlayFragment(Parcel in) {
        this.id = in.readString();
        this.bid = in.readString();
        this.categoryID = in.readString();
        this.categoryTips = in.readString();
        this.type = in.readString();
        this.typeName = in.readString();
        this.name = in.readString();
        this.imgURL = in.readString();
        this.actors = in.readString();
        this.director = in.readString();
        this.lat = in.readDouble();
        this.lng = in.readDouble();
        this.poiID = in.readString();
        this.avg = (Float) in.readValue(Float.class.getClassLoader());
        this.oldAvg = (Float) in.readValue(Float.class.getClassLoader());
        this.desc = in.readString();
        this.time = in.readString();
        this.isOur = in.readInt();
        this.isExplosion = in.readInt();
        this.viewType = in.readString();
        this.consumerCount = in.readInt();
        this.consumerUnit = in.readString();
        this.like = in.readInt();
        this.tel = in.readString();
        this.pics = in.readString();
        this.areaName = in.readString();
        this.video = in.readString();
        this.purchasable = in.readString();
        this.suggestReason = in.readString();
    }

    public static final Creator<HDPlayFragment> CREATOR = new Creator<HDPlayFragment>() {
        @Override
        public HDPlayFragment createFromParcel(Parcel source) {
            return new HDPlayFragment(source);
        }

        @Override
        public HDPlayFragment[] newArray(int size) {
            return new HDPlayFragment[size];
        }
    };

    /**
     * The per-unit suffix is added only when consumerCount is positive and consumerUnit is
     * non-empty. With consumerCount 2 and consumerUnit "人" the label is ￥ + removePointZero(avg) +
     * "/2人"; with consumerCount 0 it is just ￥ + removePointZero(avg).
     */
    public String getPriceString() {
        return consumerCount > 0 && !TextUtils.isEmpty(consumerUnit)
                ? "￥" + ViewDisplayUtils.removePointZero(avg) + "/" + consumerCount + consumerUnit
                : "￥" + ViewDisplayUtils.removePointZero(avg);
    }

    /**
     * Uses the half-width ¥ sign, while getPriceString uses the full-width ￥.
     */
    public String getOldPriceString() {
        return "¥" + ViewDisplayUtils.removePointZero(oldAvg);
    }

    /**
     * Lazy cache for getType; it is package-private and not parceled.
     */
    TYPE typeEnum;

    /**
     * Converts type on the first call and reuses the result afterwards, so changing type later
     * does not change the answer. An unknown or null type yields null, which is not cached, so the
     * lookup repeats on each call.
     */
    public TYPE getType() {
        if (typeEnum == null) {
            typeEnum = TYPE.fromName(type);
        }
        return typeEnum;
    }

    public static enum TYPE {
        P_FOOD("P_FOOD", true),
        P_PLACE("P_PLACE", true),
        P_SCINIC("P_SCINIC", true),
        E_SHOW("E_SHOW", false),
        E_ACTIVE("E_ACTIVE", true),
        E_F_COUPON("E_F_COUPON", true),
        E_P_COUPON("E_P_COUPON", true);

        /**
         * Shadows Enum.name(); holds the string that fromName matches against HDPlayFragment.type.
         */
        public String name;
        /**
         * False only for E_SHOW.
         */
        public boolean horizontalPicture;

        TYPE(String name, boolean horizontalPicture) {
            this.name = name;
            this.horizontalPicture = horizontalPicture;
        }

        /**
         * Scans the constants in order. TextUtils.equals is null-safe, and no constant has a null
         * name, so a null input returns null.
         */
        static TYPE fromName(String name) {
            for (TYPE type : values()) {
                if (TextUtils.equals(type.name, name)) {
                    return type;
                }
            }

            return null;
        }
    }
}
