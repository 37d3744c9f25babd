/*
 * Carries one user's tallies (follows, fans, orders, unpaid orders, articles, liked articles,
 * tenants and goods, coupons, liked fragments) plus an id, and passes them between Android
 * components as a Parcelable. A Parcel holds no field names, so writeToParcel and the private
 * Parcel constructor must handle the fields in exactly the same order. CREATOR connects that
 * constructor to the framework.
 */
package com.zenbetra.taste.components.rpc.http.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HDUserCounter implements Parcelable {
	/**
	 * The framework calls this to rebuild instances from a Parcel; newArray only allocates,
	 * leaving every slot null.
	 */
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
	/**
	 * The counts are boxed Integers, so a count missing from the source stays null instead of
	 * becoming 0. Check a getter's result for null before unboxing it.
	 */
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

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		// writeValue puts a type tag before each value, so a null Integer comes back as null,
		// which writeInt could not do.
		dest.writeValue(this.followCount);
		dest.writeValue(this.fansCount);
		dest.writeValue(this.orderCount);
		dest.writeValue(this.orderUnPayCount);
		dest.writeValue(this.articleCount);
		dest.writeValue(this.likeArticleCount);
		dest.writeValue(this.likeTenantCount);
		dest.writeValue(this.likeGoodsCount);
		dest.writeValue(this.couponCount);
		dest.writeValue(this.likeFragmentCount);
	}

	private HDUserCounter(Parcel source) {
		this.id = source.readString();
		// readValue reads the tag written above. It only works while both sides keep the same
		// field order: reading followCount where fansCount was written would silently swap the two
		// counts.
		this.followCount = (Integer) source.readValue(Integer.class.getClassLoader());
		this.fansCount = (Integer) source.readValue(Integer.class.getClassLoader());
		this.orderCount = (Integer) source.readValue(Integer.class.getClassLoader());
		this.orderUnPayCount = (Integer) source.readValue(Integer.class.getClassLoader());
		this.articleCount = (Integer) source.readValue(Integer.class.getClassLoader());
		this.likeArticleCount = (Integer) source.readValue(Integer.class.getClassLoader());
		this.likeTenantCount = (Integer) source.readValue(Integer.class.getClassLoader());
		this.likeGoodsCount = (Integer) source.readValue(Integer.class.getClassLoader());
		this.couponCount = (Integer) source.readValue(Integer.class.getClassLoader());
		this.likeFragmentCount = (Integer) source.readValue(Integer.class.getClassLoader());

	}

	/**
	 * Leaves the id and every count null.
	 */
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
