package com.zenbetra.taste.components.rpc.http.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zenbetra.taste.ConfigManager;
import com.zenbetra.taste.app.model.discovery.HotTag;

import java.util.List;

/**
 * 商户. imgs holds image urls and tags holds tag ids, each separated by commas; brightPoints are
 * separated by "_|_". The tag ids are resolved through the HOT_TAGS config. avgPrice is per person,
 * distance in meters.
 */
public class HDTenant implements Parcelable {

    public String id;
    public String name;
    public String logo;
    public String imgs;
    public String tags;
    public String areaName;
    public String addr;
    public String mobile;
    public String brightPoints;
    public double avgPrice;
    public int distance;
    public int haveGoods;
    public double lat;
    public double lng;

    public HDTenant() {
    }

    /**
     * The first of imgs, or null when there is none.
     */
    public String getFirstImgUrl() {
        if (TextUtils.isEmpty(imgs)) {
            return null;
        }
        return imgs.split(",")[0];
    }

    public String getFirstTagName() {
        HotTag tag = getFirstTag();
        return tag == null ? null : tag.name;
    }

    public String getFirstTagImageUrl(Context context) {
        HotTag tag = getFirstTag();
        return tag == null ? null : tag.imgURL;
    }

    /**
     * The configured tag of the first id in tags, or null when tags is empty or the id is not
     * configured.
     */
    private HotTag getFirstTag() {
        if (TextUtils.isEmpty(tags)) {
            return null;
        }
        String firstId = tags.split(",")[0];
        List<HotTag> hotTags = ConfigManager.get().getHotTagLis();
        if (hotTags != null) {
            for (HotTag tag : hotTags) {
                if (TextUtils.equals(firstId, tag.id)) {
                    return tag;
                }
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel constructor reads the fields in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.logo);
        dest.writeString(this.imgs);
        dest.writeString(this.tags);
        dest.writeString(this.areaName);
        dest.writeString(this.addr);
        dest.writeString(this.mobile);
        dest.writeString(this.brightPoints);
        dest.writeDouble(this.avgPrice);
        dest.writeInt(this.distance);
        dest.writeInt(this.haveGoods);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lng);
    }

    private HDTenant(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.logo = in.readString();
        this.imgs = in.readString();
        this.tags = in.readString();
        this.areaName = in.readString();
        this.addr = in.readString();
        this.mobile = in.readString();
        this.brightPoints = in.readString();
        this.avgPrice = in.readDouble();
        this.distance = in.readInt();
        this.haveGoods = in.readInt();
        this.lat = in.readDouble();
        this.lng = in.readDouble();
    }

    public static final Parcelable.Creator<HDTenant> CREATOR = new Parcelable.Creator<HDTenant>() {
        @Override
        public HDTenant createFromParcel(Parcel source) {
            return new HDTenant(source);
        }

        @Override
        public HDTenant[] newArray(int size) {
            return new HDTenant[size];
        }
    };
}
