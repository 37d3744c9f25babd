/*
 * Data holder for a subject type with an id and a name; only the name has a getter, while both
 * fields travel through the Parcel as two strings in a fixed order.
 */
package com.zenbetra.taste.components.rpc.http.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Kind of subject that heads one group of the discovery list.
 */
public class HDSubjectType implements Parcelable {

    private String id;
    private String name;

    public HDSubjectType() {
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
        dest.writeString(this.id);
        dest.writeString(this.name);
    }

    /**
     * Reads id then name, matching writeToParcel; if the two orders ever differ, the id lands in
     * name and the name in id.
     */
    private HDSubjectType(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<HDSubjectType> CREATOR = new Parcelable.Creator<HDSubjectType>() {
        @Override
        public HDSubjectType createFromParcel(Parcel source) {
            return new HDSubjectType(source);
        }

        @Override
        public HDSubjectType[] newArray(int size) {
            return new HDSubjectType[size];
        }
    };
}
