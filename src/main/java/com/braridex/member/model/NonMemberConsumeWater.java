/*
 * Holds one non-member purchase record: name, date and amount. All are strings, set by the
 * constructor and read through getters.
 */
package com.braridex.member.model;

/**
 * 非会员消费流水
 */
public class NonMemberConsumeWater {
    private String name;
    private String date;
    private String amount;

    public NonMemberConsumeWater() {
    }

    public NonMemberConsumeWater(String name, String date, String amount) {
        this.name = name;
        this.date = date;
        this.amount = amount;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getAmount() {
        return amount;
    }


}
