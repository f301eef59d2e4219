package com.braridex.member.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 商品 (id, name, price and the points it costs), passed between screens as a Parcelable.
 */
public class GoodsShow implements Parcelable {
    private String itemId;
    private String itemName;
    private String itemPrice;
    private String purchasePoints;

    public GoodsShow() {
    }

    protected GoodsShow(Parcel in) {
        itemId = in.readString();
        itemName = in.readString();
        itemPrice = in.readString();
        purchasePoints = in.readString();
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemPrice() {
        return itemPrice;
    }

    public String getPurchasePoints() {
        return purchasePoints;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemId);
        dest.writeString(itemName);
        dest.writeString(itemPrice);
        dest.writeString(purchasePoints);
    }

    public static final Creator<GoodsShow> CREATOR = new Creator<GoodsShow>() {
        @Override
        public GoodsShow createFromParcel(Parcel in) {
            return new GoodsShow(in);
        }

        @Override
        public GoodsShow[] newArray(int size) {
            return new GoodsShow[size];
        }
    };
}
