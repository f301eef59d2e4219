/*
 * Holds one recharge record as plain strings (date, amount recharged, balance before recharge,
 * balance and amount given), with getters, setters and a toString that lists every field.
 */
package com.braridex.valuecard.model;

/**
 * Amounts are kept as strings, so nothing here parses, rounds or adds them; callers must convert
 * them before comparing or summing.
 */
public class HuiRechargeBean {

    private String rechargeDate;        //充值时间
    private String rechargeAmount;      //充值金额
    private String rechargeBeforeAmount; //充值前余额
    private String balance;             //余额
    private String giveAmount;          //赠送金额

    public String getRechargeDate() {
        return rechargeDate;
    }

    public void setRechargeDate(String rechargeDate) {
        this.rechargeDate = rechargeDate;
    }

    public String getRechargeAmount() {
        return rechargeAmount;
    }

    public void setRechargeAmount(String rechargeAmount) {
        this.rechargeAmount = rechargeAmount;
    }

    public String getRechargeBeforeAmount() {
        return rechargeBeforeAmount;
    }

    public void setRechargeBeforeAmount(String rechargeBeforeAmount) {
        this.rechargeBeforeAmount = rechargeBeforeAmount;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getGiveAmount() {
        return giveAmount;
    }

    public void setGiveAmount(String giveAmount) {
        this.giveAmount = giveAmount;
    }

    /**
     * Each field is printed inside single quotes, but a null field prints as null without quotes,
     * because string concatenation renders null as the text null.
     */
    @Override
    public String toString() {
        return "HuiRechargeBean{" +
                "rechargeDate='" + rechargeDate + '\'' +
                ", rechargeAmount='" + rechargeAmount + '\'' +
                ", rechargeBeforeAmount='" + rechargeBeforeAmount + '\'' +
                ", balance='" + balance + '\'' +
                ", giveAmount='" + giveAmount + '\'' +
                '}';
    }
}
