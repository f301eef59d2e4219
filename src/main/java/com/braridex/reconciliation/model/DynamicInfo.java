/*
 * Mutable holder of four strings, TXNAMOUNTALL, TXNDAY, numberUnits and beiShu, with getters and
 * setters that store and return them as given.
 */
package com.braridex.reconciliation.model;

public class DynamicInfo {

    /**
     * Held as text like the other three, so any sum or comparison needs the caller to parse it
     * first.
     */
    private String TXNAMOUNTALL;
    private String TXNDAY;
    private String numberUnits;
    private String beiShu;

    public DynamicInfo() {
        super();
    }

    /**
     * Arguments map to fields in declaration order.
     */
    public DynamicInfo(String TXNAMOUNTALL, String TXNDAY, String numberUnits, String beiShu) {
        this.TXNAMOUNTALL = TXNAMOUNTALL;
        this.TXNDAY = TXNDAY;
        this.numberUnits = numberUnits;
        this.beiShu = beiShu;
    }

    public String getTXNAMOUNTALL() {
        return TXNAMOUNTALL;
    }

    public void setTXNAMOUNTALL(String TXNAMOUNTALL) {
        this.TXNAMOUNTALL = TXNAMOUNTALL;
    }

    public String getTXNDAY() {
        return TXNDAY;
    }

    public void setTXNDAY(String TXNDAY) {
        this.TXNDAY = TXNDAY;
    }

    public String getNumberUnits() {
        return numberUnits;
    }

    public void setNumberUnits(String numberUnits) {
        this.numberUnits = numberUnits;
    }

    public String getBeiShu() {
        return beiShu;
    }

    public void setBeiShu(String beiShu) {
        this.beiShu = beiShu;
    }
}
