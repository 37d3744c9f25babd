package com.zenbetra.taste.components.rpc.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * One paragraph of an article: a title and its parts (text, images, goods, tenants).
 */
public class HDArticleContent implements Parcelable {

    private String title;
    private List<HDArticleSubContent> content;

    public HDArticleContent() {
    }

    public String getTitle() {
        return title;
    }

    public List<HDArticleSubContent> getContent() {
        return content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * HDArticleSubContent is not Parcelable, so the parts travel as their JSON text. The Parcel
     * constructor reads title and then that text.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(content == null ? null : new Gson().toJson(content));
    }

    private HDArticleContent(Parcel in) {
        this.title = in.readString();
        String json = in.readString();
        if (json != null) {
            this.content = new Gson().fromJson(json, new TypeToken<List<HDArticleSubContent>>() {
            }.getType());
        }
    }

    public static final Parcelable.Creator<HDArticleContent> CREATOR = new Parcelable.Creator<HDArticleContent>() {
        @Override
        public HDArticleContent createFromParcel(Parcel source) {
            return new HDArticleContent(source);
        }

        @Override
        public HDArticleContent[] newArray(int size) {
            return new HDArticleContent[size];
        }
    };
}
