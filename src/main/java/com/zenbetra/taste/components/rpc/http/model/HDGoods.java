/*
 * Holds one goods item's IDs, text, image URL, prices, counts, time range, type, tags, area data
 * and distance, and carries all twenty-two fields through an Android Parcel. writeToParcel and the
 * private Parcel constructor use one fixed order, so a field added to one must be added at the
 * same position in the other. Getters expose most fields; getViewType also supplies a default when
 * none is set.
 */
package com.zenbetra.taste.components.rpc.http.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 套餐商品的封装
 */
public class HDGoods implements Parcelable {

    private String id;
    private String masterID;
    private String userID;
    private String title;
    private String theme;
    private String descrip;
    private String imgURL;
    private int count;
    /**
     * Two prices as floats, orgPrice and nowPrice, each read back unchanged by getOrgPrice and
     * getNowPrice; no arithmetic on them happens here.
     */
    private float orgPrice;
    private float nowPrice;
    private int consumerCount;
    private String consumerUnit;
    private int rule;
    /**
     * Start and end times are longs with no unit conversion in this class.
     */
    private long startTime;
    private long endTime;
    private String type;
    private String tags;
    private String areaID;
    private String viewType;
    private String expiredDesc;
    private String areaName;
    private int distance;


    /**
     * Public no-argument constructor leaves every field at its Java default: null strings, zero
     * numbers.
     */
    public HDGoods() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Strings, ints, floats and longs share one stream with no field names, so reading depends
     * entirely on this sequence; for example writing areaName before expiredDesc here would make
     * the constructor swap them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.masterID);
        dest.writeString(this.userID);
        dest.writeString(this.title);
        dest.writeString(this.theme);
        dest.writeString(this.descrip);
        dest.writeString(this.imgURL);
        dest.writeInt(this.count);
        dest.writeFloat(this.orgPrice);
        dest.writeFloat(this.nowPrice);
        dest.writeInt(this.consumerCount);
        dest.writeString(this.consumerUnit);
        dest.writeInt(this.rule);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeString(this.type);
        dest.writeString(this.tags);
        dest.writeString(this.areaID);
        dest.writeString(this.viewType);
        dest.writeString(this.expiredDesc);
        dest.writeString(this.areaName);
        dest.writeInt(this.distance);
    }

    /**
     * Private, so outside code builds instances from a Parcel only through CREATOR.
     */
    private HDGoods(Parcel in) {
        this.id = in.readString();
        this.masterID = in.readString();
        this.userID = in.readString();
        this.title = in.readString();
        this.theme = in.readString();
        this.descrip = in.readString();
        this.imgURL = in.readString();
        this.count = in.readInt();
        this.orgPrice = in.readFloat();
        this.nowPrice = in.readFloat();
        this.consumerCount = in.readInt();
        this.consumerUnit = in.readString();
        this.rule = in.readInt();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.type = in.readString();
        this.tags = in.readString();
        this.areaID = in.readString();
        this.viewType = in.readString();
        this.expiredDesc = in.readString();
        this.areaName = in.readString();
        this.distance = in.readInt();
    }

    public static final Parcelable.Creator<HDGoods> CREATOR = new Parcelable.Creator<HDGoods>() {
        @Override
        public HDGoods createFromParcel(Parcel source) {
            return new HDGoods(source);
        }

        @Override
        public HDGoods[] newArray(int size) {
            return new HDGoods[size];
        }
    };

    public String getMasterID() {
        return masterID;
    }

    public void setMasterID(String masterID) {
        this.masterID = masterID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTheme() {
        return theme;
    }

    public String getDescrip() {
        return descrip;
    }

    public String getImgURL() {
        return imgURL;
    }

    public int getCount() {
        return count;
    }

    public float getOrgPrice() {
        return orgPrice;
    }

    public float getNowPrice() {
        return nowPrice;
    }

    public int getConsumerCount() {
        return consumerCount;
    }

    public String getConsumerUnit() {
        return consumerUnit;
    }

    public String getType() {
        return type;
    }

    public String getTags() {
        return tags;
    }

    public String getAreaID() {
        return areaID;
    }

    /**
     * A null viewType reads as "NATIVE" without changing the field; for example, a goods never
     * given a viewType reports "NATIVE", and after a Parcel round trip the field is still null and
     * still reports "NATIVE".
     */
    public String getViewType() {
        return viewType == null ? "NATIVE" : viewType;
    }

    /**
     * Passing null restores the "NATIVE" default seen by getViewType.
     */
    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public String getAreaName() {
        return areaName;
    }

    public int getDistance() {
        return distance;
    }
}
