/*
 * Holds a coupon preview's text, validity period and image address as plain strings, set either
 * through the seven-argument constructor or through the individual setters.
 */
package com.braridex.member.view;

public class CouponPreview {


    private String title;//标题
    private String couponInfo;//优惠券介绍
    private String couponUseRule;//适用场景
    /**
     * Start and end times are kept exactly as given, with no parsing and no check that one comes
     * before the other.
     */
    private String startTime;//开始时间
    private String endTime;//结束时间
    private String couponImgUrl;//优惠券图片地址
    /**
     * Filled from the constructor's useRule argument and accessed through getUseRulel and
     * setUseRulel; it is separate from couponUseRule.
     */
    private String useRulel;



    /**
     * Leaves every field null until the setters are called.
     */
    public CouponPreview() {

    }

    /**
     * Arguments are assigned in order, and the last one, useRule, goes to useRulel.
     */
    public CouponPreview(String title, String couponInfo, String couponUseRule, String startTime, String endTime, String couponImgUrl,String useRule) {

        super();

        this.title = title;
        this.couponInfo = couponInfo;
        this.couponUseRule = couponUseRule;
        this.startTime = startTime;
        this.endTime = endTime;
        this.couponImgUrl = couponImgUrl;
        this.useRulel=useRule;

    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getCouponImgUrl() {
        return couponImgUrl;
    }

    public void setCouponImgUrl(String couponImgUrl) {
        this.couponImgUrl = couponImgUrl;
    }



    public String getUseRulel() {
        return useRulel;
    }

    public void setUseRulel(String useRulel) {
        this.useRulel = useRulel;
    }
}
