package com.zenbetra.taste.components.rpc.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbetra.taste.app.choice.ChoiceAdapter;

/**
 * 专题. As a row of the choice list it also carries the day it is listed under (tagName), which is
 * local state: Gson and the Parcel leave it out.
 */
public class HDSubject implements Parcelable, ChoiceAdapter.ChoiceObject {

    private String id;
    private String name;
    private String icon;
    private String subIcon;
    private transient String tagName;

    public HDSubject() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getSubIcon() {
        return subIcon;
    }

    @Override
    public HDSubject setTagName(String tagName) {
        this.tagName = tagName;
        return this;
    }

    @Override
    public String getTagName() {
        return tagName;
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
        dest.writeString(this.icon);
        dest.writeString(this.subIcon);
    }

    private HDSubject(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.icon = in.readString();
        this.subIcon = in.readString();
    }

    public static final Parcelable.Creator<HDSubject> CREATOR = new Parcelable.Creator<HDSubject>() {
        @Override
        public HDSubject createFromParcel(Parcel source) {
            return new HDSubject(source);
        }

        @Override
        public HDSubject[] newArray(int size) {
            return new HDSubject[size];
        }
    };
}
