/*
 * Holds a subject's id, a like count and two browse counts, and carries them through a Parcel.
 * Only like has a getter; the two browse counts are written and read during parceling but are not
 * otherwise used in this class.
 */
package com.zenbetra.taste.components.rpc.http.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HDSubjectCounter implements Parcelable {
    private String id;
    private int like;
    @SuppressWarnings("unused")
    private int articleBrowser;
    @SuppressWarnings("unused")
    private int subjectBrowser;

    public int getLike() {
        return like;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeInt(this.like);
        dest.writeInt(this.articleBrowser);
        dest.writeInt(this.subjectBrowser);
    }

    public HDSubjectCounter() {
    }

    /**
     * Private, so Parcel-based instances come only through CREATOR.
     */
    private HDSubjectCounter(Parcel in) {
        this.id = in.readString();
        this.like = in.readInt();
        this.articleBrowser = in.readInt();
        this.subjectBrowser = in.readInt();
    }

    public static final Parcelable.Creator<HDSubjectCounter> CREATOR = new Parcelable.Creator<HDSubjectCounter>() {
        public HDSubjectCounter createFromParcel(Parcel source) {
            return new HDSubjectCounter(source);
        }

        public HDSubjectCounter[] newArray(int size) {
            return new HDSubjectCounter[size];
        }
    };
}
