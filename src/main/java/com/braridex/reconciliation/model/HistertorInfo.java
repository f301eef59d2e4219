/*
 * Mutable record of one history transaction row: sixteen string fields and one Double, filled
 * through the seventeen-argument constructor or the setters. HistertorAdapter reads CARDPAN,
 * TXNDAY, TXNAMOUNT and IFUPLOAD from it to build each list row. The other fields are not read by
 * that adapter.
 */
package com.braridex.reconciliation.model;

/**
 * 历史流水交易记录
 */

public class HistertorInfo {

    private String MID;
    private String STAN;
    private String TID;
    /**
     * HistertorAdapter shows only the first six and last four characters; a non-null value shorter
     * than six characters makes that masking throw.
     */
    private String CARDPAN;
    private String CBRAND;
    /**
     * Shown as stored by HistertorAdapter, with no date formatting.
     */
    private String TXNDAY;
    private String TXNDATE;
    /**
     * HistertorAdapter appends the yuan string resource to this text as is, so "12.50" shows as
     * "12.50" followed by that suffix.
     */
    private String TXNAMOUNT;
    private String MDA;
    private String MNAMT;
    private String TXNTYPE;
    private String AUTHCODE;
    private String RRN;
    private String PKID;
    /**
     * HistertorAdapter shows a label for "0" and for "2" only. Other non-null values make the
     * label visible with empty text.
     */
    private String IFUPLOAD;
    private String MINFO1;
    /**
     * Boxed, so it is null until set; unboxing a null into a double throws NullPointerException.
     */
    private Double COUNTTXNAMOUNT;

    /**
     * The sixteen string arguments are positional, so swapping two compiles silently;
     * COUNTTXNAMOUNT is the only non-string and comes last.
     */
    public HistertorInfo(String MID, String STAN, String TID, String CARDPAN, String CBRAND, String TXNDAY, String TXNDATE, String TXNAMOUNT, String MDA, String MNAMT, String TXNTYPE, String AUTHCODE, String RRN, String PKID, String IFUPLOAD, String MINFO1, Double COUNTTXNAMOUNT) {

        this.MID = MID;
        this.STAN = STAN;
        this.TID = TID;
        this.CARDPAN = CARDPAN;
        this.CBRAND = CBRAND;
        this.TXNDAY = TXNDAY;
        this.TXNDATE = TXNDATE;
        this.TXNAMOUNT = TXNAMOUNT;
        this.MDA = MDA;
        this.MNAMT = MNAMT;
        this.TXNTYPE = TXNTYPE;
        this.AUTHCODE = AUTHCODE;
        this.RRN = RRN;
        this.PKID = PKID;
        this.IFUPLOAD = IFUPLOAD;
        this.MINFO1 = MINFO1;
        this.COUNTTXNAMOUNT = COUNTTXNAMOUNT;
    }

    /**
     * Leaves all seventeen fields null, including COUNTTXNAMOUNT.
     */
    public HistertorInfo() {
        super();
    }

    public String getMID() {
        return MID;
    }

    public void setMID(String MID) {
        this.MID = MID;
    }

    public String getSTAN() {
        return STAN;
    }

    public void setSTAN(String STAN) {
        this.STAN = STAN;
    }

    public String getTID() {
        return TID;
    }

    public void setTID(String TID) {
        this.TID = TID;
    }

    /**
     * Returns the full, unmasked value; masking happens only in HistertorAdapter.getView.
     */
    public String getCARDPAN() {
        return CARDPAN;
    }

    public void setCARDPAN(String CARDPAN) {
        this.CARDPAN = CARDPAN;
    }

    public String getCBRAND() {
        return CBRAND;
    }

    public void setCBRAND(String CBRAND) {
        this.CBRAND = CBRAND;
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

    /**
     * Returns text, so callers that sum amounts parse it themselves, unlike COUNTTXNAMOUNT, which
     * is already a Double.
     */
    public String getTXNAMOUNT() {
        return TXNAMOUNT;
    }

    public void setTXNAMOUNT(String TXNAMOUNT) {
        this.TXNAMOUNT = TXNAMOUNT;
    }

    public String getMDA() {
        return MDA;
    }

    public void setMDA(String MDA) {
        this.MDA = MDA;
    }

    public String getMNAMT() {
        return MNAMT;
    }

    public void setMNAMT(String MNAMT) {
        this.MNAMT = MNAMT;
    }

    public String getTXNTYPE() {
        return TXNTYPE;
    }

    public void setTXNTYPE(String TXNTYPE) {
        this.TXNTYPE = TXNTYPE;
    }

    public String getAUTHCODE() {
        return AUTHCODE;
    }

    public void setAUTHCODE(String AUTHCODE) {
        this.AUTHCODE = AUTHCODE;
    }

    public String getRRN() {
        return RRN;
    }

    public void setRRN(String RRN) {
        this.RRN = RRN;
    }

    public String getPKID() {
        return PKID;
    }

    public void setPKID(String PKID) {
        this.PKID = PKID;
    }

    public String getIFUPLOAD() {
        return IFUPLOAD;
    }

    public void setIFUPLOAD(String IFUPLOAD) {
        this.IFUPLOAD = IFUPLOAD;
    }

    public String getMINFO1() {
        return MINFO1;
    }

    public void setMINFO1(String MINFO1) {
        this.MINFO1 = MINFO1;
    }

    /**
     * May return null, so callers check for it before any arithmetic.
     */
    public Double getCOUNTTXNAMOUNT() {
        return COUNTTXNAMOUNT;
    }

    public void setCOUNTTXNAMOUNT(Double COUNTTXNAMOUNT) {
        this.COUNTTXNAMOUNT = COUNTTXNAMOUNT;
    }
}
