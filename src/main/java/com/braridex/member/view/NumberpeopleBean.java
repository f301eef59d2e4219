/*
 * Carries an initial member count, a date split into year, month and day strings, and a merchant
 * ID; the full constructor sets all five, and the empty one leaves defaults.
 */
package com.braridex.member.view;

public class NumberpeopleBean {

    private int memCount;//初始会员数
    private String years;//年
    private String month;//月
    private String day;//日
    private String merchantID;//商户id

    public NumberpeopleBean() {

    }

    public NumberpeopleBean(int memCount, String years, String month, String day, String merchantID) {
        super();
        this.memCount = memCount;
        this.years = years;
        this.month = month;
        this.day = day;
        this.merchantID = merchantID;
    }
}
