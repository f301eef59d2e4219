/*
 * Plain holder for a voucher summary: published, sent, used, exchanged and total amounts, plus
 * merchant ID, status and message, all kept as strings behind bare getters and setters.
 */
package com.braridex.member.activity;

public class VoucherStatus {
    private String allPublish;
    private String allAmount;
    private String message;
    private String status;
    private String merchantID;

    public String getMerchantID() {
        return merchantID;
    }

    public void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }

    /**
     * These counters are Strings, not numbers, so callers parse them; each getter returns null
     * until its setter has run.
     */
    private String allSend;
    private String allUse;
    private String allexchange;

    public String getAllPublish() {
        return allPublish;
    }

    public void setAllPublish(String allPublish) {
        this.allPublish = allPublish;
    }

    public String getAllSend() {
        return allSend;
    }

    public void setAllSend(String allSend) {
        this.allSend = allSend;
    }

    public String getAllUse() {
        return allUse;
    }

    public void setAllUse(String allUse) {
        this.allUse = allUse;
    }

    /**
     * The accessor keeps the lowercase "exchange" spelling of its field.
     */
    public String getAllexchange() {
        return allexchange;
    }

    public void setAllexchange(String allexchange) {
        this.allexchange = allexchange;
    }

    public String getAllAmount() {
        return allAmount;
    }

    public void setAllAmount(String allAmount) {
        this.allAmount = allAmount;
    }

    /**
     * status and message are stored as given; nothing here interprets their values.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
