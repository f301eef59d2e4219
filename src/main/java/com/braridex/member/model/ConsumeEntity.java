/*
 * Holds the result of a member consumption query as strings: status, alias, phone, level, current
 * and historic points, point-to-amount percent, sum, payment, date and the usable coupons. All
 * values are read-only through getters.
 */
package com.braridex.member.model;

import java.util.ArrayList;

/**
 * 会员消费查询结果: the member, points and usable coupons. point and pointAmountPercent are read directly.
 */
public class ConsumeEntity {
    private String status;
    private String alias;
    private String cellphone;
    private String level;
    public String point;
    private String historyPoint;
    public String pointAmountPercent;
    private String summoney;
    private String payment;
    private String date;
    /**
     * There is no initializer or setter, so this is null until something fills it; check for null
     * before iterating.
     */
    private ArrayList<Voucher1> couponList;

    public String getStatus() {
        return status;
    }

    public String getAlias() {
        return alias;
    }

    public String getCellphone() {
        return cellphone;
    }

    public String getLevel() {
        return level;
    }

    public String getPoint() {
        return point;
    }

    public String getHistoryPoint() {
        return historyPoint;
    }

    public String getPointAmountPercent() {
        return pointAmountPercent;
    }

    public String getSummoney() {
        return summoney;
    }

    public String getPayment() {
        return payment;
    }

    public String getDate() {
        return date;
    }

    public ArrayList<Voucher1> getCouponList() {
        return couponList;
    }


}
