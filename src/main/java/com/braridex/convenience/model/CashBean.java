/*
 * Holds one server reply about account earnings: the money and rate figures, the two integer flags
 * and the reply envelope (msg, STATUS, success). Each field has a plain getter and setter, and
 * nothing is parsed, checked or worked out here. Callers must turn the string amounts into numbers
 * themselves and decide what a missing field means.
 */
package com.braridex.convenience.model;

/**
 * 月收益存储bean
 */

public class CashBean {
    /**
     * Every amount and rate is kept as the string it arrived as, so no rounding or parsing happens
     * here, and a field that is never set stays null.
     */
    private String ASSET; //总资产
    private String CURAMT; //昨日收益
    private String BALANCE; //账户余额
    private String DINTEREST; //每日利息
    private String SINTEREST; //已结算利息
    /**
     * These int flags read 0 when never set, so a caller cannot tell an absent value from an
     * explicit 0.
     */
    private int IFAUTO; //是否自动划动
    private int STA; //是否可以提现
    private String NOACCMONEY; //未结算收益
    private String INTERESTRATE; //年利率
    private String WANEARNING; //万份收益 7天或30天


    /**
     * The reply envelope fields are kept apart from the figures above. success is false until it
     * is set.
     */
    private String msg;
    private String STATUS;
    private boolean success;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(String STATUS) {
        this.STATUS = STATUS;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getASSET() {
        return ASSET;
    }

    public void setASSET(String ASSET) {
        this.ASSET = ASSET;
    }

    public String getCURAMT() {
        return CURAMT;
    }

    public void setCURAMT(String CURAMT) {
        this.CURAMT = CURAMT;
    }

    public String getBALANCE() {
        return BALANCE;
    }

    public void setBALANCE(String BALANCE) {
        this.BALANCE = BALANCE;
    }

    public String getDINTEREST() {
        return DINTEREST;
    }

    public void setDINTEREST(String DINTEREST) {
        this.DINTEREST = DINTEREST;
    }

    public String getSINTEREST() {
        return SINTEREST;
    }

    public void setSINTEREST(String SINTEREST) {
        this.SINTEREST = SINTEREST;
    }

    public int getIFAUTO() {
        return IFAUTO;
    }

    public void setIFAUTO(int IFAUTO) {
        this.IFAUTO = IFAUTO;
    }

    public int getSTA() {
        return STA;
    }

    public void setSTA(int STA) {
        this.STA = STA;
    }

    public String getNOACCMONEY() {
        return NOACCMONEY;
    }

    public void setNOACCMONEY(String NOACCMONEY) {
        this.NOACCMONEY = NOACCMONEY;
    }

    public String getINTERESTRATE() {
        return INTERESTRATE;
    }

    public void setINTERESTRATE(String INTERESTRATE) {
        this.INTERESTRATE = INTERESTRATE;
    }

    public String getWANEARNING() {
        return WANEARNING;
    }

    public void setWANEARNING(String WANEARNING) {
        this.WANEARNING = WANEARNING;
    }
}
