/*
 * Mutable holder of three strings, MID, NOMNAMTALL and RNAME, and an int total, with plain getters
 * and setters.
 */
package com.braridex.reconciliation.model;

/**
 * 清算账户信息
 */

public class SettleAccountInfo {
    private String MID;
    /**
     * A string here, although ClearingInfo holds a field of the same name as an int.
     */
    private String NOMNAMTALL;
    private String RNAME;
    /**
     * The only int field; it reads 0 when never set.
     */
    private int total;
    public SettleAccountInfo() {
        super();
    }

    public SettleAccountInfo(String MID, String NOMNAMTALL, String RNAME, int total) {
        this.MID = MID;
        this.NOMNAMTALL = NOMNAMTALL;
        this.RNAME = RNAME;
        this.total = total;
    }

    public String getMID() {
        return MID;
    }

    public void setMID(String MID) {
        this.MID = MID;
    }

    public String getNOMNAMTALL() {
        return NOMNAMTALL;
    }

    public void setNOMNAMTALL(String NOMNAMTALL) {
        this.NOMNAMTALL = NOMNAMTALL;
    }

    public String getRNAME() {
        return RNAME;
    }

    public void setRNAME(String RNAME) {
        this.RNAME = RNAME;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
