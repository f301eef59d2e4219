/*
 * Mutable holder of five strings (CARDPAN, MNAMT, SCHEDULESETTLEDATE, TXNAMOUNT, TXNDAY) with
 * getters and setters that store and return them unchanged.
 */
package com.braridex.reconciliation.model;

/**
 * 清算账户交易记录
 */

public class SettleAccountDealInfo {
    private String CARDPAN;
    /**
     * MNAMT and TXNAMOUNT are both text; nothing here ties one to the other or parses either.
     */
    private String MNAMT;
    /**
     * Held apart from TXNDAY as its own string, with no format enforced.
     */
    private String SCHEDULESETTLEDATE;
    private String TXNAMOUNT;
    private String TXNDAY;

    public SettleAccountDealInfo() {
        super();
    }

    /**
     * Arguments follow field order, CARDPAN first; all are strings, so a mis-ordered call still
     * compiles.
     */
    public SettleAccountDealInfo(String CARDPAN, String MNAMT, String SCHEDULESETTLEDATE, String TXNAMOUNT, String TXNDAY) {
        this.CARDPAN = CARDPAN;
        this.MNAMT = MNAMT;
        this.SCHEDULESETTLEDATE = SCHEDULESETTLEDATE;
        this.TXNAMOUNT = TXNAMOUNT;
        this.TXNDAY = TXNDAY;
    }

    public String getCARDPAN() {
        return CARDPAN;
    }

    public void setCARDPAN(String CARDPAN) {
        this.CARDPAN = CARDPAN;
    }

    public String getMNAMT() {
        return MNAMT;
    }

    public void setMNAMT(String MNAMT) {
        this.MNAMT = MNAMT;
    }

    public String getSCHEDULESETTLEDATE() {
        return SCHEDULESETTLEDATE;
    }

    public void setSCHEDULESETTLEDATE(String SCHEDULESETTLEDATE) {
        this.SCHEDULESETTLEDATE = SCHEDULESETTLEDATE;
    }

    public String getTXNAMOUNT() {
        return TXNAMOUNT;
    }

    public void setTXNAMOUNT(String TXNAMOUNT) {
        this.TXNAMOUNT = TXNAMOUNT;
    }

    public String getTXNDAY() {
        return TXNDAY;
    }

    public void setTXNDAY(String TXNDAY) {
        this.TXNDAY = TXNDAY;
    }
}
