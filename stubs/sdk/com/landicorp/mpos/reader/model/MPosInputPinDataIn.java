// Stand-in for the Landi mPOS reader SDK (not served by any registry): MPosInputPinDataIn, a model bean of the
// reader API written from its callers (BasicReaderController, HrtpaymentMPOS, the app's Landi
// connection classes). Only the members they use.
package com.landicorp.mpos.reader.model;

public class MPosInputPinDataIn {
    private byte keyIndex;
    private byte pinMode;
    private byte timeout;
    private byte[] amount;
    private String pan;

    public byte getKeyIndex() {
        return keyIndex;
    }

    public void setKeyIndex(byte keyIndex) {
        this.keyIndex = keyIndex;
    }

    public byte getPinMode() {
        return pinMode;
    }

    public void setPinMode(byte pinMode) {
        this.pinMode = pinMode;
    }

    public byte getTimeout() {
        return timeout;
    }

    public void setTimeout(byte timeout) {
        this.timeout = timeout;
    }

    public byte[] getAmount() {
        return amount;
    }

    public void setAmount(byte[] amount) {
        this.amount = amount;
    }

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

}
