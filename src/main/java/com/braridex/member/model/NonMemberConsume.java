/*
 * Holds an item a non-member can buy: id, name and price. Only the name can be read.
 */
package com.braridex.member.model;

/**
 * 非会员消费可选商品
 */
public class NonMemberConsume {
    private String itemId;
    private String itemName;
    private String itemPrice;

    public String getItemName() {
        return itemName;
    }


}
