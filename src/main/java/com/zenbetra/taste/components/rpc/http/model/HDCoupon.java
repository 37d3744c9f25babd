package com.zenbetra.taste.components.rpc.http.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A coupon: worth couponPrice, usable on orders above canUsePrice between startTime and endTime
 * (milliseconds). status is "notUse", "used" or "expire".
 */
public class HDCoupon implements Parcelable {

    private String id;
    private String name;
    private String status;
    private float couponPrice;
    private float canUsePrice;
    private long startTime;
    private long endTime;
    /**
     * Marks a coupon just received, for the list to highlight; never sent by the server.
     */
    public boolean isNew;

    public HDCoupon() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public float getCouponPrice() {
        return couponPrice;
    }

    public float getCanUsePrice() {
        return canUsePrice;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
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
        dest.writeString(this.status);
        dest.writeFloat(this.couponPrice);
        dest.writeFloat(this.canUsePrice);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeByte(this.isNew ? (byte) 1 : (byte) 0);
    }

    private HDCoupon(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.status = in.readString();
        this.couponPrice = in.readFloat();
        this.canUsePrice = in.readFloat();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.isNew = in.readByte() != 0;
    }

    public static final Parcelable.Creator<HDCoupon> CREATOR = new Parcelable.Creator<HDCoupon>() {
        @Override
        public HDCoupon createFromParcel(Parcel source) {
            return new HDCoupon(source);
        }

        @Override
        public HDCoupon[] newArray(int size) {
            return new HDCoupon[size];
        }
    };
}
