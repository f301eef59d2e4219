/*
 * Mutable record of thirteen string values for a real-time transaction, set through the
 * constructor or setters and returned unchanged by the getters. None of them is parsed or checked,
 * so amounts, days and codes stay text.
 */
package com.braridex.reconciliation.model;

/**
 * 实时交易类
 */

public class RealTimeInfo {
    private String PKID;
    private String MID;
    private String TID;
    private String CARDPAN;
    private String TXNAMOUNT;
    private String TXNDAY;
    /**
     * TXNDAY and TXNDATE are separate strings; neither is derived from the other.
     */
    private String TXNDATE;
    private String TXNTYPE;
    private String AUTHCODE;
    private String STAN;
    private String RRN;
    /**
     * The constructor parameter for this field is named respCode, but the value is stored here
     * under RESPCODE and read back with getRESPCODE.
     */
    private String RESPCODE;
    private String PROCCODE;

    /**
     * Leaves all thirteen fields null.
     */
    public RealTimeInfo() {
        super();
    }

    /**
     * All thirteen arguments are strings and positional, so a swapped pair compiles and lands in
     * the wrong fields. The order is field order, PKID first.
     */
    public RealTimeInfo(String PKID, String MID, String TID, String CARDPAN, String TXNAMOUNT, String TXNDAY, String TXNDATE, String TXNTYPE, String AUTHCODE, String STAN, String RRN, String respCode, String PROCCODE) {
        this.PKID = PKID;
        this.MID = MID;
        this.TID = TID;
        this.CARDPAN = CARDPAN;
        this.TXNAMOUNT = TXNAMOUNT;
        this.TXNDAY = TXNDAY;
        this.TXNDATE = TXNDATE;
        this.TXNTYPE = TXNTYPE;
        this.AUTHCODE = AUTHCODE;
        this.STAN = STAN;
        this.RRN = RRN;
        this.RESPCODE = respCode;
        this.PROCCODE = PROCCODE;
    }

    public String getPKID() {
        return PKID;
    }

    public void setPKID(String PKID) {
        this.PKID = PKID;
    }

    public String getMID() {
        return MID;
    }

    public void setMID(String MID) {
        this.MID = MID;
    }

    public String getTID() {
        return TID;
    }

    public void setTID(String TID) {
        this.TID = TID;
    }

    /**
     * Returned unmasked; this class applies no masking.
     */
    public String getCARDPAN() {
        return CARDPAN;
    }

    public void setCARDPAN(String CARDPAN) {
        this.CARDPAN = CARDPAN;
    }

    /**
     * Returned as the stored text; callers doing arithmetic must parse it and handle null.
     */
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

    public String getTXNDATE() {
        return TXNDATE;
    }

    public void setTXNDATE(String TXNDATE) {
        this.TXNDATE = TXNDATE;
    }

    public String getAUTHCODE() {
        return AUTHCODE;
    }

    public void setAUTHCODE(String AUTHCODE) {
        this.AUTHCODE = AUTHCODE;
    }

    public String getSTAN() {
        return STAN;
    }

    public void setSTAN(String STAN) {
        this.STAN = STAN;
    }

    public String getRRN() {
        return RRN;
    }

    public void setRRN(String RRN) {
        this.RRN = RRN;
    }

    public String getTXNTYPE() {
        return TXNTYPE;
    }

    public void setTXNTYPE(String TXNTYPE) {
        this.TXNTYPE = TXNTYPE;
    }


    /**
     * Returns whatever the constructor's respCode argument or setRESPCODE last stored.
     */
    public String getRESPCODE() {
        return RESPCODE;
    }

    public void setRESPCODE(String RESPCODE) {
        this.RESPCODE = RESPCODE;
    }

    public String getPROCCODE() {
        return PROCCODE;
    }

    public void setPROCCODE(String PROCCODE) {
        this.PROCCODE = PROCCODE;
    }
}
