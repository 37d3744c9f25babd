/*
 * An order record covering status code, payment type, buyer, goods, prices, counts, times and
 * status texts, parcelled so it can move between Android components. The status constants name the
 * values held in status, and getStatusString turns that code into a short Chinese label.
 * writeToParcel and the private constructor handle twenty-two values in one fixed order, and a
 * change to either must be mirrored in the other.
 */
package com.zenbetra.taste.components.rpc.http.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HDOrder implements Parcelable {

    /**
     * Codes run from 0 to 9. Code 0 is the field's default, and getStatusString sends it to the
     * default label along with any code outside 1 to 9.
     */
    public static final int STATUS_UNKOWN = 0;
    public static final int STATUS_UN_PAY = 1;
    public static final int STATUS_HAS_CANCEL = 2;
    public static final int STATUS_HAS_PAID = 3;
    public static final int STATUS_HAS_REFUND = 4;
    public static final int STATUS_HAS_CONSUMED = 5;
    public static final int STATUS_COSUMING = 6;
    public static final int STATUS_SETTLING = 7;
    public static final int STATUS_SETTLED = 8;
    public static final int STATUS_REFUNDING = 9;

    private String id;
    /**
     * Public as well as exposed through getStatus, so other code can set it directly. It starts at
     * STATUS_UNKOWN, which is 0.
     */
    public int status = STATUS_UNKOWN;
    private int payType = 0;

    private String buyerID;
    private String buyerName;
    private String buyerMobile;

    private String goodsID;
    private float totalPrice;
    private int goodsCount;
    private String goodsName;
    private long createTime;
    private long updateTime;

    private String tenantID;
    private float couponPrice;
    private float salesPrice;
    private float settledPrice;
    //结算使用的数量，即券被使用的数量
    private int settledCount;
    //可被使用的数量，即券张数
    private int consumedPayCodeCount;

    private String statusTenantDesc;
    private String statusDesc;
    private long payTime;
    private float shareBreakPrice;

    /**
     * Reads fields in exactly the order writeToParcel writes them. This private constructor is the
     * only one declared, and CREATOR calls it.
     */
    private HDOrder(Parcel in) {
        id = in.readString();
        status = in.readInt();
        payType = in.readInt();
        buyerID = in.readString();
        buyerName = in.readString();
        buyerMobile = in.readString();
        goodsID = in.readString();
        totalPrice = in.readFloat();
        goodsCount = in.readInt();
        goodsName = in.readString();
        createTime = in.readLong();
        updateTime = in.readLong();
        tenantID = in.readString();
        couponPrice = in.readFloat();
        salesPrice = in.readFloat();
        settledPrice = in.readFloat();
        settledCount = in.readInt();
        consumedPayCodeCount = in.readInt();
        statusTenantDesc = in.readString();
        statusDesc = in.readString();
        payTime = in.readLong();
        shareBreakPrice = in.readFloat();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(status);
        dest.writeInt(payType);
        dest.writeString(buyerID);
        dest.writeString(buyerName);
        dest.writeString(buyerMobile);
        dest.writeString(goodsID);
        dest.writeFloat(totalPrice);
        dest.writeInt(goodsCount);
        dest.writeString(goodsName);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeString(tenantID);
        dest.writeFloat(couponPrice);
        dest.writeFloat(salesPrice);
        dest.writeFloat(settledPrice);
        dest.writeInt(settledCount);
        dest.writeInt(consumedPayCodeCount);
        dest.writeString(statusTenantDesc);
        dest.writeString(statusDesc);
        dest.writeLong(payTime);
        dest.writeFloat(shareBreakPrice);
    }

    /**
     * Creator resolves here without the Parcelable prefix because it is a member type inherited
     * from the implemented interface.
     */
    public static final Parcelable.Creator<HDOrder> CREATOR = new Creator<HDOrder>() {
        @Override
        public HDOrder createFromParcel(Parcel source) {
            return new HDOrder(source);
        }

        @Override
        public HDOrder[] newArray(int size) {
            return new HDOrder[size];
        }
    };


    public String getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public String getBuyerMobile() {
        return buyerMobile;
    }

    public String getGoodsID() {
        return goodsID;
    }

    public float getTotalPrice() {
        return totalPrice;
    }

    public int getGoodsCount() {
        return goodsCount;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public float getCouponPrice() {
        return couponPrice;
    }

    public float getSalesPrice() {
        return salesPrice;
    }

    public float getSettledPrice() {
        return settledPrice;
    }

    public int getSettledCount() {
        return settledCount;
    }

    public float getShareBreakPrice() {
        return shareBreakPrice;
    }

    /**
     * Maps the code to a label, and several codes share one. For example, STATUS_HAS_PAID (3) and
     * STATUS_COSUMING (6) both give 可使用, and codes 5, 7 and 8 all give 已使用. Any code outside 1 to
     * 9, including 0, takes the default branch.
     */
    public String getStatusString() {
        String statusText = "";
        switch (status) {
            // default is listed first but runs only when no case matches. Each branch ends with
            // break, so nothing falls through.
            default:
                statusText = "未知订单";
                break;
            case STATUS_UN_PAY:
                statusText = "待支付";
                break;
            case STATUS_HAS_CANCEL:
                statusText = "已取消";
                break;
            case STATUS_HAS_PAID:
                statusText = "可使用";
                break;
            case STATUS_HAS_REFUND:
                statusText = "已退款";
                break;
            case STATUS_HAS_CONSUMED:
                statusText = "已使用";
                break;
            case STATUS_COSUMING:
                statusText = "可使用";
                break;
            case STATUS_SETTLING:
                statusText = "已使用";
                break;
            case STATUS_SETTLED:
                statusText = "已使用";
                break;
            case STATUS_REFUNDING:
                statusText = "退款中";
                break;
        }
        return statusText;
    }


}
