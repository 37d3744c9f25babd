/*
 * Holds a user record (ids, open IDs, follow and login flags, nickname, avatar URL, gender and
 * creation time) and passes it between components as a Parcelable. writeToParcel and the private
 * Parcel constructor walk the same thirteen fields in the same order, and CREATOR gives the
 * framework access to that constructor. Only id, nickName and headImgURL have getters.
 */
package com.zenbetra.taste.components.rpc.http.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HDWXUser implements Parcelable {
	public static final Parcelable.Creator<HDWXUser> CREATOR = new Creator<HDWXUser>() {
		@Override
		public HDWXUser createFromParcel(Parcel source) {
			return new HDWXUser(source);
		}

		@Override
		public HDWXUser[] newArray(int size) {
			return new HDWXUser[size];
		}
	};

	private String id;
	private String unionID;
	private String appLoginByWeixin;
	/**
	 * The flags are stored as strings rather than booleans, so an unset flag survives parceling as
	 * null.
	 */
	private String serviceFollowed;
	private String subscribeOpenID;
	private String subscribeFollowed;
	private String appOpenID;
	private String nickName;
	private String headImgURL;
	private String gender;
	private String userID;
	private String serviceOpenID;
	/**
	 * A primitive long, so an unset creation time is 0 rather than null.
	 */
	private long createTime;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeString accepts null, so any of these strings may be unset and still round-trip.
		dest.writeString(this.id);
		dest.writeString(this.unionID);
		dest.writeString(this.appLoginByWeixin);
		dest.writeString(this.serviceFollowed);
		dest.writeString(this.subscribeOpenID);
		dest.writeString(this.subscribeFollowed);
		dest.writeString(this.appOpenID);
		dest.writeString(this.nickName);
		dest.writeString(this.headImgURL);
		dest.writeString(this.gender);
		dest.writeString(this.userID);
		dest.writeString(this.serviceOpenID);
		// Written last with writeLong, and the constructor reads it last with readLong. A new
		// field must take the same position on both sides.
		dest.writeLong(this.createTime);
	}

	private HDWXUser(Parcel source) {
		this.id = source.readString();
		this.unionID = source.readString();
		this.appLoginByWeixin = source.readString();
		this.serviceFollowed = source.readString();
		this.subscribeOpenID = source.readString();
		this.subscribeFollowed = source.readString();
		this.appOpenID = source.readString();
		this.nickName = source.readString();
		this.headImgURL = source.readString();
		this.gender = source.readString();
		this.userID = source.readString();
		this.serviceOpenID = source.readString();
		this.createTime = source.readLong();
	}

	public String getId() {
		return this.id;
	}

	public String getNickName() {
		return this.nickName;
	}

	public String getHeadImgURL() {
		return this.headImgURL;
	}
}
