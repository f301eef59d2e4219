/*
 * Holds one goods item's price, name, points cost, id, description and an int flag as a
 * serializable value object. All six fields are set together by the constructor and can be
 * replaced later one at a time through setters. toString gives a single-line view for logging.
 */
package com.braridex.member.model;

import java.io.Serializable;

public class AddGoodsInfor implements Serializable {
    private String itemPrice;
    private String itemName;
    private String purchasePoints;
    private String itemId;
    private String itemDesc;
    /**
     * Kept as an int while every other field is a String, so callers compare it numerically; no
     * range is checked here, so any int is accepted.
     */
    private int whetherPointPurchase;

    /**
     * Arguments are positional and all but the last are Strings, so swapping price, name or points
     * compiles silently; no value is validated or trimmed.
     */
    public AddGoodsInfor(String itemPrice, String itemName, String purchasePoints, String itemId, String itemDesc, int whetherPointPurchase) {
        this.itemPrice = itemPrice;
        this.itemName = itemName;
        this.purchasePoints = purchasePoints;
        this.itemId = itemId;
        this.itemDesc = itemDesc;
        this.whetherPointPurchase = whetherPointPurchase;
    }

    public String getItemPrice() {
        return itemPrice;
    }

    public String getItemName() {
        return itemName;
    }

    public String getPurchasePoints() {
        return purchasePoints;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemDesc() {
        return itemDesc;
    }

    public int getWhetherPointPurchase() {
        return whetherPointPurchase;
    }

    public void setItemPrice(String itemPrice) {
        this.itemPrice = itemPrice;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setPurchasePoints(String purchasePoints) {
        this.purchasePoints = purchasePoints;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setItemDesc(String itemDesc) {
        this.itemDesc = itemDesc;
    }

    public void setWhetherPointPurchase(int whetherPointPurchase) {
        this.whetherPointPurchase = whetherPointPurchase;
    }

    @Override
    public String toString() {
        // Wraps each text field in single quotes and prints the int bare, e.g. itemPrice='10',
        // whetherPointPurchase=1; a null text field prints as itemPrice='null'.
        return "AddGoodsInfor{" +
                "itemPrice='" + itemPrice + '\'' +
                ", itemName='" + itemName + '\'' +
                ", purchasePoints='" + purchasePoints + '\'' +
                ", itemId='" + itemId + '\'' +
                ", itemDesc='" + itemDesc + '\'' +
                ", whetherPointPurchase=" + whetherPointPurchase +
                '}';
    }
}
