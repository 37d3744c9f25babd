/*
 * Parcelable model that pairs an HDSubjectType with a list of subject strings. writeToParcel and
 * the Parcel constructor must read and write the fields in the same order, type first and then the
 * list.
 */
package com.zenbetra.taste.components.rpc.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/***
 * 探索
 */
public class HDDiscovery implements Parcelable {
    private HDSubjectType type;
    private List<String> subjectList;

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the constructor: type first, then the list.
        dest.writeParcelable(type, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeStringList(subjectList);
    }

    /**
     * Android uses this to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<HDDiscovery> CREATOR = new Parcelable.Creator<HDDiscovery>() {
        @Override
        public HDDiscovery createFromParcel(Parcel source) {
            return new HDDiscovery(source);
        }

        @Override
        public HDDiscovery[] newArray(int size) {
            return new HDDiscovery[size];
        }
    };

    public HDDiscovery(Parcel source){
        // The HDSubjectType class loader lets the nested Parcelable be found;
        // createStringArrayList returns null when a null list was written.
        this.type = source.readParcelable(HDSubjectType.class.getClassLoader());
        this.subjectList = source.createStringArrayList();
    }

    public HDSubjectType getType() {
        return type;
    }

    public void setType(HDSubjectType type) {
        this.type = type;
    }

    public List<String> getSubjectList() {
        return subjectList;
    }

    public void setSubjectList(List<String> subjectList) {
        this.subjectList = subjectList;
    }
}
