/*
 * Serializable row for one consumption record, holding merchant name, id, trade code, paid amount
 * and date as Strings set through setters.
 */
package com.braridex.member.model;

import java.io.Serializable;

public class ConsumeRecord implements Serializable {

    /**
     * Fixing the version at 1L keeps serialized instances readable after compatible edits;
     * incompatible field changes need a new value.
     */
    private static final long serialVersionUID = 1L;

    private String merchantName;
    private String consumeID;
    private String tradeCode;
    /**
     * The paid amount is kept as text, so no numeric parsing or rounding happens here.
     */
    private String payAmount;
    private String tradeDate;

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getConsumeID() {
        return consumeID;
    }

    public void setConsumeID(String consumeID) {
        this.consumeID = consumeID;
    }

    public String getTradeCode() {
        return tradeCode;
    }

    public void setTradeCode(String tradeCode) {
        this.tradeCode = tradeCode;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getTradeDate() {
        return tradeDate;
    }

    public void setTradeDate(String tradeDate) {
        this.tradeDate = tradeDate;
    }


}
