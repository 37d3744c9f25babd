/*
 * Holds three integer counts for an article and moves them through an Android Parcel, writing them
 * in a fixed order that the private Parcel constructor reads back in the same order.
 */
package com.zenbetra.taste.components.rpc.http.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HDArticleCounter implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order like, browser, reply must match the reads in the Parcel constructor;
        // swapping two writes would silently swap the counts.
        dest.writeInt(like);
        dest.writeInt(browser);
        dest.writeInt(reply);
    }

    private HDArticleCounter(Parcel in) {
        like = in.readInt();
        browser = in.readInt();
        reply = in.readInt();
    }

    public HDArticleCounter() {
    }

    private int like;
    private int browser;
    private int reply;

    /**
     * Rebuilds instances from a Parcel through the private constructor and sizes typed arrays.
     */
    public static final Parcelable.Creator<HDArticleCounter> CREATOR = new Parcelable.Creator<HDArticleCounter>() {
        @Override
        public HDArticleCounter createFromParcel(Parcel source) {
            return new HDArticleCounter(source);
        }

        @Override
        public HDArticleCounter[] newArray(int size) {
            return new HDArticleCounter[size];
        }
    };

    public int getLike() {
        return like;
    }
    public void setLike(int like) {
        this.like = like;
    }

    public int getBrowser() {
        return browser;
    }

    public void setReply(int reply) {
        this.reply = reply;
    }
    public int getReply() {
        return reply;
    }

}
