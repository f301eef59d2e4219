/*
 * Mutable holder of four int values (MNAMTALL, NOMNAMTALL, trading, REMAINING) and two strings
 * (STATUS, TCYCLE) with plain getters and setters; nothing computes one value from another.
 */
package com.braridex.reconciliation.model;

/**
 * 仓位信息清分
 */

public class ClearingInfo {
    private int MNAMTALL;
    private int NOMNAMTALL;
    /**
     * Named in lower case unlike its siblings, so its accessors are getTrading and setTrading.
     */
    private int trading;
    /**
     * Not derived from the other ints; it reads 0 unless set through the constructor or
     * setREMAINING.
     */
    private int REMAINING;
    private String STATUS;
    private String TCYCLE;

    public ClearingInfo() {
        super();
    }

    /**
     * The four ints come first, in field order, so swapping two of them compiles silently.
     */
    public ClearingInfo(int MNAMTALL, int NOMNAMTALL, int trading, int REMAINING, String STATUS, String TCYCLE) {
        this.MNAMTALL = MNAMTALL;
        this.NOMNAMTALL = NOMNAMTALL;
        this.trading = trading;
        this.REMAINING = REMAINING;
        this.STATUS = STATUS;
        this.TCYCLE = TCYCLE;
    }

    public int getMNAMTALL() {
        return MNAMTALL;
    }

    public void setMNAMTALL(int MNAMTALL) {
        this.MNAMTALL = MNAMTALL;
    }

    public int getNOMNAMTALL() {
        return NOMNAMTALL;
    }

    public void setNOMNAMTALL(int NOMNAMTALL) {
        this.NOMNAMTALL = NOMNAMTALL;
    }

    public int getTrading() {
        return trading;
    }

    public void setTrading(int trading) {
        this.trading = trading;
    }

    public int getREMAINING() {
        return REMAINING;
    }

    public void setREMAINING(int REMAINING) {
        this.REMAINING = REMAINING;
    }

    public String getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(String STATUS) {
        this.STATUS = STATUS;
    }

    public String getTCYCLE() {
        return TCYCLE;
    }

    public void setTCYCLE(String TCYCLE) {
        this.TCYCLE = TCYCLE;
    }
}
