/*
 * Holds a stored-value card item's name, price and unit. Here price is an int while unit is a
 * string.
 */
package com.braridex.member.model;

/**
 * 储值卡商品
 */
public class SreachObjInfo {
    private String itemName;
    private int itemPrice;
    private String itemUnit;

    public String getItemName() {
        return itemName;
    }

    public int getItemPrice() {
        return itemPrice;
    }

    public String getItemUnit() {
        return itemUnit;
    }


}
