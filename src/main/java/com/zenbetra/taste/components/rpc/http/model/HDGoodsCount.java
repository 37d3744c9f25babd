/*
 * Holds a goods item's purchase-limit and like counters. It moves them across an Android Parcel as
 * three ints in a fixed order, and the private constructor reads them back in that same order.
 */
package com.zenbetra.taste.components.rpc.http.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HDGoodsCount  implements Parcelable {

    /**
     * Boxed so the value can be null. It starts at Integer.MAX_VALUE, so an instance that never
     * receives a value reports MAX_VALUE.
     */
    private Integer surplusCount = Integer.MAX_VALUE;  //剩余购买件数,没返回说明无限制
    private int randomSurplusCount; //随机剩余购买件数

    private int like;   //喜欢数

    private HDGoodsCount(Parcel in) {
        surplusCount = in.readInt();
        randomSurplusCount = in.readInt();
        like = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null surplus count is written as Integer.MAX_VALUE, so it comes back from a parcel as
        // MAX_VALUE rather than null. Keep this write order matched with the private constructor.
        if (null == surplusCount) dest.writeInt(Integer.MAX_VALUE);
        else dest.writeInt(surplusCount);
        dest.writeInt(randomSurplusCount);
        dest.writeInt(like);
    }

    public static final Parcelable.Creator<HDGoodsCount> CREATOR = new Parcelable.Creator<HDGoodsCount>() {

        @Override
        public HDGoodsCount createFromParcel(Parcel source) {
            return new HDGoodsCount(source);
        }

        @Override
        public HDGoodsCount[] newArray(int size) {
            return new HDGoodsCount[size];
        }

    };

    public Integer getSurplusCount() {
        return surplusCount;
    }

    public int getLike() {
        return like;
    }

    public int getRandomSurplusCount() {
        return randomSurplusCount;
    }

}
