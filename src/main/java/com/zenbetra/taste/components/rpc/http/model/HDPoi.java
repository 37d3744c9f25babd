/*
 * Holds a point of interest's id, name and address and passes it between Android components as a
 * Parcelable.
 */
package com.zenbetra.taste.components.rpc.http.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HDPoi implements Parcelable {
    public String id;
    public String name;
    public String addr;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.addr);
    }

    public HDPoi() {
    }

    protected HDPoi(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.addr = in.readString();
    }

    public static final Creator<HDPoi> CREATOR = new Creator<HDPoi>() {
        @Override
        public HDPoi createFromParcel(Parcel source) {
            return new HDPoi(source);
        }

        @Override
        public HDPoi[] newArray(int size) {
            return new HDPoi[size];
        }
    };
}
