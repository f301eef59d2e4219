/*
 * Holds the strings of a login reply: status, merchant id and name, permmisionValue, parentID and
 * mid. status and mid have only getters, so nothing in this class changes them once they are
 * filled. The other four also have setters.
 */
package com.braridex.member.model;

/**
 * 登录结果
 */
public class LoginResult {
    private String status;
    private String merchantID;
    private String merchantName;
    private String permmisionValue;
    private String parentID;
    private String mid;

    public String getStatus() {
        return status;
    }

    public String getMerchantID() {
        return merchantID;
    }

    public void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getPermmisionValue() {
        return permmisionValue;
    }

    public void setPermmisionValue(String permmisionValue) {
        this.permmisionValue = permmisionValue;
    }

    public String getParentID() {
        return parentID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    public String getMid() {
        return mid;
    }


}
