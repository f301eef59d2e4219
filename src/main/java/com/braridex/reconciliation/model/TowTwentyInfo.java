/*
 * Mutable holder of three strings, TXNAMOUNT, MID and RNAME, with plain getters and setters.
 */
package com.braridex.reconciliation.model;

/**
 * 2/20清算账户
 */

public class TowTwentyInfo {

    /**
     * Amount kept as text; callers must parse it for any arithmetic.
     */
    private String TXNAMOUNT;
    private String MID;
    private String RNAME;

    public TowTwentyInfo() {
        super();
    }

    /**
     * Arguments follow field order, TXNAMOUNT first.
     */
    public TowTwentyInfo(String TXNAMOUNT, String MID, String RNAME) {
        this.TXNAMOUNT = TXNAMOUNT;
        this.MID = MID;
        this.RNAME = RNAME;
    }

    public String getTXNAMOUNT() {
        return TXNAMOUNT;
    }

    public void setTXNAMOUNT(String TXNAMOUNT) {
        this.TXNAMOUNT = TXNAMOUNT;
    }

    public String getMID() {
        return MID;
    }

    public void setMID(String MID) {
        this.MID = MID;
    }

    public String getRNAME() {
        return RNAME;
    }

    public void setRNAME(String RNAME) {
        this.RNAME = RNAME;
    }
}
