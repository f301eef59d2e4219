/*
 * Describes one coupon by template ID, amount and name, all held as strings. The class is
 * Serializable, so it can be stored or passed whole. It has no no-argument constructor, so every
 * instance starts from one of the two constructors.
 */
package com.braridex.member.model;

import java.io.Serializable;

public class VoucherMode implements Serializable {
    private String Amount;
    private String couponName;
    private String couponTempleID;


    public String getCouponTempleID() {
        return couponTempleID;
    }

    public void setCouponTempleID(String couponTempleID) {
        this.couponTempleID = couponTempleID;
    }




    /**
     * Leaves couponTempleID null until setCouponTempleID is called.
     */
    public VoucherMode(String amount, String couponName) {
        Amount = amount;
        this.couponName = couponName;
    }

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    /**
     * Sets all three fields at once.
     */
    public VoucherMode(String couponTempleID, String amount, String couponName) {
        this.couponTempleID = couponTempleID;
        Amount = amount;
        this.couponName = couponName;
    }
}
