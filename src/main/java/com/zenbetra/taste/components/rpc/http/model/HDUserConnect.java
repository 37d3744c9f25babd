/*
 * Holds one int each for weixin, weibo and qq, with a getter and setter for each, and carries them
 * through a Parcel.
 */
package com.zenbetra.taste.components.rpc.http.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HDUserConnect implements Parcelable {
    private int weixin;
    private int weibo;
    private int qq;

    /**
     * All three values start at 0.
     */
    public HDUserConnect() {
    }

    public int getWeixin() {
        return weixin;
    }

    public void setWeixin(int weixin) {
        this.weixin = weixin;
    }

    public int getWeibo() {
        return weibo;
    }

    public void setWeibo(int weibo) {
        this.weibo = weibo;
    }

    public int getQq() {
        return qq;
    }

    public void setQq(int qq) {
        this.qq = qq;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.weixin);
        dest.writeInt(this.weibo);
        dest.writeInt(this.qq);
    }

    /**
     * Private, so Parcel-based instances are made only through CREATOR.
     */
    private HDUserConnect(Parcel in) {
        this.weixin = in.readInt();
        this.weibo = in.readInt();
        this.qq = in.readInt();
    }

    public static final Creator<HDUserConnect> CREATOR = new Creator<HDUserConnect>() {
        public HDUserConnect createFromParcel(Parcel source) {
            return new HDUserConnect(source);
        }

        public HDUserConnect[] newArray(int size) {
            return new HDUserConnect[size];
        }
    };
}
