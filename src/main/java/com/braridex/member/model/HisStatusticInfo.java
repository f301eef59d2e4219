/*
 * Aggregates historical totals: settlement and payment amounts, member and consumption counts,
 * coupons given and used, and voucher figures. It can be built fully in one call, or built empty
 * and filled through setters. Every value is a String, so sums and counts arrive already formed
 * and are never computed here.
 */
package com.braridex.member.model;

public class HisStatusticInfo {
    //历史领取，使用信息
    //结算总金额
    private String sumActAmount;
    //支付总金额
    private String sumPayAmount;
    //消费者数
    private String memCount;
    //消费笔数
    private String consumerCount;
    //历史领取
    private String giveCountHis;
    //历史使用
    private String hasUseHis;
    //历史领取批条码全部张数
    private String availableMerchantVoucherHisNum;
    /**
     * Stored as text like the voucher count declared above it; no arithmetic in this class relates
     * the two.
     */
    private String availableMerchantVoucherHisSumAmount;

    /**
     * Takes eight String arguments in field order; since all share one type, misplaced arguments
     * compile silently, and nulls are kept as given.
     */
    public HisStatusticInfo(String sumActAmount, String sumPayAmount, String memCount, String consumerCount, String giveCountHis,
                            String hasUseHis, String availableMerchantVoucherHisNum, String availableMerchantVoucherHisSumAmount) {

        this.sumActAmount = sumActAmount;
        this.sumPayAmount = sumPayAmount;
        this.memCount = memCount;
        this.consumerCount = consumerCount;
        this.giveCountHis = giveCountHis;
        this.hasUseHis = hasUseHis;
        this.availableMerchantVoucherHisNum = availableMerchantVoucherHisNum;
        this.availableMerchantVoucherHisSumAmount = availableMerchantVoucherHisSumAmount;
    }

    /**
     * Leaves every field null, for callers that fill the object through setters instead.
     */
    public HisStatusticInfo(){}

    /**
     * Getters return the stored text unchanged; a value never set after the no-arg constructor
     * comes back as null.
     */
    public String getSumActAmount() {
        return sumActAmount;
    }

    public void setSumActAmount(String sumActAmount) {
        this.sumActAmount = sumActAmount;
    }

    public String getSumPayAmount() {
        return sumPayAmount;
    }

    public void setSumPayAmount(String sumPayAmount) {
        this.sumPayAmount = sumPayAmount;
    }

    public String getMemCount() {
        return memCount;
    }

    public void setMemCount(String memCount) {
        this.memCount = memCount;
    }

    public String getConsumerCount() {
        return consumerCount;
    }

    public void setConsumerCount(String consumerCount) {
        this.consumerCount = consumerCount;
    }

    public String getGiveCountHis() {
        return giveCountHis;
    }

    public void setGiveCountHis(String giveCountHis) {
        this.giveCountHis = giveCountHis;
    }

    public String getHasUseHis() {
        return hasUseHis;
    }

    public void setHasUseHis(String hasUseHis) {
        this.hasUseHis = hasUseHis;
    }

    public String getAvailableMerchantVoucherHisNum() {
        return availableMerchantVoucherHisNum;
    }

    public void setAvailableMerchantVoucherHisNum(String availableMerchantVoucherHisNum) {
        this.availableMerchantVoucherHisNum = availableMerchantVoucherHisNum;
    }

    public String getAvailableMerchantVoucherHisSumAmount() {
        return availableMerchantVoucherHisSumAmount;
    }

    public void setAvailableMerchantVoucherHisSumAmount(String availableMerchantVoucherHisSumAmount) {
        this.availableMerchantVoucherHisSumAmount = availableMerchantVoucherHisSumAmount;
    }
}
