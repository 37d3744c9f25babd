/*
 * Holds a coupon packet's title, receive state, text lines and memo, and carries title, receive
 * and text through an Android Parcel.
 */
package com.zenbetra.taste.components.rpc.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class HDCouponPacket implements Parcelable {

    /**
     * Value of receive for a packet not yet received; RECEIVED below is 1.
     */
    public static final int NOT_RECEIVE = 0;

    public static final int RECEIVED = 1;

    /**
     * Reads title, receive and text in the same order writeToParcel writes them; the string list
     * comes back as a new ArrayList.
     */
    protected HDCouponPacket(Parcel in) {
        title = in.readString();
        receive = in.readInt();
        text = in.createStringArrayList();
    }

    public static final Creator<HDCouponPacket> CREATOR = new Creator<HDCouponPacket>() {
        @Override
        public HDCouponPacket createFromParcel(Parcel in) {
            return new HDCouponPacket(in);
        }

        @Override
        public HDCouponPacket[] newArray(int size) {
            return new HDCouponPacket[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(receive);
        dest.writeStringList(text);
    }

    public String title;

    public int receive;

    public List<String> text;

    public String memo;
}
