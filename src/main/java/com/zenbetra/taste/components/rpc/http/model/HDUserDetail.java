/*
 * Holds profile fields built either by the full constructor or from a Parcel, and turns each
 * comma-separated tag string into a set on every read. The setters replace the raw strings, so the
 * next getTagsInterest or getTagsTaste call reflects the new ids. Each read builds a new set, so
 * changing a returned set does not change the stored string.
 */
package com.zenbetra.taste.components.rpc.http.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * The signed-in user's private profile. The two tag fields hold tag ids separated by commas, as
 * the server stores them.
 */
public class HDUserDetail implements Parcelable {

    private String id;
    private String mobile;
    private String city;
    private String province;
    private String banner;
    private int starSign;
    public String tagsInterest;
    public String tagsTaste;

    public HDUserDetail(String id, String mobile, String city, String province, String banner,
                        int starSign, String tagsInterest, String tagsTaste) {
        this.id = id;
        this.mobile = mobile;
        this.city = city;
        this.province = province;
        this.banner = banner;
        this.starSign = starSign;
        this.tagsInterest = tagsInterest;
        this.tagsTaste = tagsTaste;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public String getBanner() {
        return banner;
    }

    public int getStarSign() {
        return starSign;
    }

    public void setStarSign(int starSign) {
        this.starSign = starSign;
    }

    /**
     * The interest tag ids as a set; null when none were ever stored, empty for "".
     */
    public Set<String> getTagsInterest() {
        return toSet(tagsInterest);
    }

    public void setTagsInterest(String tagsInterest) {
        this.tagsInterest = tagsInterest;
    }

    public Set<String> getTagsTaste() {
        return toSet(tagsTaste);
    }

    public void setTagsTaste(String tagsTaste) {
        this.tagsTaste = tagsTaste;
    }

    /**
     * Splits on commas and skips empty pieces, so "3,,5,3" gives {"3","5"}. The blank between the
     * two commas is dropped, the repeated 3 collapses in the set, and the set keeps no order.
     */
    private static Set<String> toSet(String tags) {
        if (tags == null) {
            return null;
        }
        Set<String> set = new HashSet<>();
        for (String tag : tags.split(",")) {
            if (!TextUtils.isEmpty(tag)) {
                set.add(tag);
            }
        }
        return set;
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
        dest.writeString(this.mobile);
        dest.writeString(this.city);
        dest.writeString(this.province);
        dest.writeString(this.banner);
        // starSign is written as an int between the strings, and createFromParcel reads it with
        // readInt at the same place.
        dest.writeInt(this.starSign);
        dest.writeString(this.tagsInterest);
        dest.writeString(this.tagsTaste);
    }

    public static final Parcelable.Creator<HDUserDetail> CREATOR = new Parcelable.Creator<HDUserDetail>() {
        @Override
        public HDUserDetail createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so these reads follow the write order of
            // writeToParcel and fill the parameters id, mobile, city, province, banner, starSign,
            // tagsInterest and tagsTaste.
            return new HDUserDetail(
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readInt(),
                    source.readString(),
                    source.readString());
        }

        @Override
        public HDUserDetail[] newArray(int size) {
            return new HDUserDetail[size];
        }
    };
}
