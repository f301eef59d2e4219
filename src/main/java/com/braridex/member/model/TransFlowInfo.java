/*
 * Holds one transaction record: date, transaction type, payment type, card type, card code and
 * amount. All are read-only strings, so amounts must be parsed before they are summed.
 */
package com.braridex.member.model;

/**
 * 交易流水
 */
public class TransFlowInfo {
    private String transDate;
    private String transType;
    private String payType;
    private String cardType;
    private String cardCode;
    private String amount;

    public String getTransDate() {
        return transDate;
    }

    public String getTransType() {
        return transType;
    }

    public String getPayType() {
        return payType;
    }

    public String getCardType() {
        return cardType;
    }

    public String getCardCode() {
        return cardCode;
    }

    public String getAmount() {
        return amount;
    }


}
