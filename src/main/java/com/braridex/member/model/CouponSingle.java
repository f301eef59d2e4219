/*
 * Serializable bean for one coupon's display details: title, info, image, usage rule, merchant
 * name and detail, validity window, and template and merchant ids. It is filled through setters
 * after default construction.
 */
package com.braridex.member.model;

import java.io.Serializable;

public class CouponSingle implements Serializable {
    private String couponTitle;
    private String couponInfo;
    private String couponImgUrl;
    private String couponUseRule;
    private String merchantName;
    /**
     * The accessors use this exact spelling, getMerInfoDetal and setMerInfoDetal, so property-name
     * based mapping must match it as written.
     */
    private String merInfoDetal;
    /**
     * startTime and endTime are free text, with no check here that the start precedes the end.
     */
    private String startTime;
    private String endTime;
    /**
     * Both ids are plain Strings stored as set; no lookup or consistency check ties them to any
     * other object.
     */
    private String templateID;
    private String merchantID;

    public String getCouponTitle() {
        return couponTitle;
    }

    public void setCouponTitle(String couponTitle) {
        this.couponTitle = couponTitle;
    }

    public String getCouponInfo() {
        return couponInfo;
    }

    public void setCouponInfo(String couponInfo) {
        this.couponInfo = couponInfo;
    }

    public String getCouponUseRule() {
        return couponUseRule;
    }

    public void setCouponUseRule(String couponUseRule) {
        this.couponUseRule = couponUseRule;
    }

    public String getCouponImgUrl() {
        return couponImgUrl;
    }

    public void setCouponImgUrl(String couponImgUrl) {
        this.couponImgUrl = couponImgUrl;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getMerInfoDetal() {
        return merInfoDetal;
    }

    public void setMerInfoDetal(String merInfoDetal) {
        this.merInfoDetal = merInfoDetal;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getTemplateID() {
        return templateID;
    }

    public void setTemplateID(String templateID) {
        this.templateID = templateID;
    }

    public String getMerchantID() {
        return merchantID;
    }

    public void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }
}
