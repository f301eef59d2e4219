package com.braridex.member.model;

/**
 * 支付行 (bank of a payment line), from the bank list reply.
 */
public class BankBean {
    /**
     * There are no setters, so these fields stay null unless something writes the private fields
     * directly.
     */
    private String paymentBank;
    private String paymentBankImg;
    private String paymentLine;

    public String getPaymentBank() {
        return paymentBank;
    }

    public String getPaymentBankImg() {
        return paymentBankImg;
    }

    public String getPaymentLine() {
        return paymentLine;
    }


}
