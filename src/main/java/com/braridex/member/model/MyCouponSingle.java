/*
 * Carries the display data of one coupon as eleven String fields with plain getters and setters:
 * title, info, use rule, image address, code, merchant name and details, start and end times,
 * merchant id and landmark. Because the class is Serializable, an instance can be written with
 * Java object serialization, and every field is a String, which serializes as well.
 */
package com.braridex.member.model;

import java.io.Serializable;

/**
 * With no serialVersionUID declared, the JVM computes one from the class shape, so adding,
 * removing or renaming a field changes it. Copies serialized before such a change then no longer
 * deserialize.
 */
public class MyCouponSingle implements Serializable {
    private String couponTitle;
    private String couponInfo;
    private String couponUseRule ;
    private String couponImgUrl;
    private String codeNum;
    private String merchantName;
    private String merInfoDetal;
    /**
     * Start and end times are stored as text with no format check, so a validity test has to parse
     * them. String order matches time order only when both use the same fixed-width layout, since
     * "9:00" sorts after "10:00" as text.
     */
    private String startTime;
    private String endTime;
    private String merchantID;
    private String landMark;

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

    public String getCodeNum() {
        return codeNum;
    }

    public void setCodeNum(String codeNum) {
        this.codeNum = codeNum;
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

    public String getMerchantID() {
        return merchantID;
    }

    public void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getLandMark() {
        return landMark;
    }

    public void setLandMark(String landMark) {
        this.landMark = landMark;
    }
}
