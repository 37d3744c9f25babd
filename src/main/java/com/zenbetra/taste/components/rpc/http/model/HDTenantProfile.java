/*
 * Bundles a tenant with its article, article contents, goods list, area map and a like flag, and
 * carries them through a Parcel. The public constructor sets only the tenant, leaving the other
 * references null and like at 0. writeToParcel and the Parcel constructor must keep the same
 * six-step order: parcelable, parcelable, typed list, typed list, map, int.
 */
package com.zenbetra.taste.components.rpc.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Map;

public class HDTenantProfile implements Parcelable {
    public HDTenantProfile(HDTenant tenant) {
        this.tenant = tenant;
    }

    /**
     * Mirrors writeToParcel step by step. createTypedArrayList returns null when writeTypedList
     * was given null, so a null contentList or goodsList stays null across the trip.
     */
    protected HDTenantProfile(Parcel in) {
        tenant = in.readParcelable(HDTenant.class.getClassLoader());
        article = in.readParcelable(HDArticle.class.getClassLoader());
        contentList = in.createTypedArrayList(HDArticleContent.CREATOR);
        goodsList = in.createTypedArrayList(HDGoods.CREATOR);
        // readHashMap returns a raw map. The HDArea class loader lets it rebuild HDArea values,
        // and the assignment to Map<String, HDArea> is unchecked.
        areas = in.readHashMap(HDArea.class.getClassLoader());
        like = in.readInt();
    }

    public static final Creator<HDTenantProfile> CREATOR = new Creator<HDTenantProfile>() {
        @Override
        public HDTenantProfile createFromParcel(Parcel in) {
            return new HDTenantProfile(in);
        }

        @Override
        public HDTenantProfile[] newArray(int size) {
            return new HDTenantProfile[size];
        }
    };

    public HDTenant getTenant() {
        return tenant;
    }

    public void setTenant(HDTenant tenant) {
        this.tenant = tenant;
    }

    public HDArticle getArticle() {
        return article;
    }

    public List<HDArticleContent> getContentList() {
        return contentList;
    }

    public List<HDGoods> getGoodsList() {
        return goodsList;
    }

    public Map<String, HDArea> getAreas() {
        return areas;
    }

    /**
     * like is stored as an int; only 1 means liked.
     */
    public boolean isLike() {
        return like == 1;
    }

    /**
     * Stores true as 1 and false as 0, which is what isLike tests for.
     */
    public void setLike(boolean like) {
        this.like = like ? 1 : 0;
    }

    private HDTenant tenant;
    private HDArticle article;
    private List<HDArticleContent> contentList;
    private List<HDGoods> goodsList;
    private Map<String, HDArea> areas;
    private int like;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(tenant, flags);
        dest.writeParcelable(article, flags);
        dest.writeTypedList(contentList);
        dest.writeTypedList(goodsList);
        // writeMap writes each key and value with writeValue, so every HDArea value must be a type
        // Parcel can write, or the call throws.
        dest.writeMap(areas);
        dest.writeInt(like);
    }
}
