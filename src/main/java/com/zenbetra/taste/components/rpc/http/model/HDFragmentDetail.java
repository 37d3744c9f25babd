/*
 * Pairs a HDPlayFragment with a HDPoi in public fields and carries both through an Android Parcel.
 */
package com.zenbetra.taste.components.rpc.http.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HDFragmentDetail implements Parcelable {
    public HDPlayFragment suggestData;

    public HDPoi poi;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as suggestData then poi; the constructor must read them in that order, and a
        // null field comes back as null.
        dest.writeParcelable(this.suggestData, flags);
        dest.writeParcelable(this.poi, flags);
    }

    public HDFragmentDetail() {
    }

    protected HDFragmentDetail(Parcel in) {
        // Each read uses the class loader of the expected type so the nested object's class can be
        // found.
        this.suggestData = in.readParcelable(HDPlayFragment.class.getClassLoader());
        this.poi = in.readParcelable(HDPoi.class.getClassLoader());
    }

    public static final Parcelable.Creator<HDFragmentDetail> CREATOR = new Parcelable.Creator<HDFragmentDetail>() {
        @Override
        public HDFragmentDetail createFromParcel(Parcel source) {
            return new HDFragmentDetail(source);
        }

        @Override
        public HDFragmentDetail[] newArray(int size) {
            return new HDFragmentDetail[size];
        }
    };
}
