/*
 * Mutable holder of four string values with plain getters and setters; values such as GAINS stay
 * text, so any arithmetic needs the caller to parse them first.
 */
package com.braridex.reconciliation.model;

/**
 * 看涨期权
 */

public class CallOptionInfo {
    private String TODAYTRAING;
    private String YESTERDAYTRADING;
    private String GAINS;
    private String MER_NAME;

    public CallOptionInfo() {
        super();
    }

    /**
     * Arguments go into the fields in declaration order; all are strings, so a mis-ordered call
     * still compiles.
     */
    public CallOptionInfo(String TODAYTRAING, String YESTERDAYTRADING, String GAINS, String MER_NAME) {
        this.TODAYTRAING = TODAYTRAING;
        this.YESTERDAYTRADING = YESTERDAYTRADING;
        this.GAINS = GAINS;
        this.MER_NAME = MER_NAME;
    }

    /**
     * The getter keeps the field's spelling, TODAYTRAING, so callers must use that exact name.
     */
    public String getTODAYTRAING() {
        return TODAYTRAING;
    }

    public void setTODAYTRAING(String TODAYTRAING) {
        this.TODAYTRAING = TODAYTRAING;
    }

    public String getYESTERDAYTRADING() {
        return YESTERDAYTRADING;
    }

    public void setYESTERDAYTRADING(String YESTERDAYTRADING) {
        this.YESTERDAYTRADING = YESTERDAYTRADING;
    }

    public String getGAINS() {
        return GAINS;
    }

    public void setGAINS(String GAINS) {
        this.GAINS = GAINS;
    }

    public String getMER_NAME() {
        return MER_NAME;
    }

    public void setMER_NAME(String MER_NAME) {
        this.MER_NAME = MER_NAME;
    }
}
