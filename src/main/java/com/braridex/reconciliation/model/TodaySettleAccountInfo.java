/*
 * Mutable holder of four strings, CARDPAN, TXNAMOUNT, PRFITS and TXNDAY, stored and returned as
 * given.
 */
package com.braridex.reconciliation.model;

/**
 * 当日清算账户信息
 */

public class TodaySettleAccountInfo {
    /**
     * Held unmasked; no masking happens in this class.
     */
    private String CARDPAN;
    private String TXNAMOUNT;
    /**
     * Spelled PRFITS, and its accessors keep that spelling: getPRFITS and setPRFITS.
     */
    private String PRFITS;
    private String TXNDAY;

    public TodaySettleAccountInfo() {
        super();
    }

    /**
     * Arguments follow field order; all are strings, so a swapped pair still compiles.
     */
    public TodaySettleAccountInfo(String CARDPAN, String TXNAMOUNT, String PRFITS, String TXNDAY) {
        this.CARDPAN = CARDPAN;
        this.TXNAMOUNT = TXNAMOUNT;
        this.PRFITS = PRFITS;
        this.TXNDAY = TXNDAY;
    }

    public String getCARDPAN() {
        return CARDPAN;
    }

    public void setCARDPAN(String CARDPAN) {
        this.CARDPAN = CARDPAN;
    }

    public String getTXNAMOUNT() {
        return TXNAMOUNT;
    }

    public void setTXNAMOUNT(String TXNAMOUNT) {
        this.TXNAMOUNT = TXNAMOUNT;
    }

    public String getPRFITS() {
        return PRFITS;
    }

    public void setPRFITS(String PRFITS) {
        this.PRFITS = PRFITS;
    }

    public String getTXNDAY() {
        return TXNDAY;
    }

    public void setTXNDAY(String TXNDAY) {
        this.TXNDAY = TXNDAY;
    }
}
