/*
 * Bundles an article with its author, counts, coupon packet, content blocks and lookup maps of
 * goods, areas and tenants, and carries them through an Android Parcel. writeToParcel and the
 * protected Parcel constructor handle the eleven fields in one shared order, so both must change
 * together. isLike and comment derive booleans from the stored like value and the nested article
 * type.
 */
package com.zenbetra.taste.components.rpc.http.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;
import java.util.Map;

public class HDArticleDetails implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nested objects are written with writeParcelable, which also records their class name, so
        // a null field round-trips as null.
        dest.writeParcelable(article, flags);
        dest.writeParcelable(user, flags);
        dest.writeParcelable(counter, flags);
        dest.writeParcelable(articleCoupons, flags);
        // writeTypedList pairs with createTypedArrayList in the constructor; a null list is read
        // back as null, not empty.
        dest.writeTypedList(contents);
        // Maps are written with writeMap; the constructor reads each one with readHashMap and the
        // value type's class loader so the map values can be rebuilt.
        dest.writeMap(goods);
        dest.writeMap(areas);
        dest.writeMap(tenants);
        dest.writeInt(like);
        dest.writeString(htmlContent);
        dest.writeInt(follow);
    }

    protected HDArticleDetails(Parcel in) {
        article = in.readParcelable(HDArticle.class.getClassLoader());
        user = in.readParcelable(HDUser.class.getClassLoader());
        counter = in.readParcelable(HDArticleCounter.class.getClassLoader());
        articleCoupons = in.readParcelable(HDCouponPacket.class.getClassLoader());
        contents = in.createTypedArrayList(HDArticleContent.CREATOR);
        goods = in.readHashMap(HDGoods.class.getClassLoader());
        areas = in.readHashMap(HDArea.class.getClassLoader());
        tenants = in.readHashMap(HDTenant.class.getClassLoader());
        like = in.readInt();
        htmlContent = in.readString();
        follow = in.readInt();
    }

    public static final Creator<HDArticleDetails> CREATOR = new Creator<HDArticleDetails>() {
        @Override
        public HDArticleDetails createFromParcel(Parcel in) {
            return new HDArticleDetails(in);
        }

        @Override
        public HDArticleDetails[] newArray(int size) {
            return new HDArticleDetails[size];
        }
    };

    public HDArticleDetails() {
    }

    private HDArticle article;
    private HDUser user;
    private HDArticleCounter counter;
    private HDCouponPacket articleCoupons;
    private List<HDArticleContent> contents;
    private Map<String, HDGoods> goods;
    private Map<String, HDArea> areas;
    private Map<String, HDTenant> tenants;

    /**
     * Unlike the other fields this one is public, so it can be changed directly as well as through
     * setLike.
     */
    public int like;
    private String htmlContent;
    private int follow;

    public HDArticle getArticle() {
        return article;
    }

    public void setArticle(HDArticle article) {
        this.article = article;
    }

    public HDUser getUser() {
        return user;
    }

    public void setUser(HDUser user) {
        this.user = user;
    }

    public HDArticleCounter getCounter() {
        return counter;
    }

    public HDCouponPacket getArticleCoupons() {
        return articleCoupons;
    }

    public List<HDArticleContent> getContents() {
        return contents;
    }

    public Map<String, HDGoods> getGoods() {
        return goods;
    }

    public Map<String, HDArea> getAreas() {
        return areas;
    }

    public Map<String, HDTenant> getTenants() {
        return tenants;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public int getFollow() {
        return follow;
    }

    public void setFollow(int follow) {
        this.follow = follow;
    }

    /**
     * Only the value 1 counts as liked; for example like = 0 or like = 2 both give false.
     */
    public boolean isLike() {
        return like == 1;
    }

    /**
     * True only when article is set and its type equals "normal"; TextUtils.equals returns false
     * for a null type instead of throwing.
     */
    public boolean comment() {
        return article != null && TextUtils.equals(article.getType(), "normal");
    }
}
