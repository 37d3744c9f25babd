/*
 * Parcelable pair of an id and a name, of which only the name is readable here.
 */
package com.zenbetra.taste.components.rpc.http.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 商圈
 */
public class HDArea implements Parcelable {

    private String id;
    private String name;

    public HDArea() {
    }

    public String getName() {
        return name;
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
        // Swapping these two writes without swapping the reads would exchange id and name.
        dest.writeString(this.id);
        dest.writeString(this.name);
    }

    private HDArea(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
    }

    /**
     * Android rebuilds HDArea objects from a Parcel through this field, which reaches the private
     * constructor.
     */
    public static final Parcelable.Creator<HDArea> CREATOR = new Parcelable.Creator<HDArea>() {
        @Override
        public HDArea createFromParcel(Parcel source) {
            return new HDArea(source);
        }

        @Override
        public HDArea[] newArray(int size) {
            return new HDArea[size];
        }
    };
}
