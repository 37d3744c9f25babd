package com.zenbetra.taste.components.rpc.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbetra.taste.app.choice.ChoiceAdapter;

/**
 * 文章. type is "normal" (an article) or "anonymous" (a subject page); viewType "NATIVE" opens it
 * in the app, anything else as H5. As a row of the choice list it also carries the day it is
 * listed under (tagName), which is local state: Gson and the Parcel leave it out.
 */
public class HDArticle implements Parcelable, ChoiceAdapter.ChoiceObject {

    private String id;
    private String userID;
    private String title;
    private String descrip;
    private String banner;
    private String tags;
    private String type;
    private String video;
    private String viewType;
    private String displayTenantName;
    private transient String tagName;

    public HDArticle() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserID() {
        return userID;
    }

    public String getTitle() {
        return title;
    }

    public String getDescrip() {
        return descrip;
    }

    public String getBanner() {
        return banner;
    }

    public String getTags() {
        return tags;
    }

    public String getType() {
        return type;
    }

    public String getVideo() {
        return video;
    }

    /**
     * A null viewType is reported as "NATIVE", as HDGoods does.
     */
    public String getViewType() {
        return viewType == null ? "NATIVE" : viewType;
    }

    public String getDisplayTenantName() {
        return displayTenantName;
    }

    @Override
    public HDArticle setTagName(String tagName) {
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
        dest.writeString(this.userID);
        dest.writeString(this.title);
        dest.writeString(this.descrip);
        dest.writeString(this.banner);
        dest.writeString(this.tags);
        dest.writeString(this.type);
        dest.writeString(this.video);
        dest.writeString(this.viewType);
        dest.writeString(this.displayTenantName);
    }

    private HDArticle(Parcel in) {
        this.id = in.readString();
        this.userID = in.readString();
        this.title = in.readString();
        this.descrip = in.readString();
        this.banner = in.readString();
        this.tags = in.readString();
        this.type = in.readString();
        this.video = in.readString();
        this.viewType = in.readString();
        this.displayTenantName = in.readString();
    }

    public static final Parcelable.Creator<HDArticle> CREATOR = new Parcelable.Creator<HDArticle>() {
        @Override
        public HDArticle createFromParcel(Parcel source) {
            return new HDArticle(source);
        }

        @Override
        public HDArticle[] newArray(int size) {
            return new HDArticle[size];
        }
    };
}
