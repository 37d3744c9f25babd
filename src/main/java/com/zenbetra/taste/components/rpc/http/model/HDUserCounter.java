package com.zenbetra.taste.components.rpc.http.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Per-user tallies, parcelable so they can travel through a Parcel.
 */
public class HDUserCounter implements Parcelable {
	public static final Parcelable.Creator<HDUserCounter> CREATOR = new Creator<HDUserCounter>() {
		@Override
		public HDUserCounter createFromParcel(Parcel source) {
			return new HDUserCounter(source);
		}

		@Override
		public HDUserCounter[] newArray(int size) {
			return new HDUserCounter[size];
		}
	};

	private String id;
	private Integer followCount;
	private Integer fansCount;
	private Integer orderCount;
	private Integer orderUnPayCount;
	private Integer articleCount;
	private Integer likeArticleCount;
	private Integer likeTenantCount;
	private Integer likeGoodsCount;
	private Integer couponCount;
	private Integer likeFragmentCount;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match the Parcel constructor exactly. A Parcel carries no field names,
	 * so reordering either side shifts every later value.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeInt(this.followCount);
		dest.writeInt(this.fansCount);
		dest.writeInt(this.orderCount);
		dest.writeInt(this.orderUnPayCount);
		dest.writeInt(this.articleCount);
		dest.writeInt(this.likeArticleCount);
		dest.writeInt(this.likeTenantCount);
		dest.writeInt(this.likeGoodsCount);
		dest.writeInt(this.couponCount);
		dest.writeInt(this.likeFragmentCount);
	}

	/**
	 * Reads mirror writeToParcel one for one: the id string first, then the ten counts in the same
	 * order.
	 */
	private HDUserCounter(Parcel source) {
		this.id = source.readString();
		this.followCount = source.readInt();
		this.fansCount = source.readInt();
		this.orderCount = source.readInt();
		this.orderUnPayCount = source.readInt();
		this.articleCount = source.readInt();
		this.likeArticleCount = source.readInt();
		this.likeTenantCount = source.readInt();
		this.likeGoodsCount = source.readInt();
		this.couponCount = source.readInt();
		this.likeFragmentCount = source.readInt();

	}

	public HDUserCounter() {
	}

	public Integer getFollowCount() {
		return this.followCount;
	}

	public Integer getFansCount() {
		return this.fansCount;
	}

	public Integer getOrderCount() {
		return this.orderCount;
	}

	public Integer getOrderUnPayCount() {
		return this.orderUnPayCount;
	}

	public Integer getArticleCount() {
		return this.articleCount;
	}

	public Integer getLikeArticleCount() {
		return this.likeArticleCount;
	}

	public Integer getLikeTenantCount() {
		return this.likeTenantCount;
	}

	public Integer getLikeGoodsCount() {
		return this.likeGoodsCount;
	}

	public Integer getCouponCount() {
		return this.couponCount;
	}

	public Integer getLikeFragmentCount() {
		return this.likeFragmentCount;
	}
}
