/*
 * Records one points exchange, holding item, points spent, date, user name and alias, and
 * remaining points. The constructor fills it completely, setters edit it one field at a time, and
 * toString prints it for logging.
 */
package com.braridex.member.model;

public class ExchangeInfor {
    private String itemId;
    private String purchasePoints;
    private String transDate;
    private String userName;
    private String userAlias;
    /**
     * Remaining and spent points are both text; nothing here checks that the remainder is
     * non-negative or recomputes it from purchasePoints.
     */
    private String surplusPoint;
    private String itemName;

    /**
     * Parameter order differs from field order: itemId, itemName, surplusPoint, userAlias,
     * userName, transDate, purchasePoints. Since all are Strings, passing values in declaration
     * order still compiles, but, for example, purchasePoints given second would be stored as
     * itemName.
     */
    public ExchangeInfor(String itemId, String itemName, String surplusPoint, String userAlias, String userName, String transDate, String purchasePoints) {
        this.itemId = itemId;
        this.itemName = itemName;
        this.surplusPoint = surplusPoint;
        this.userAlias = userAlias;
        this.userName = userName;
        this.transDate = transDate;
        this.purchasePoints = purchasePoints;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getPurchasePoints() {
        return purchasePoints;
    }

    public void setPurchasePoints(String purchasePoints) {
        this.purchasePoints = purchasePoints;
    }

    public String getTransDate() {
        return transDate;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAlias() {
        return userAlias;
    }

    public void setUserAlias(String userAlias) {
        this.userAlias = userAlias;
    }

    public String getSurplusPoint() {
        return surplusPoint;
    }

    public void setSurplusPoint(String surplusPoint) {
        this.surplusPoint = surplusPoint;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    @Override
    public String toString() {
        // Quotes every value, so a null prints as 'null' and an empty string as ''.
        return "ExchangeInfor{" +
                "itemId='" + itemId + '\'' +
                ", purchasePoints='" + purchasePoints + '\'' +
                ", transDate='" + transDate + '\'' +
                ", userName='" + userName + '\'' +
                ", userAlias='" + userAlias + '\'' +
                ", surplusPoint='" + surplusPoint + '\'' +
                ", itemName='" + itemName + '\'' +
                '}';
    }
}
