/*
 * Login response holding a token, the user, the user detail and a connector object, parcelled so
 * it can pass between Android components. writeToParcel writes the four values in a fixed order,
 * and the private constructor, called through CREATOR, reads them back in that same order. Each
 * nested value is restored with its own class's loader.
 */
package com.zenbetra.taste.components.rpc.http.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HDLoginResult implements Parcelable {

    private String token;
    private HDUser user;
    private HDUserDetail userDetail;
    private HDUserConnect connector;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.token);
        // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, passed on to each nested object.
        dest.writeParcelable(this.user, 1);
        dest.writeParcelable(this.userDetail, 1);
        dest.writeParcelable(this.connector, 1);
    }

    /**
     * Leaves all four fields null.
     */
    public HDLoginResult() {
    }

    private HDLoginResult(Parcel in) {
        this.token = in.readString();
        this.user = in.readParcelable(HDUser.class.getClassLoader());
        this.userDetail = in.readParcelable(HDUserDetail.class.getClassLoader());
        this.connector = in.readParcelable(HDUserConnect.class.getClassLoader());
    }

    public static final Parcelable.Creator<HDLoginResult> CREATOR = new Parcelable.Creator<HDLoginResult>() {

        @Override
        public HDLoginResult createFromParcel(Parcel source) {
            return new HDLoginResult(source);
        }

        @Override
        public HDLoginResult[] newArray(int size) {
            return new HDLoginResult[size];
        }

    };

    public String getToken() {
        return token;
    }

    public HDUser getUser() {
        return user;
    }

    public HDUserDetail getUserDetail() {
        return userDetail;
    }

    public HDUserConnect getConnector() {
        return connector;
    }
}
