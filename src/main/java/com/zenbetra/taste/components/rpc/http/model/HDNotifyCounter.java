/*
 * Six notification counters parcelled as ints. writeToParcel and the private constructor must keep
 * the same order (redIcon, sys, fans, article, like, reply), or values land in the wrong fields
 * after a round trip. Each counter has a getter and a setter, so it can be changed in place.
 */
package com.zenbetra.taste.components.rpc.http.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HDNotifyCounter implements Parcelable {
    private int redIcon;
    private int sys;
    private int fans;
    private int article;
    private int like;
    private int reply;

    /**
     * Declared before the constructor it calls; this is fine because the anonymous class only runs
     * that constructor when createFromParcel is invoked.
     */
    public static final Parcelable.Creator<HDNotifyCounter> CREATOR = new
            Parcelable.Creator<HDNotifyCounter>() {
                public HDNotifyCounter createFromParcel(Parcel source) {
                    return new HDNotifyCounter(source);
                }

                public HDNotifyCounter[] newArray(int size) {
                    return new HDNotifyCounter[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the parcel layout that the private constructor reads back.
        dest.writeInt(this.redIcon);
        dest.writeInt(this.sys);
        dest.writeInt(this.fans);
        dest.writeInt(this.article);
        dest.writeInt(this.like);
        dest.writeInt(this.reply);
    }

    /**
     * Leaves all six counters at 0.
     */
    public HDNotifyCounter() {
    }

    private HDNotifyCounter(Parcel in) {
        this.redIcon = in.readInt();
        this.sys = in.readInt();
        this.fans = in.readInt();
        this.article = in.readInt();
        this.like = in.readInt();
        this.reply = in.readInt();
    }

    public int getRedIcon() {
        return redIcon;
    }

    public void setRedIcon(int redIcon) {
        this.redIcon = redIcon;
    }

    public int getSys() {
        return sys;
    }

    public void setSys(int sys) {
        this.sys = sys;
    }

    public int getFans() {
        return fans;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public int getArticle() {
        return article;
    }

    public void setArticle(int article) {
        this.article = article;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public int getReply() {
        return reply;
    }

    public void setReply(int reply) {
        this.reply = reply;
    }
}
