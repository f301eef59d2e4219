/*
 * Holds one points exchange record: the member alias, the item name, the points spent and the
 * date, all read-only strings.
 */
package com.braridex.member.utils;

/**
 * 积分兑换流水
 */
public class EcahangeStreamBean {
    private String userAlias;
    private String itemName;
    private String purchasePoints;
    private String transDate;

    public String getUserAlias() {
        return userAlias;
    }

    public String getItemName() {
        return itemName;
    }

    public String getPurchasePoints() {
        return purchasePoints;
    }

    public String getTransDate() {
        return transDate;
    }


}
