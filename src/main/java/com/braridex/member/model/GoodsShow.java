/*
 * Holds one goods entry with all five values as strings and flattens it into a Parcel and back.
 * writeToParcel and the Parcel constructor handle the same five strings in the same order, and
 * CREATOR joins the two for Android.
 */
package com.braridex.member.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 商品 (id, name, price, the points it costs and its description), passed between screens as a Parcelable.
 */
public class GoodsShow implements Parcelable {
    private String itemId;
    private String itemName;
    private String itemPrice;
    private String purchasePoints;
    private String itemDesc;

    public GoodsShow() {
    }

    /**
     * Reads the strings in the exact order writeToParcel wrote them: id, name, price, points,
     * description. Reordering only one side would shift every later value into the wrong field.
     */
    protected GoodsShow(Parcel in) {
        itemId = in.readString();
        itemName = in.readString();
        itemPrice = in.readString();
        purchasePoints = in.readString();
        itemDesc = in.readString();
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

    public String getItemDesc() {
        return itemDesc;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemId);
        dest.writeString(itemName);
        dest.writeString(itemPrice);
        dest.writeString(purchasePoints);
        dest.writeString(itemDesc);
    }

    /**
     * Android finds this field by name when it rebuilds the object, so it must stay public, static
     * and called CREATOR.
     */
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
