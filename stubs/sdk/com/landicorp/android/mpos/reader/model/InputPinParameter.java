// Stand-in for the Landi mPOS reader SDK (not served by any registry): PIN-entry parameters of the
// wrapper API, written from HrtpaymentMPOS and LandiM35BluetoothConnectMethod.
package com.landicorp.android.mpos.reader.model;

public class InputPinParameter {
    private String cardNO;
    private String amount;
    private long timeout;

    public String getCardNO() {
        return cardNO;
    }

    public void setCardNO(String cardNO) {
        this.cardNO = cardNO;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /** Seconds. */
    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }
}
