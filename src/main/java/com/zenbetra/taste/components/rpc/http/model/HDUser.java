/*
 * Holds a user's profile (id, nickname, gender code, head image link, signature, vip and tags) and
 * carries it through a Parcel. CREATOR rebuilds a user by passing seven reads straight into the
 * constructor, so their order must match writeToParcel. fakeUser supplies a placeholder instance.
 */
package com.zenbetra.taste.components.rpc.http.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HDUser implements Parcelable {
    /**
     * Gender codes held in gender: -1 for all, 0 female, 1 male.
     */
    public static final int SEX_ALL = -1;
    public static final int SEX_FEMALE = 0;
    public static final int SEX_MALE = 1;

    private String id = null;
    private String nickName;
    /**
     * -1 equals SEX_ALL; the only constructor overwrites this default.
     */
    private int gender = -1;
    private String headImgURL;
    private String signature;
    private String vip;
    private String tags;

    public HDUser(String id, String nickName, int gender, String headImgURL, String signature, String vip, String tags) {
        this.id = id;
        this.nickName = nickName;
        this.gender = gender;
        this.headImgURL = headImgURL;
        this.signature = signature;
        this.vip = vip;
        this.tags = tags;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.nickName);
        dest.writeInt(this.gender);
        dest.writeString(this.headImgURL);
        dest.writeString(this.signature);
        dest.writeString(this.vip);
        dest.writeString(this.tags);
    }

    /**
     * Java evaluates constructor arguments left to right, so the reads follow writeToParcel's
     * order: id, nickName, gender, headImgURL, signature, vip, tags. Reordering either side would
     * swap values between String fields without any error.
     */
    public static final Parcelable.Creator<HDUser> CREATOR = new Parcelable.Creator<HDUser>() {
        public HDUser createFromParcel(Parcel source) {
            HDUser user = new HDUser(
                    source.readString(),
                    source.readString(),
                    source.readInt(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString());
            return user;
        }

        public HDUser[] newArray(int size) {
            return new HDUser[size];
        }
    };

    /**
     * Returns a placeholder with a fixed id and name, gender SEX_ALL and empty strings for the
     * rest, so none of its String getters returns null.
     */
    public static HDUser fakeUser() {
        return new HDUser("fakeID", "fakeName", HDUser.SEX_ALL, "", "", "", "");
    }


    public String getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setHeadImgURL(String headImgURL) {
        this.headImgURL = headImgURL;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getHeadImgURL() {
        return headImgURL;
    }

    public String getSignature() {
        return signature;
    }

    public String getVip() {
        return vip;
    }

    public String getTags() {
        return tags;
    }
}
