package com.zenbetra.taste.components.rpc.http.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Extra data of a goods detail page. banners holds the banner image urls separated by commas.
 */
public class HDGoodsDetail implements Parcelable {

    private String id;
    private String banners;

    public HDGoodsDetail() {
    }

    public String getBanners() {
        return banners;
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
        dest.writeString(this.banners);
    }

    private HDGoodsDetail(Parcel in) {
        this.id = in.readString();
        this.banners = in.readString();
    }

    public static final Parcelable.Creator<HDGoodsDetail> CREATOR = new Parcelable.Creator<HDGoodsDetail>() {
        @Override
        public HDGoodsDetail createFromParcel(Parcel source) {
            return new HDGoodsDetail(source);
        }

        @Override
        public HDGoodsDetail[] newArray(int size) {
            return new HDGoodsDetail[size];
        }
    };
}
