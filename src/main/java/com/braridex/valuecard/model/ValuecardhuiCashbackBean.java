/*
 * Carries one cashback list entry, holding the member's name, cellphone and cashback time as
 * unvalidated strings set and read through plain accessors.
 */
package com.braridex.valuecard.model;

/**
 * Description:惠会员返现列表
 */

public class ValuecardhuiCashbackBean {

    private String memName;
    private String memCellphone;
    private String transDate;   //返现时间

    public String getMemName() {
        return memName;
    }

    public void setMemName(String memName) {
        this.memName = memName;
    }

    public String getMemCellphone() {
        return memCellphone;
    }

    public void setMemCellphone(String memCellphone) {
        this.memCellphone = memCellphone;
    }

    public String getTransDate() {
        return transDate;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }
}
