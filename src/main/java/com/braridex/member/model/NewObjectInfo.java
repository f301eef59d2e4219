/*
 * Holds a new stored-value card item: native price, price, name, description and profile as
 * strings, unit and status as ints, plus creator and merchant id. Values are set only by the full
 * constructor.
 */
package com.braridex.member.model;

/**
 * 新增储值卡商品 (sent to insertVCItem.do)
 */
public class NewObjectInfo {
    private String itemNativePrice;
    private String itemDesc;
    private String itemName;
    private String itemPrice;
    /**
     * Unlike the text fields this is an int. The no-argument constructor leaves both itemUnit and
     * status at 0.
     */
    private int itemUnit;
    private int status;
    private String creator;
    private String merchantId;
    private String itemProfile;

    public NewObjectInfo() {
    }

    public NewObjectInfo(String itemNativePrice, String itemDesc, String itemName, String itemPrice, int itemUnit, int status, String creator, String merchantId, String itemProfile) {
        this.itemNativePrice = itemNativePrice;
        this.itemDesc = itemDesc;
        this.itemName = itemName;
        this.itemPrice = itemPrice;
        this.itemUnit = itemUnit;
        this.status = status;
        this.creator = creator;
        this.merchantId = merchantId;
        this.itemProfile = itemProfile;
    }


}
