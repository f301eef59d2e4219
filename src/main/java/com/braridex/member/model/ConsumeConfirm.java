/*
 * Bundles the figures of one confirmed consumption, namely trade identifiers, date, amounts,
 * points and coupon and voucher counts, into a mutable bean. It is filled through setters after
 * default construction, and toString renders it for logging.
 */
package com.braridex.member.model;

public class ConsumeConfirm {
    private String tradeID;
    private String tradeCode;
    /**
     * Dates, amounts and counts are all Strings, so nothing here parses, rounds or compares them;
     * any arithmetic needs conversion by the caller, and a malformed value only fails there.
     */
    private String consumeDate;
    private String consumeAmount;
    private String actAmount;
    private String point;
    private String couponCount;
    private String couponSum;
    private String voucherCodeNum;

    public String getConsumeDate() {
        return consumeDate;
    }

    public void setConsumeDate(String consumeDate) {
        this.consumeDate = consumeDate;
    }

    public String getConsumeAmount() {
        return consumeAmount;
    }

    public void setConsumeAmount(String consumeAmount) {
        this.consumeAmount = consumeAmount;
    }

    public String getActAmount() {
        return actAmount;
    }

    public void setActAmount(String actAmount) {
        this.actAmount = actAmount;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public String getCouponCount() {
        return couponCount;
    }

    public void setCouponCount(String couponCount) {
        this.couponCount = couponCount;
    }

    public String getCouponSum() {
        return couponSum;
    }

    public void setCouponSum(String couponSum) {
        this.couponSum = couponSum;
    }

    public String getVoucherCodeNum() {
        return voucherCodeNum;
    }

    public void setVoucherCodeNum(String voucherCodeNum) {
        this.voucherCodeNum = voucherCodeNum;
    }

    /**
     * The id accessors sit after the other members, but toString still prints tradeID and
     * tradeCode first.
     */
    public String getTradeID() {
        return tradeID;
    }

    public void setTradeID(String tradeID) {
        this.tradeID = tradeID;
    }

    public String getTradeCode() {
        return tradeCode;
    }

    public void setTradeCode(String tradeCode) {
        this.tradeCode = tradeCode;
    }

    @Override
    public String toString() {
        // Output follows declaration order, e.g. ConsumeConfirm [tradeID=null, tradeCode=null,
        // ...] for an instance with nothing set.
        return "ConsumeConfirm [tradeID=" + tradeID + ", tradeCode=" + tradeCode + ", consumeDate=" + consumeDate
                + ", consumeAmount=" + consumeAmount + ", actAmount=" + actAmount + ", point=" + point + ", couponCount="
                + couponCount + ", couponSum=" + couponSum + ", voucherCodeNum=" + voucherCodeNum + "]";
    }

}
