/*
 * Holds one member's stored-value card as six read-only strings: alias, phone, card number, card
 * type, type name and balance. Balance is text, so any arithmetic must parse it first.
 */
package com.braridex.member.model;

/**
 * 会员储值卡余额
 */
public class MemberBalanceBean {
    private String userAlias;
    private String phoneNum;
    private String cardNo;
    private String cardType;
    private String typeName;
    private String balance;

    public String getUserAlias() {
        return userAlias;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getCardType() {
        return cardType;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getBalance() {
        return balance;
    }


}
