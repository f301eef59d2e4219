/*
 * Pairs a bank code with its bank name, both read-only strings.
 */
package com.braridex.member.model;

/**
 * 支付行号
 */
public class PayNum {
    private String bankCode;
    private String bankName;

    public String getBankCode() {
        return bankCode;
    }

    public String getBankName() {
        return bankName;
    }


}
