/*
 * Plain holder for one cashier detail row: item name, item count and amount. All three are kept as
 * strings exactly as set, with no parsing or checking.
 */
package com.braridex.bean;

/**
 * 收银明细行
 */
public class SreachCashierInfo {
    private String itemName;
    private String itemCount;
    private String amount;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemCount() {
        return itemCount;
    }

    public void setItemCount(String itemCount) {
        this.itemCount = itemCount;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }


}
