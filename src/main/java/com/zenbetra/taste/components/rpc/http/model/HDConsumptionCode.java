/*
 * Holds one consumption code with its order and tenant IDs, status, prices, time values and expiry
 * flag, and carries them through an Android Parcel. writeToParcel and the private constructor
 * treat all thirteen fields in one fixed order, so adding or moving a field means changing both.
 */
package com.zenbetra.taste.components.rpc.http.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 消费码
 */
public class HDConsumptionCode implements Parcelable {

    private String id;
    private int status;
    private String orderID;
    /**
     * Times are kept as long values; the code here does not convert or compare them.
     */
    private long startTime;
    private long endTime;
    private long consumeTime;
    private String tenantID;
    private float payCodePrice;
    private long createTime;
    private float goodsPrice;
    private String validityPeriod;
    private String statusDesc;
    private boolean expired;

    public static final Creator<HDConsumptionCode> CREATOR = new Creator<HDConsumptionCode>() {
        @Override
        public HDConsumptionCode createFromParcel(Parcel source) {
            return new HDConsumptionCode(source);
        }

        @Override
        public HDConsumptionCode[] newArray(int size) {
            return new HDConsumptionCode[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Longs, floats and strings must be written in exactly the sequence the constructor reads
     * them, since a Parcel carries no field names.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeInt(this.status);
        dest.writeString(this.orderID);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeLong(this.consumeTime);
        dest.writeString(this.tenantID);
        dest.writeFloat(this.payCodePrice);
        dest.writeLong(this.createTime);
        dest.writeFloat(this.goodsPrice);
        dest.writeString(this.validityPeriod);
        dest.writeString(this.statusDesc);
        // The boolean travels as an int: true becomes 1, false becomes 0.
        dest.writeInt(this.expired ? 1 : 0);
    }

    private HDConsumptionCode(Parcel in) {
        this.id = in.readString();
        this.status = in.readInt();
        this.orderID = in.readString();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.consumeTime = in.readLong();
        this.tenantID = in.readString();
        this.payCodePrice = in.readFloat();
        this.createTime = in.readLong();
        this.goodsPrice = in.readFloat();
        this.validityPeriod = in.readString();
        this.statusDesc = in.readString();
        // Only 1 maps back to true; any other int, such as 0, gives false.
        this.expired = in.readInt() == 1;
    }

}
