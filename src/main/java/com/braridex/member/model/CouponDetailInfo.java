/*
 * Holds one row of coupon-claim details: id, member name, phone, coupon code and use count, all as
 * strings with getters only.
 */
package com.braridex.member.model;

/**
 * 优惠券领取明细
 */
public class CouponDetailInfo {
    private String tv_id;
    private String memberName;
    private String telephone;
    private String couponCode;
    private String hasUseCount;

    public String getTv_id() {
        return tv_id;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public String getHasUseCount() {
        return hasUseCount;
    }


}
