/*
 * Holds twelve string fields of a member's details, from alias, phone and join date through
 * points, level and coupon counts to mark and memo.
 */
package com.braridex.member.model;

/**
 * 会员详情 (querymemberinfo reply)
 */
public class MemberInfo {
    private String alias;
    private String phone;
    private String joinDate;
    private String totalPoint;
    private String hisTotalPoint;
    private String memLevel;
    private String availableCouponNum;
    private String couponAmount;
    private String couponCount;
    private String memMark;
    private String allCouponNum;
    private String memMemo;


}
