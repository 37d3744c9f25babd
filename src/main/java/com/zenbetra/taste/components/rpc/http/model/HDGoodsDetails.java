/*
 * Bundles one goods item's detail response (goods, detail, area, counters, buy flag, owner flag,
 * like count and HTML content) and parcels it. writeToParcel and the private constructor must
 * handle the same eight values in the same order. Each nested Parcelable is rebuilt with the class
 * loader of its own class. The public no-argument constructor leaves every field at its default so
 * it can be filled elsewhere.
 */
package com.zenbetra.taste.components.rpc.http.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HDGoodsDetails implements Parcelable {
    public HDGoods goods;

    private HDGoodsDetail goodsDetail;
    private String canBuy;
    private HDArea area;
    public HDGoodsCount count;

    private boolean master;
    private int like;

    public HDGoodsDetails() {
    }

    private HDGoodsDetails(Parcel in) {
        goods = in.readParcelable(HDGoods.class.getClassLoader());
        goodsDetail = in.readParcelable(HDGoodsDetail.class.getClassLoader());
        canBuy = in.readString();
        area = in.readParcelable(HDArea.class.getClassLoader());
        count = in.readParcelable(HDGoodsCount.class.getClassLoader());
        // master is written as 1 or 0, so only a stored 1 restores true.
        master = in.readInt() == 1;
        like = in.readInt();
        // htmlContent is declared below the setters but parcelled last; a new field must go at
        // matching positions in both this constructor and writeToParcel.
        htmlContent = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, passed on to each nested object's
        // writeToParcel.
        dest.writeParcelable(goods, 1);
        dest.writeParcelable(goodsDetail, 1);
        dest.writeString(canBuy);
        dest.writeParcelable(area, 1);
        dest.writeParcelable(count, 1);
        dest.writeInt(master ? 1 : 0);
        dest.writeInt(like);
        dest.writeString(htmlContent);
    }

    public static final Parcelable.Creator<HDGoodsDetails> CREATOR = new Parcelable.Creator<HDGoodsDetails>() {

        @Override
        public HDGoodsDetails createFromParcel(Parcel source) {
            return new HDGoodsDetails(source);
        }

        @Override
        public HDGoodsDetails[] newArray(int size) {
            return new HDGoodsDetails[size];
        }

    };

    public HDGoods getGoods() {
        return goods;
    }

    public void setGoods(HDGoods goods) {
        this.goods = goods;
    }

    public HDGoodsDetail getGoodsDetail() {
        return goodsDetail;
    }

    public String getCanBuy() {
        return canBuy;
    }

    public void setArea(HDArea area) {
        this.area = area;
    }

    public HDGoodsCount getCount() {
        return count;
    }

    public void setCount(HDGoodsCount count) {
        this.count = count;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    private String htmlContent;

    public String getHtmlContent() {
        return htmlContent;
    }
}
